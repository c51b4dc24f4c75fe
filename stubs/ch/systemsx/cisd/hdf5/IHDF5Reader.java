// Stand-in for JHDF5's reader (not served): only the members the viewer calls, reading through io.jhdf.
package ch.systemsx.cisd.hdf5;

import io.jhdf.HdfFile;

import java.lang.reflect.Array;
import java.nio.file.Paths;

public class IHDF5Reader {

	private final String name;

	IHDF5Reader(String name) {
		this.name = name;
	}

	public double[][] readDoubleMatrix(String path) {
		Object rows = read(path);
		// Each top-level element must itself be an array; its numbers become one row of doubles.
		double[][] m = new double[Array.getLength(rows)][];
		for (int i = 0; i < m.length; i++)
			m[i] = toDoubles(Array.get(rows, i));
		return m;
	}

	public double[] readDoubleArray(String path) {
		return toDoubles(read(path));
	}

	private Object read(String path) {
		// Each read opens and closes the file by name, so no handle stays open between calls,
		// unlike JHDF5, whose reader holds the file until close.
		try (HdfFile f = new HdfFile(Paths.get(name))) {
			return f.getDatasetByPath(path).getData();
		}
	}

	private static double[] toDoubles(Object a) {
		double[] d = new double[Array.getLength(a)];
		for (int i = 0; i < d.length; i++)
			d[i] = ((Number) Array.get(a, i)).doubleValue();
		return d;
	}
}
