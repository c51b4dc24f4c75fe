import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * Graph of display values: orientation 0 is the lightcurve under the image, values along x;
 * orientation 1 the spectrum east of the image, values down y, drawn sideways.
 */
public class JCGraph extends JComponent {

	private int mOrientation;
	private byte[] mData = new byte[0];
	private int mMin = 0;
	private int mMax = 255;

	public JCGraph(int width, int height, int orientation) {
		mOrientation = orientation;
		setPreferredSize(new Dimension(width, height));
	}

	public final void setData(byte[] data, int min, int max) {
		mData = data;
		updateExtremaY(min, max);
	}

	public final void updateExtremaY(int min, int max) {
		mMin = min;
		mMax = max;
		repaint();
	}

	public void paintComponent(Graphics g) {
		Insets in = getInsets();
		int w = getWidth() - in.left - in.right;
		int h = getHeight() - in.top - in.bottom;
		int n = mData.length;
		int[] xs = new int[n], ys = new int[n];
		// Points are spread along the graph; each unsigned value is placed across it within
		// min..max.
		int along = (mOrientation == 0) ? w : h;
		int across = (mOrientation == 0) ? h : w;
		for (int i = 0; i < n; i++) {
			float v = (float) ((mData[i] & 0xFF) - mMin) / Math.max(1, mMax - mMin);
			int a = (int) ((i + 0.5f) * along / n);
			int c = (int) (Math.max(0.f, Math.min(1.f, v)) * (across - 1));
			xs[i] = in.left + ((mOrientation == 0) ? a : c);
			ys[i] = in.top + ((mOrientation == 0) ? h - 1 - c : a);
		}
		g.drawPolyline(xs, ys, n);
	}
}
