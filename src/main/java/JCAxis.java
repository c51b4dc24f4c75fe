import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Labelled axis beside the image: orientation 1 is the frequency axis east of it, orientation 0
 * the time axis under the lightcurve. Ticks stand where the image draws the rows or columns in
 * view.
 */
public class JCAxis extends JComponent {

	private JCSpectrumImage mImage;
	private Info mInfo;
	private int mOrientation;
	private int mFrom, mTo;

	public JCAxis(JCSpectrumImage image, Info info, int orientation, int length) {
		mImage = image;
		mInfo = info;
		mOrientation = orientation;
		setFont(new Font("SansSerif", Font.PLAIN, 10));
		setPreferredSize((orientation == 1) ? new Dimension(50, length) : new Dimension(length, 20));
	}

	public final void setRange(int from, int to) {
		mFrom = from;
		mTo = to;
		repaint();
	}

	public void paintComponent(Graphics g) {
		if (mTo <= mFrom)
			return;
		boolean vertical = (mOrientation == 1);
		// The image spreads the rows or columns in view over its graphics size.
		float scale = (float) (vertical ? mImage.getGraphicsHeight() : mImage.getGraphicsWidth())
			/ (mTo - mFrom);
		int step = Math.max(1, (int) Math.ceil((vertical ? 30.f : 100.f) / scale));
		Insets in = mImage.getInsets();
		Point origin = SwingUtilities.convertPoint(mImage, in.left, in.top, this);
		for (int i = mFrom; i < mTo; i += step) {
			int p = (int) ((i - mFrom + 0.5f) * scale);
			if (vertical) {
				p += origin.y;
				g.drawLine(0, p, 4, p);
				g.drawString(Float.toString(mInfo.getFreq(i)), 6, p + 4);
			} else {
				p += origin.x;
				g.drawLine(p, 0, p, 4);
				g.drawString(mInfo.getTimeString(mInfo.getPixelTime(i, mInfo.height - 1)), p, 16);
			}
		}
	}

	public void finalize() {
		mImage = null;
		mInfo = null;
	}
}
