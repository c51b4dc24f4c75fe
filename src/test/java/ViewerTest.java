/*
 * Drives a real Viewer window through its menus, dialogs and mouse events, then checks the labels,
 * components and pixel values that result. Each test gets a new Viewer built on the event thread
 * and disposed afterwards, plus its own temporary directory for spectrograms of H rows by W
 * columns. The helpers find the single JCSpectrum and JCSpectrumImage by type and read a pixel
 * straight from the image's private mImage raster. They also turn image coordinates into component
 * positions for mouse events, so a mark is a press, a drag and a release.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JSlider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Viewer's menus and panels, driven as a user would.
 */
class ViewerTest {

	/**
	 * Size of every generated spectrogram. Display row y shows data row H - 1 - y, so the
	 * assertions below index TestData.value that way.
	 */
	static final int H = 8, W = 10;

	@TempDir
	File dir;
	Viewer v;

	@BeforeEach
	void start() throws Exception {
		// Built on the event dispatch thread. The window is already showing when the tests begin,
		// as windowHasMenusAndAbout checks.
		v = Gui.onEdt(() -> new Viewer());
	}

	@AfterEach
	void stop() throws Exception {
		Gui.run(() -> v.dispose());
	}

	File fits(String name, int bitpix) throws Exception {
		return TestData.fits(new File(dir, name), TestData.kernel(bitpix, H, W), true);
	}

	JCSpectrum spectrum() {
		return Gui.find(v, JCSpectrum.class).get(0);
	}

	JCSpectrumImage image() {
		return Gui.find(v, JCSpectrumImage.class).get(0);
	}

	int pixel(int x, int y) throws Exception {
		// Band 0 holds the colour index for that screen pixel, not an RGB value; the colour tests
		// map indices through the image's colour model.
		return ((BufferedImage) Gui.field(image(), "mImage")).getRaster().getSample(x, y, 0);
	}

	/** A mouse event at the middle of image pixel (x, y). */
	void mouse(int id, int x, int y) throws Exception {
		JCSpectrumImage im = image();
		// The converted positions are truncated to int. The event has click count 1 and is no
		// popup trigger, and it is dispatched on the event thread.
		Gui.run(() -> im.dispatchEvent(new MouseEvent(im, id, 0, 0, (int) im.imageXToPix(x),
				(int) im.imageYToPix(y), 1, false)));
	}

	/**
	 * The marked region starts at (x0, y0) and is x1 - x0 wide and y1 - y0 high. For example,
	 * mark(2, 1, 6, 5) gives Rectangle(2, 1, 4, 4).
	 */
	void mark(int x0, int y0, int x1, int y1) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x0, y0);
		mouse(MouseEvent.MOUSE_DRAGGED, x1, y1);
		mouse(MouseEvent.MOUSE_RELEASED, x1, y1);
	}

	@Test
	void windowHasMenusAndAbout() throws Exception {
		assertTrue(v.isShowing());
		String menus = "";
		for (int i = 0; i < v.getJMenuBar().getMenuCount(); i++)
			menus += v.getJMenuBar().getMenu(i).getText() + " ";
		assertEquals("File Action Color Options Help ", menus);
		Gui.click(v, "Help", "About");
		JOptionPane about = Gui.await(JOptionPane.class);
		assertTrue(about.getMessage().toString().contains("Version 1.4"));
		// The About dialog is disposed so it does not outlive the viewer.
		Gui.run(() -> ((JDialog) about.getTopLevelAncestor()).dispose());
	}

	@Test
	void openStepsThroughADirectoryAndSurvivesABadFile() throws Exception {
		fits("a.fit", 8);
		TestData.raw(new File(dir, "b.raw"), H, W, 1);
		TestData.hdf5(new File(dir, "c.h5"), H, W);
		// The steps below are checked against this listing's order, so the viewer must step
		// through the files in the same order File.listFiles gives.
		File[] files = dir.listFiles();

		Gui.click(v, "File", "Open File...");
		JFileChooser fc = Gui.await(JFileChooser.class);
		javax.swing.filechooser.FileFilter filter = fc.getFileFilter();
		assertEquals("Radio Spectrograms", filter.getDescription());
		assertTrue(filter.accept(new File("x.fit.gz")) && filter.accept(new File("X.RAW"))
				&& filter.accept(dir));
		// A name with no dot before the extension, such as xfit, is rejected.
		assertFalse(filter.accept(new File("x.txt")) || filter.accept(new File("xfit")));
		assertTrue(fc.isMultiSelectionEnabled());
		Gui.run(() -> {
			// Approving the directory itself opens the first file in it.
			fc.setSelectedFile(dir);
			fc.approveSelection();
		});
		// An empty task makes sure the events queued by the approval are handled before the title
		// is read.
		Gui.run(() -> { });
		assertTrue(v.getTitle().endsWith(" : " + files[0].getName()));
		Gui.click(v, "File", "Next File");
		assertTrue(v.getTitle().endsWith(" : " + files[1].getName()));
		Gui.click(v, "File", "Previous File");
		// Two steps back from the second file wrap round to the last of the three.
		Gui.click(v, "File", "Previous File");
		assertTrue(v.getTitle().endsWith(" : " + files[2].getName()));
		// Stepping forward from the last file wraps round to the first.
		Gui.click(v, "File", "Next File");
		assertTrue(v.getTitle().endsWith(" : " + files[0].getName()));

		File bad = new File(dir, "bad.raw");
		Files.writeString(bad.toPath(), "not a spectrogram\n");
		Gui.open(v, bad);
		JOptionPane error = Gui.await(JOptionPane.class);
		assertTrue(error.getMessage().toString().startsWith("Cannot open bad.raw:"));
		Gui.run(() -> ((JDialog) error.getTopLevelAncestor()).dispose());
		// A failed open also removes the spectrum that was shown before.
		assertTrue(Gui.find(v, JCSpectrum.class).isEmpty());
		Gui.open(v, files[0]);
		assertEquals(1, Gui.find(v, JCSpectrum.class).size());
	}

	@Test
	void fileShowsTitleAxesGraphsInfoSlidersAndScrollBars() throws Exception {
		Gui.open(v, fits("a.fit", 8));
		String text = "";
		for (JLabel l : Gui.find(v, JLabel.class))
			text += l.getText() + "|";
		assertTrue(text.contains("Test spectrogram,  10 x 8 pixels|12:00:00.000-12:00:10.000 UT,  dt = 0.25s|"), text);
		assertEquals(2, Gui.find(v, JCAxis.class).size());
		assertEquals(2, Gui.find(v, JCGraph.class).size());
		assertEquals(1, Gui.find(v, JCSpectrumInfo.class).size());
		assertEquals(2, Gui.find(v, JSlider.class).size());
		assertEquals(2, Gui.find(v, JScrollBar.class).size());
		// The image is drawn bottom-up, so display row 0 holds data row H - 1.
		assertEquals(TestData.value(H - 1, 0), pixel(0, 0));
	}

	@Test
	void mouseUpdatesInfoAndGraphsClickPrintsDragMarks() throws Exception {
		Gui.open(v, fits("a.fit", 8));
		mouse(MouseEvent.MOUSE_MOVED, 3, 2);
		JCSpectrumInfo info = Gui.find(v, JCSpectrumInfo.class).get(0);
		assertEquals("12:00:01.656 500.0 53", info.lTime.getText() + " " + info.lFreq.getText() + " "
				+ info.lFlux.getText());
		JCGraph lightcurve = Gui.find(v, JCGraph.class).get(1);
		JCGraph spectrum = Gui.find(v, JCGraph.class).get(0);
		// The light curve holds display row 2 across all columns. The spectrum graph holds column
		// 3, indexed by display row, so index H - 1 is data row 0.
		assertEquals(TestData.value(H - 1 - 2, 9), ((byte[]) Gui.field(lightcurve, "mData"))[9]);
		assertEquals(TestData.value(0, 3), ((byte[]) Gui.field(spectrum, "mData"))[H - 1]);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured only around the click and restored in finally, so later tests print
		// normally.
		System.setOut(new PrintStream(printed, true));
		try {
			mouse(MouseEvent.MOUSE_CLICKED, 3, 2);
		} finally {
			System.setOut(out);
		}
		assertEquals("Test spectrogram Time = 12:00:01.656 Freq = 500.0", printed.toString().trim());

		mark(2, 1, 6, 5);
		assertEquals(new Rectangle(2, 1, 4, 4), spectrum().getRoi());
	}

	@Test
	void zoomUnzoomAndScrollBarsMoveTheViewAndAxes() throws Exception {
		Gui.open(v, fits("a.fit", 8));
		mark(2, 1, 6, 5);
		Gui.click(v, "Action", "Zoom");
		// Zooming makes the marked region the view. Both axes then span the region's edges: 1 to 5
		// vertically and 2 to 6 horizontally.
		assertEquals(new Rectangle(2, 1, 4, 4), image().getView());
		JCAxis vertical = Gui.find(v, JCAxis.class).get(0), horizontal = Gui.find(v, JCAxis.class).get(1);
		assertEquals("1 5 2 6", Gui.field(vertical, "mFrom") + " " + Gui.field(vertical, "mTo") + " "
				+ Gui.field(horizontal, "mFrom") + " " + Gui.field(horizontal, "mTo"));
		JScrollBar horizSB = (JScrollBar) Gui.field(spectrum(), "horizSB");
		assertEquals(2, horizSB.getValue());
		// Scrolling moves the view's x and the horizontal axis start, and keeps the view's size.
		Gui.run(() -> horizSB.setValue(5));
		assertEquals(new Rectangle(5, 1, 4, 4), image().getView());
		assertEquals(5, Gui.field(horizontal, "mFrom"));
		Gui.click(v, "Action", "Unzoom");
		Gui.click(v, "Action", "Unzoom All");
		assertEquals(new Rectangle(0, 0, W, H), image().getView());
	}

	@Test
	void backgroundShiftChannelAndIntegrateChangeTheImage() throws Exception {
		Gui.open(v, fits("a.fit", 8));
		Gui.click(v, "Action", "Integrate");
		// Without a region the window is the image width less one: columns 0..8 take their mean.
		assertEquals(TestData.value(H - 1, 4), pixel(0, 0));
		// Column 9 lies outside the 0..8 window and keeps its value.
		assertEquals(TestData.value(H - 1, 9), pixel(9, 0));

		mark(0, 2, 4, 3);
		Gui.click(v, "Action", "Shift Channel");
		// Display rows 2 and 3 move to the bottom, in that order.
		assertEquals(TestData.value(H - 1 - 4, 9), pixel(9, 2));
		// The rows below the band move up two places, so display row 2 now holds former row 4 and
		// the last row holds former row 3.
		assertEquals(TestData.value(H - 1 - 3, 9), pixel(9, H - 1));

		mark(0, 0, 4, 1);
		Gui.click(v, "Action", "Background");
		// Each row less the mean of its columns 0..3 (x + 1.5, rounded up).
		assertEquals(0, pixel(2, 5));
		assertEquals(9 - 2, pixel(9, 5));
	}

	@Test
	void rescaleDialogScalesSixteenBitData() throws Exception {
		Gui.open(v, TestData.fits(new File(dir, "s.fit"), TestData.kernel(16, H, W), false));
		Gui.click(v, "Action", "Rescale");
		JSlider factor = Gui.await(JSlider.class);
		Gui.run(() -> factor.setValue(75));
		Gui.press(factor, "Rescale");
		assertEquals(75.f, spectrum().getScaleFactorShort());
		assertEquals(2 * TestData.value(H - 1, 0), pixel(0, 0));
	}

	@Test
	void optionsApplyToTheNextFile() throws Exception {
		File a = fits("a.fit", 8), d = fits("d.fit", -64);
		// Both files are opened together; the first is shown and Next File moves to the -64 file.
		Gui.open(v, a, d);
		Gui.run(() -> spectrum().setColorValues(20, 60));
		Gui.click(v, "Options", "Keep Colorscale");
		Gui.click(v, "Options", "Autom. Background Subtraction");
		Gui.click(v, "Options", "Logarithmize");
		Gui.click(v, "File", "Next File");
		// Keep Colorscale carries the range set on the first file over to the next.
		assertEquals("20 60", spectrum().getMinColorValue() + " " + spectrum().getMaxColorValue());
		// Background over the whole image less one column, then the log of the double data.
		assertEquals((int) (10 * Math.log10(TestData.value(H - 1, 0) * 150.)), pixel(0, 0));

		// With Auto Color Rescale on, a zoom takes the colour range from the new 2 by 2 view.
		Gui.click(v, "Options", "Auto Color Rescale");
		mark(0, 0, 2, 2);
		Gui.click(v, "Action", "Zoom");
		assertEquals(pixel(0, 1), spectrum().getMinColorValue());
		assertEquals(pixel(1, 0), spectrum().getMaxColorValue());
	}

	@Test
	void colorMenuAndSlidersRecolour() throws Exception {
		Gui.open(v, fits("a.fit", 8));
		for (String name : Palette.getNames()) {
			Gui.click(v, "Color", name);
			BufferedImage im = (BufferedImage) Gui.field(image(), "mImage");
			// Each palette chosen from the Color menu replaces the image's colour model.
			assertEquals(Palette.getPalette(name).getRGB(100), im.getColorModel().getRGB(100), name);
		}
		Gui.click(v, "Color", "Color Rescale");
		// Color Rescale sets the range to the data's extremes.
		assertEquals(TestData.value(0, 0), spectrum().getMinColorValue());
		assertEquals(TestData.value(H - 1, W - 1), spectrum().getMaxColorValue());
		// The first slider sets the maximum; moving it recolours the image and the light curve's
		// mMax.
		JSlider max = Gui.find(v, JSlider.class).get(0);
		Gui.run(() -> max.setValue(50));
		BufferedImage im = (BufferedImage) Gui.field(image(), "mImage");
		// The last palette in the loop is still selected, now stretched over 0..50.
		assertEquals(Palette.getPalette(Palette.getNames()[Palette.getNames().length - 1], 0, 50).getRGB(40),
				im.getColorModel().getRGB(40));
		assertEquals(50, Gui.field(Gui.find(v, JCGraph.class).get(1), "mMax"));
	}

	@Test
	void pageSetupIsKeptAndPrintPrintsTheView() throws Exception {
		Gui.open(v, fits("a.fit", 8));
		Gui.click(v, "File", "Page setup...");
		Gui.press(Gui.await(JRadioButton.class), "Portrait");
		Gui.press(Gui.await(AbstractButton.class), "OK");
		// The chosen orientation is kept on the viewer and is used when printing.
		assertEquals(PageFormat.PORTRAIT, ((PageFormat) Gui.field(v, "mPageFormat")).getOrientation());
		Gui.click(v, "File", "Print");
		Gui.press(Gui.await(AbstractButton.class), "Print");
		String ps = PrintLookup.printed.toString();
		// One page, holding the 10 x 8 spectrogram as an image.
		assertTrue(ps.startsWith("%!PS") && ps.contains("%%Page: 1 1") && !ps.contains("%%Page: 2"));
		// The image operand is W by H at 8 bits, with a W by H matrix, so the print contains the
		// whole spectrogram.
		assertTrue(ps.contains(W + " " + H + " 8[" + W + " 0 0 " + H + " 0 0]"));
	}

	@Test
	void playShowsAndHidesTheSynthesizer() throws Exception {
		Gui.open(v, fits("a.fit", 8));
		Synth_fft synth = (Synth_fft) Gui.field(v, "mSynth");
		Gui.click(v, "Action", "Play");
		assertTrue(synth.isShowing());
		// Play toggles the synthesizer's visibility and hands it the very spectrum object on show.
		assertTrue(synth.spectrum == spectrum());
		Gui.click(v, "Action", "Play");
		assertFalse(synth.isShowing());
	}
}
