// Stand-in for JHDF5's factory (not served): only the member the viewer calls; reading is handed on to io.jhdf.
package ch.systemsx.cisd.hdf5;

public class HDF5Factory {

	public static IHDF5Reader openForReading(String name) {
		return new IHDF5Reader(name);
	}
}
