/*
 * Prints the component as the only page: it moves the origin to the page's imageable corner and
 * scales x and y by one factor, so the whole component fits and keeps its aspect ratio.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Prints one component on a single page, scaled to fit the imageable area.
 */
public class ComponentPrintable implements Printable {

	private Component mComponent;

	public ComponentPrintable(Component c) {
		mComponent = c;
	}

	public int print(Graphics g, PageFormat pf, int pageIndex) {
		// Any page after the first returns NO_SUCH_PAGE, which ends the print job after one page.
		if (pageIndex > 0)
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		// The smaller ratio wins. For example, an imageable area of 468 x 648 with a 936 x 400
		// component gives min(0.5, 1.62) = 0.5.
		double scale = Math.min(pf.getImageableWidth() / mComponent.getWidth(),
				pf.getImageableHeight() / mComponent.getHeight());
		g2.scale(scale, scale);
		mComponent.printAll(g2);
		return PAGE_EXISTS;
	}
}
