/*
 * Checks Palette's colour ramps and Fft's transform directly, without building any window.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.IndexColorModel;

import org.junit.jupiter.api.Test;

/**
 * The palettes' colour ramps and the synthesizer's transform.
 */
class PartsTest {

	@Test
	void palettesRampBetweenMinAndMax() {
		assertEquals("Gray", Palette.getNames()[0]);
		IndexColorModel gray = Palette.getPalette("Gray", 50, 150);
		assertEquals(0xFF000000, gray.getRGB(10));
		assertEquals(0xFF000000, gray.getRGB(50));
		// With min 50 and max 150, index 100 is halfway, so t = 0.5 and Color rounds 0.5 * 255 to
		// 128 = 0x80.
		assertEquals(0xFF808080, gray.getRGB(100));
		assertEquals(0xFFFFFFFF, gray.getRGB(150));
		assertEquals(0xFFFFFFFF, gray.getRGB(255));
		assertEquals(0xFFFFFFFF, Palette.getPalette("Inverted Gray").getRGB(0));
		// An unknown name, here the empty string, falls back to the Gray ramp.
		assertEquals(gray.getRGB(120), Palette.getPalette("", 50, 150).getRGB(120));
	}

	@Test
	void fftTurnsOneBinIntoAnUnscaledWaveOfTheGivenSign() {
		for (int sign = -1; sign <= 1; sign += 2) {
			float[] ar = new float[8], ai = new float[8];
			// A single 1 in bin 1 transforms to exp(sign*2*pi*i*j/8) at each j: real part cos,
			// imaginary part sign*sin, with no 1/n factor.
			ar[1] = 1.f;
			Fft.complexToComplex(sign, 8, ar, ai);
			float[] re = new float[8], im = new float[8];
			for (int j = 0; j < 8; j++) {
				re[j] = (float) Math.cos(2 * Math.PI * j / 8);
				im[j] = (float) (sign * Math.sin(2 * Math.PI * j / 8));
			}
			assertArrayEquals(re, ar, 1e-6f);
			assertArrayEquals(im, ai, 1e-6f);
		}
	}
}
