/*
 * Writes each format with TestData into one shared temporary directory, then checks the loaded
 * raster and Info against value(r, x) = 10*r + x. It also checks the operations behind the Action
 * menu. The file name chooses the writer: a "fits" prefix with its BITPIX, "table" for the axes
 * table, "raw44" for obscode 44, or the extension for HDF5, PPM and PNG.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Each format's loader with its Info, and the image operations behind the Action menu.
 */
class SpectrumTest {

	static final int H = 8, W = 10;

	/**
	 * The directory is static, so every test and parameter set shares it, and each test uses its
	 * own file name.
	 */
	@TempDir
	static File dir;

	static Spectrum load(String name) throws Exception {
		File f = new File(dir, name);
		// The regex keeps the BITPIX after "fits". For example, "fits-64-table.fit.gz" gives "-64"
		// and "fits8-bg.fit" gives "8".
		if (name.startsWith("fits"))
			TestData.fits(f, TestData.kernel(Integer.parseInt(name.replaceAll("fits(-?\\d+).*", "$1")), H, W),
					name.contains("table"));
		else if (name.startsWith("raw"))
			TestData.raw(f, H, W, name.startsWith("raw44") ? 44 : 1);
		else if (name.endsWith(".h5"))
			TestData.hdf5(f, H, W);
		else if (name.endsWith(".ppm"))
			TestData.ppm(f, H, W);
		else
			TestData.png(f, H, W);
		return new Spectrum(f.getPath());
	}

	@Test
	void aNewSpectrumPaintsBeforeItsViewIsSet() throws Exception {
		File f = TestData.png(new File(dir, "new.png"), H, W);
		JCSpectrum s = Gui.onEdt(() -> new JCSpectrum(f.getPath(), new Dimension(400, 300)));
		// Reads the private image component by name through reflection, walking up the
		// superclasses.
		JCSpectrumImage im = (JCSpectrumImage) Gui.field(s, "mJCSpectrumImage");
		Gui.run(() -> {
			im.setSize(100, 80);
			// The test passes if painting into an offscreen graphics throws nothing while only the
			// size has been set.
			im.paint(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB).getGraphics());
		});
	}

	// Display pixel (3, 2) is data row 5, column 3: display value 53.
	@ParameterizedTest
	@CsvSource({
		"fits8-table.fit,     Test spectrogram,  53,     500.0, 12:00:01.656",
		"fits16.fit,          Test spectrogram,  -24818, 5.0,   12:00:00.906",
		"fits-64-table.fit.gz,Test spectrogram,  7950,   500.0, 12:00:01.656",
		"raw16.raw,           Observatory 1,     -24818, 5.0,   12:30:00.906",
		"raw44.raw.gz,        Observatory 44,    53,     5.0,   12:30:00.906",
		"data.h5,             '',                53,     50.0,  00:00:06.625",
		"image.ppm,           PPM image,         53,     5.0,   03:37:30.000",
		"image.png,           Toolkit Image Type,53,     5.0,   03:37:30.000",
	})
	void eachFormatLoadsItsDataAndAxes(String name, String content, double flux, float freq, String time)
			throws Exception {
		Spectrum s = load(name);
		Info info = s.getInfo();
		assertEquals(TestData.value(H - 1 - 2, 3), s.getRaster().getSample(3, 2, 0));
		assertEquals(content, info.content);
		// Flux is the stored value. FITS 16-bit holds 53 * 150 - 32768 = -24818, and raw writes
		// 7950 + 32768 = 40718, which reads back as the signed short -24818.
		assertEquals(flux, info.getFlux(3, 2));
		// With the table, FREQUENCY is 100 * data row, so display row 2 (data row 5) gives 500.
		// Without it, createAxes gives H - 1 - 2 = 5.
		assertEquals(freq, info.getFreq(2));
		// For fits8-table, TIME[3] = 1.5 s plus data row 5 of 8 over CDELT1 0.25 gives 5 * 0.25 /
		// 8 = 0.15625 s, so 12:00:01.65625 rounds to .656.
		assertEquals(time, info.getTimeString(info.getPixelTime(3, 2)));
		String title = "";
		for (JLabel l : Gui.find(new JCSpectrumInfo(info).getTitlePanel(), JLabel.class))
			title += l.getText();
		// The title must contain "10 x 8 pixels" and no "null" text.
		assertTrue(title.contains(W + " x " + H + " pixels") && !title.contains("null"), title);
	}

	@Test
	void rawEndTimeFollowsFromWidthAndRate() throws Exception {
		Info info = load("raw16-end.raw").getInfo();
		// The end time is the start plus width * cdelt1: 10 columns at 0.25 s each add 2.5 s.
		assertEquals("2024-05-06 12:30:00.000 12:30:02.500",
				info.dateObs + " " + info.timeObs + " " + info.timeEnd);
	}

	@Test
	void shiftChannelMovesARowAndItsFrequencyToTheBottom() throws Exception {
		Spectrum s = load("fits8-table-shift.fit");
		// Display row 1 goes to the bottom and rows 2..7 move up one place, so display y shows
		// original row order[y].
		s.shiftChannel(1);
		int[] order = { 0, 2, 3, 4, 5, 6, 7, 1 };
		for (int y = 0; y < H; y++) {
			assertEquals(TestData.value(H - 1 - order[y], 0), s.getRaster().getSample(0, y, 0));
			// The table frequency for original display row k is 100 * (H - 1 - k). For example,
			// the last row now holds row 1, at 600.
			assertEquals(100.f * (H - 1 - order[y]), s.getInfo().getFreq(y));
		}
	}

	// Row means over columns 0..3 are x + 1.5 above each row's base: bytes and shorts round or
	// truncate to 7 at column 9, doubles round 7.5 up.
	@ParameterizedTest
	@CsvSource({ "fits8-bg.fit, 7", "fits16-bg.fit, 7", "fits-64-bg.fit, 8" })
	void backgroundSubtractsEachRowsMeanOverTheRegion(String name, int last) throws Exception {
		Spectrum s = load(name);
		s.background(new Rectangle(0, 0, 4, 1));
		for (int y = 0; y < H; y++) {
			// Column 1 lies 0.5 below its row's mean of 1.5 and still reads 0.
			assertEquals(0, s.getRaster().getSample(1, y, 0));
			assertEquals(last, s.getRaster().getSample(9, y, 0));
		}
	}

	@Test
	void integrateAveragesWholeWindowsAndKeepsTheRest() throws Exception {
		Spectrum s = load("fits8-int.fit");
		s.integrate(3);
		// Windows of three columns, 0-2, 3-5 and 6-8, take their middle value 1, 4 and 7. Column 9
		// has no full window and keeps 9.
		int[] expected = { 1, 1, 1, 4, 4, 4, 7, 7, 7, 9 };
		for (int x = 0; x < W; x++)
			assertEquals(TestData.value(H - 1, expected[x]), s.getRaster().getSample(x, 0, 0));
	}

	@Test
	void rescaleAndLogarithmizeRedrawFromTheSource() throws Exception {
		Spectrum bytes = load("fits8-rescale.fit");
		// Byte data does not allow rescaling.
		assertFalse(bytes.allowRescale());
		Spectrum shorts = load("fits16-rescale.fit");
		shorts.setScaleFactorShort(75.f);
		shorts.rescaleImage();
		// The shorts hold value * 150, so a scale of 75 doubles the display value.
		assertEquals(2 * TestData.value(H - 1, 3), shorts.getRaster().getSample(3, 0, 0));
		Spectrum doubles = load("fits-64-log.fit");
		doubles.logarithmize();
		// Logarithmizing redraws from the stored 150 * value, giving 10 * log10 of it.
		assertEquals((int) (10 * Math.log10(150. * TestData.value(H - 1, 3))), doubles.getRaster().getSample(3, 0, 0));
		doubles.computeExtrema(new Rectangle(0, 0, 2, 2));
		// In the 2 x 2 corner the stored values are 70, 71, 60 and 61, so the minimum sits at (0,
		// 1) and the maximum at (1, 0).
		assertEquals(doubles.getRaster().getSample(0, 1, 0), doubles.getMinValue());
		assertEquals(doubles.getRaster().getSample(1, 0, 0), doubles.getMaxValue());
	}
}
