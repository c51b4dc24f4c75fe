/*
 * Opens a 40-column FITS spectrogram through the viewer's menus; its first 20 columns hold 200 in
 * every row. It then brings up the synthesizer with Action > Play and disposes of both windows on
 * the event thread after each test. The tests follow playback through the image's red-line point,
 * decode the wave file that save writes, and check the frequencies built with base zero.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The synthesizer as the Viewer joins it to a spectrogram whose left half is bright.
 */
class SynthTest {

	/**
	 * TONE is the number of wave frames per column, as the frame-length check in the save test
	 * expects.
	 */
	static final int H = 8, W = 40, BRIGHT = 20, TONE = 2048;

	@TempDir
	File dir;
	Viewer v;
	Synth_fft synth;

	@BeforeEach
	void open() throws Exception {
		byte[][] k = new byte[H][W];
		for (int r = 0; r < H; r++)
			for (int x = 0; x < BRIGHT; x++)
				k[r][x] = (byte) 200;
		v = Gui.onEdt(() -> new Viewer());
		Gui.open(v, TestData.fits(new File(dir, "s.fit"), k, false));
		synth = (Synth_fft) Gui.field(v, "mSynth");
		Gui.click(v, "Action", "Play");
	}

	@AfterEach
	void close() throws Exception {
		Gui.run(() -> {
			synth.dispose();
			v.dispose();
		});
	}

	@Test
	void playSendsTheRegionWhileTheRedLineMoves() throws Exception {
		Point line = (Point) Gui.field(Gui.find(v, JCSpectrumImage.class).get(0), "spectrumLine");
		Gui.press(synth, "Play");
		Set<Integer> seen = new HashSet<Integer>();
		// Samples line.x as fast as possible while the synthesizer thread runs. More than two
		// distinct positions show that the line moved during playback.
		while (synth.synthThread.isAlive())
			seen.add(line.x);
		assertTrue(seen.size() > 2, seen.toString());
		Thread.sleep(200);
		// Once playback ends, the line is reset to -1.
		assertEquals(-1, line.x);

		Gui.press(synth, "Play");
		Gui.press(synth, "Close");
		// Close must stop a running playback as well as hide the dialog.
		assertFalse(synth.synthThread.isAlive());
		assertFalse(synth.isShowing());
	}

	@Test
	void saveWritesOneToneAColumnToAWaveFile() throws Exception {
		File wav = new File(dir, "s.wav");
		Gui.run(() -> synth.save(wav.getPath()));
		// save returns before the file is complete, so this waits up to 10 s for the writing
		// thread.
		synth.synthThread.t.join(10000);
		AudioInputStream in = AudioSystem.getAudioInputStream(wav);
		AudioFormat f = in.getFormat();
		assertEquals("PCM_SIGNED 11025 16 2 false", f.getEncoding() + " " + (int) f.getSampleRate() + " "
				+ f.getSampleSizeInBits() + " " + f.getChannels() + " " + f.isBigEndian());
		// Without a marked region the image less one column sounds.
		assertEquals((W - 1) * TONE, in.getFrameLength());
		byte[] samples = in.readAllBytes();
		assertTrue(loudest(samples, 1) > 1000);
		// Column 22 lies in the dark half and must be silent.
		assertEquals(0, loudest(samples, BRIGHT + 2));
	}

	static int loudest(byte[] samples, int tone) {
		int max = 0;
		// Frames are 4 bytes: two little-endian 16-bit channels. The loop reads every sample of
		// one column's frames, with the low byte unsigned and the high byte signed. For example,
		// tone 1 starts at byte 8192.
		for (int i = tone * TONE * 4; i < (tone + 1) * TONE * 4; i += 2)
			max = Math.max(max, Math.abs((short) ((samples[i] & 0xFF) | samples[i + 1] << 8)));
		return max;
	}

	@Test
	void frequencyBaseZeroStillSpreadsTheRows() throws Exception {
		// Runs on the event thread because jBase is a Swing component.
		Gui.run(() -> synth.jBase.setValue(0));
		synth.nFreq = 3;
		double[] freq = synth.initFreq();
		// Frequencies must rise from row to row and stay finite even with base 0.
		assertTrue(freq[0] < freq[1] && freq[1] < freq[2] && !Double.isInfinite(freq[2]));
	}
}
