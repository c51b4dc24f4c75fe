import java.awt.Color;
import java.awt.image.IndexColorModel;

/**
 * The Color menu's palettes as 8-bit colour models.
 */
public class Palette {

	private static final String[] names = { "Gray", "Inverted Gray", "Rainbow" };

	public static String[] getNames() {
		return names;
	}

	public static IndexColorModel getPalette(String name) {
		return getPalette(name, 0, 255);
	}

	/**
	 * Index <= min takes the palette's first colour, >= max its last, linear between. An unknown
	 * name gives the first palette.
	 */
	public static IndexColorModel getPalette(String name, int min, int max) {
		byte[] r = new byte[256], g = new byte[256], b = new byte[256];
		for (int i = 0; i < 256; i++) {
			float t = (i <= min) ? 0.f : (i >= max) ? 1.f : (float) (i - min) / (max - min);
			Color c;
			if (name.equals(names[1]))
				c = new Color(1.f - t, 1.f - t, 1.f - t);
			else if (name.equals(names[2]))
				// From blue through green and yellow to red.
				c = Color.getHSBColor((1.f - t) * 2.f / 3.f, 1.f, 1.f);
			else
				c = new Color(t, t, t);
			r[i] = (byte) c.getRed();
			g[i] = (byte) c.getGreen();
			b[i] = (byte) c.getBlue();
		}
		return new IndexColorModel(8, 256, r, g, b);
	}
}
