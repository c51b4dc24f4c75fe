import java.awt.image.DataBuffer;
import java.lang.reflect.Array;

import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;

/**
 * Description and axes of one spectrogram. Display row y shows data row height-1-y, which the data
 * buffer keeps in bank height-1-y. The time axis holds seconds after the start per column, the
 * frequency axis one value per display row.
 */
public class Info {

	public int width, height;
	public int bitsPerPixel;
	public int bitsPerImagePixel;
	public String axisUnit2 = "";
	public String content = "";
	public String timeObs = "";
	public String timeEnd = "";
	public String dateObs = "";
	public double cdelt1 = 1.;

	private String fluxUnit = "counts";
	private double startTime = 0.;
	/**
	 * Null while the default axis, column x at x*cdelt1, applies.
	 */
	private double[] timeAxis;
	private double[] freqAxis;
	private DataBuffer dataBuffer;

	public Info(Header hdr) {
		bitsPerPixel = hdr.getIntValue("BITPIX", 0);
		width = hdr.getIntValue("NAXIS1", 0);
		height = hdr.getIntValue("NAXIS2", 0);
		bitsPerImagePixel = 8;
		content = hdr.getStringValue("CONTENT", "");
		dateObs = hdr.getStringValue("DATE-OBS", "");
		timeObs = hdr.getStringValue("TIME-OBS", "");
		timeEnd = hdr.getStringValue("TIME-END", "");
		cdelt1 = hdr.getDoubleValue("CDELT1", 1.);
		fluxUnit = hdr.getStringValue("BUNIT", fluxUnit);
		axisUnit2 = "MHz";
		// "hh:mm:ss.sss" to seconds of the day.
		for (String part : timeObs.isEmpty() ? new String[0] : timeObs.split(":"))
			startTime = startTime * 60. + Double.parseDouble(part);
	}

	public Info(int width, int height, int bitsPerImagePixel, int npersec) {
		this.width = width;
		this.height = height;
		this.bitsPerImagePixel = bitsPerImagePixel;
		cdelt1 = 1. / npersec;
	}

	/**
	 * The TIME and FREQUENCY arrays in the table's first row. Throws where the table or a column
	 * is missing.
	 */
	public void readAxes(BinaryTableHDU table) throws FitsException {
		setAxes("TIME", toDoubles(table.getElement(0, table.findColumn("TIME"))),
				"FREQUENCY", toDoubles(table.getElement(0, table.findColumn("FREQUENCY"))));
	}

	private static double[] toDoubles(Object a) {
		double[] d = new double[Array.getLength(a)];
		for (int i = 0; i < d.length; i++)
			d[i] = ((Number) Array.get(a, i)).doubleValue();
		return d;
	}

	public void createAxes() {
		timeAxis = null;
		freqAxis = new double[height];
		for (int y = 0; y < height; y++)
			freqAxis[y] = height - 1 - y;
	}

	/**
	 * Both axes in data order: times per column, frequencies per data row.
	 */
	public void setAxes(String timeName, double[] time, String freqName, double[] freq) {
		timeAxis = time;
		freqAxis = new double[freq.length];
		for (int y = 0; y < freq.length; y++)
			freqAxis[y] = freq[freq.length - 1 - y];
	}

	public void setDataBuffer(DataBuffer buffer) {
		dataBuffer = buffer;
	}

	public void setContent(int obscode) {
		content = "Observatory " + obscode;
	}

	public void setContent(String s) {
		content = s;
	}

	public void setTimeObs(int h, int m, int s) {
		startTime = h * 3600 + m * 60 + s;
		timeObs = getTimeString(startTime);
	}

	public void setTimeEnd(int h, int m, int s) {
		timeEnd = getTimeString(h * 3600 + m * 60 + s + width * cdelt1);
	}

	public void setDate(int y, int m, int d) {
		dateObs = String.format("%04d-%02d-%02d", y, m, d);
	}

	public void setAxisUnit2(String unit) {
		axisUnit2 = unit;
	}

	public void setCdelt1(double dt) {
		cdelt1 = dt;
	}

	/**
	 * Moves display row c's frequency to the last row and the rows below it up by one, as
	 * Spectrum.shiftChannel does with the image.
	 */
	public void shiftChannel(int c) {
		double f = freqAxis[c];
		System.arraycopy(freqAxis, c + 1, freqAxis, c, freqAxis.length - c - 1);
		freqAxis[freqAxis.length - 1] = f;
	}

	public String getFluxUnit() {
		return fluxUnit;
	}

	public String getFluxTitle() {
		return "Flux";
	}

	/**
	 * Seconds of the day at display pixel (x, y): the rows of a column are swept over its cdelt1,
	 * data row r at r*cdelt1/height.
	 */
	public double getPixelTime(int x, int y) {
		return startTime + (timeAxis == null ? x * cdelt1 : timeAxis[x])
			+ (height - 1 - y) * cdelt1 / height;
	}

	public String getTimeString(double seconds) {
		long ms = Math.round(seconds * 1000.);
		return String.format("%02d:%02d:%02d.%03d", ms / 3600000 % 24, ms / 60000 % 60,
				ms / 1000 % 60, ms % 1000);
	}

	public float getFreq(int y) {
		return (float) freqAxis[y];
	}

	public double getFlux(int x, int y) {
		return dataBuffer.getElemDouble(height - 1 - y, x);
	}
}
