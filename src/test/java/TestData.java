import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import io.jhdf.HdfFile;
import io.jhdf.WritableHdfFile;
import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTable;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.util.FitsOutputStream;

/**
 * Writes small spectrograms in each format the viewer reads. Data row r, column x shows the
 * display value value(r, x) = 10 * r + x; 16-bit and double data hold it times 150, the default
 * scale.
 */
public class TestData {

	static int value(int r, int x) {
		return 10 * r + x;
	}

	static double[][] doubles(int height, int width, double scale) {
		double[][] k = new double[height][width];
		for (int r = 0; r < height; r++)
			for (int x = 0; x < width; x++)
				k[r][x] = value(r, x) * scale;
		return k;
	}

	/** The kernel of a FITS image of BITPIX 8, 16 or -64. */
	static Object kernel(int bitpix, int height, int width) {
		double[][] d = doubles(height, width, bitpix == 8 ? 1. : 150.);
		if (bitpix == -64)
			return d;
		byte[][] b = new byte[height][width];
		short[][] s = new short[height][width];
		for (int r = 0; r < height; r++)
			for (int x = 0; x < width; x++) {
				b[r][x] = (byte) d[r][x];
				s[r][x] = (short) (d[r][x] - 32768);
			}
		return bitpix == 8 ? b : s;
	}

	static double[] ramp(int n, double step) {
		double[] a = new double[n];
		for (int i = 0; i < n; i++)
			a[i] = i * step;
		return a;
	}

	/** A FITS image of kern (byte[][], short[][] or double[][]), with the axes table if asked. */
	static File fits(File f, Object kern, boolean table) throws Exception {
		Fits fits = new Fits();
		BasicHDU<?> hdu = Fits.makeHDU(kern);
		Header h = hdu.getHeader();
		h.addValue("CONTENT", "Test spectrogram", "");
		h.addValue("DATE-OBS", "2024-05-06", "");
		h.addValue("TIME-OBS", "12:00:00.000", "");
		h.addValue("TIME-END", "12:00:10.000", "");
		h.addValue("CDELT1", 0.25, "");
		h.addValue("BUNIT", "sfu", "");
		fits.addHDU(hdu);
		if (table) {
			int w = java.lang.reflect.Array.getLength(java.lang.reflect.Array.get(kern, 0));
			int n = java.lang.reflect.Array.getLength(kern);
			BasicHDU<?> t = Fits.makeHDU(BinaryTable.fromRowMajor(
				new Object[][] { { ramp(w, 0.5), ramp(n, 100.) } }));
			t.getHeader().addValue("TTYPE1", "TIME", "");
			t.getHeader().addValue("TTYPE2", "FREQUENCY", "");
			fits.addHDU(t);
		}
		try (OutputStream out = open(f)) {
			fits.write(new FitsOutputStream(out));
		}
		return f;
	}

	static OutputStream open(File f) throws Exception {
		OutputStream out = new FileOutputStream(f);
		return f.getName().endsWith(".gz") ? new GZIPOutputStream(out) : out;
	}

	/** A raw file: 96-byte header of little-endian words, then columns of 2-byte samples. */
	static File raw(File f, int height, int width, int obscode) throws Exception {
		byte[] h = new byte[96];
		int[][] words = { { 0, 0xFF }, { 3, 2024 }, { 4, 5 }, { 5, 6 }, { 6, 12 }, { 7, 30 }, { 8, 0 },
			{ 10, 2 }, { 14, height }, { 15, width }, { 16, 4 }, { 44, obscode } };
		for (int[] w : words) {
			h[2 * w[0]] = (byte) w[1];
			h[2 * w[0] + 1] = (byte) (w[1] >> 8);
		}
		try (DataOutputStream out = new DataOutputStream(open(f))) {
			out.write(h);
			for (int x = 0; x < width; x++)
				for (int j = 0; j < height; j++) {
					// Channel j is data row height-1-j; obscode 44 keeps the high byte alone.
					int v = value(height - 1 - j, x);
					v = (obscode == 44) ? v << 8 : v * 150 + 32768;
					out.write(v);
					out.write(v >> 8);
				}
		}
		return f;
	}

	static File hdf5(File f, int height, int width) {
		try (WritableHdfFile hdf = HdfFile.write(f.toPath())) {
			var g = hdf.putGroup("Acquisitions");
			g.putDataset("DATA", doubles(height, width, 1.));
			g.putDataset("TIME", ramp(width, 2.));
			g.putDataset("FREQUENCY", ramp(height, 10.));
		}
		return f;
	}

	/** A P3 image whose top line is data row height-1; grey v is written as (v, v, v)*3/sqrt(3). */
	static File ppm(File f, int height, int width) throws Exception {
		try (PrintWriter out = new PrintWriter(f)) {
			out.println("P3");
			out.println(width + " " + height);
			out.println("255");
			for (int i = 0; i < height; i++) {
				StringBuilder line = new StringBuilder();
				for (int x = 0; x < width; x++) {
					int c = (int) Math.ceil(value(height - 1 - i, x) * Math.sqrt(3.));
					line.append(c + " " + c + " " + c + " ");
				}
				out.println(line);
			}
		}
		return f;
	}

	static File png(File f, int height, int width) throws Exception {
		BufferedImage im = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		for (int i = 0; i < height; i++)
			for (int x = 0; x < width; x++)
				im.getRaster().setSample(x, i, 0, value(height - 1 - i, x));
		ImageIO.write(im, "png", f);
		return f;
	}
}
