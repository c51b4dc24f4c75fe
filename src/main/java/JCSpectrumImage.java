/*
 * Paints a rectangular window of a byte-indexed image, called the view, scaled to fill the
 * component, and lets the user drag out a region of interest in screen pixels. mView is in image
 * pixels. im holds the component's inner size in screen pixels, recorded on each paint and by
 * removeRoi, and the pix and image conversions scale between the two. Mouse moves report image
 * coordinates to the owning JCSpectrum. zoom, unzoom and setView reshape the view, clear the ROI
 * and call back into the parent's updateView so the scrollbars and axes follow. Colours change by
 * wrapping the same raster in a new BufferedImage with another IndexColorModel.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;

import javax.swing.JComponent;

public class JCSpectrumImage extends JComponent {

	private BufferedImage mImage;
  /**
   * Only width and height are used: the drawing area inside the insets, in screen pixels. They
   * stay 0 until the first paint or removeRoi.
   */
  private Rectangle im = new Rectangle(); 
  private Rectangle mView = new Rectangle();
  /**
   * Kept in screen pixels. x or y of -1 marks a cleared ROI, and width and height stay signed
   * while dragging.
   */
  private Rectangle mRoi = new Rectangle();
  private JCSpectrum parent;
  private Rectangle mPointSelected;
  /**
   * Only x is used, in screen pixels; -1 hides the line.
   */
  private Point spectrumLine = new Point(-1,-1);

	public JCSpectrumImage(WritableRaster raster, IndexColorModel cm, 
												 JCSpectrum p) {

    parent = p;
    createImage(raster, cm);

    addMouseMotionListener(new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent me) {
          parent.setPositionInfo
            (pixToImageX(me.getX()), pixToImageY(me.getY()));
        }
        public void mouseDragged(MouseEvent me) {
          int nx, ny;

          // A drag only extends an ROI whose start mousePressed has set.
          if (mRoi.x == -1 || mRoi.y == -1)
            return;
      
          nx = me.getX();
          ny = me.getY();

          // Dragging up or left gives negative sizes, which cleanRoi later turns into a normal
          // rectangle.
          mRoi.width = nx - mRoi.x;
          mRoi.height = ny - mRoi.y;

          parent.setPositionInfo
            (pixToImageX(nx), pixToImageY(ny));
          repaint();
        }
      });

    addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent me) {
          mRoi.x = me.getX();
          mRoi.y = me.getY();
          mRoi.width = mRoi.height = 0;
          repaint();
        }

        public void mouseReleased(MouseEvent me) {
          int nx, ny, w, h;
          
          if (mRoi.x == -1 || mRoi.y == -1)
            return;
          
          nx = me.getX();
          ny = me.getY();

          w = nx - mRoi.x;
          h = ny - mRoi.y;

          mRoi.width = w;
          mRoi.height = h;
          // For a press at (50,40) and release at (20,60), w is -30 and h is 20. cleanRoi turns
          // this into x 20, y 40, width 30, height 20.
          mRoi = cleanRoi();
        }

        public void mouseClicked(MouseEvent me) {
          int nx, ny;
          nx = me.getX();
          ny = me.getY();
          parent.writePositionInfo(pixToImageX(nx), pixToImageY(ny));
        }

      });

    validate();
	}

  public void finalize() {
    parent = null;
    im = null;
    mView = null;
    mRoi = null;
    mPointSelected = null;
		mImage = null;
	}
    
  public final void setColorModel(IndexColorModel cm) {
		// The new image reuses the current raster with the new colour model, not premultiplied, so
		// pixel data is kept.
		mImage = new BufferedImage(cm, mImage.getRaster(), false, null);
		repaint();
	}

	public final void attachRaster(WritableRaster raster) {
		// setData copies the raster's samples into the image's own raster rather than adopting it.
		mImage.setData(raster);
	}

  public final void setRaster(WritableRaster raster) {
    attachRaster(raster);
    repaint();
  }

	public final void createImage(WritableRaster raster, 
                                IndexColorModel cm) {

		mImage = new java.awt.image.BufferedImage(raster.getWidth(),
                                          raster.getHeight(),
                                          BufferedImage.TYPE_BYTE_INDEXED,
                                          cm);
		attachRaster(raster);
	}

  /**
   * Scales by view width over screen width, floors, offsets by the view origin and clamps into the
   * image. With a view width of 400 on an 800-pixel area, screen x 300 and mView.x 100 give
   * floor(150) + 100 = 250. Returns 0 until the screen width is known.
   */
  public final int pixToImageX(int x) {
    int imageX;
    int lastX;

    if (im.width <= 0)
      return 0;

    float scalex = (float)mView.width/im.width;
    imageX = (int) Math.round(Math.floor(scalex*x) + mView.x);
    lastX = mImage.getWidth()-1;

    if (imageX > lastX)
      imageX = lastX;

    if (imageX < 0)
      imageX = 0;

    return imageX;
  }

  public final int pixToImageY(int y) {
    int imageY;
    int lastY;

    if (im.height <= 0)
      return 0;

    float scaley = (float)mView.height/im.height;
    imageY = (int)Math.round(Math.floor(scaley*y) + mView.y);
    lastY = mImage.getHeight()-1;

    if (imageY > lastY)
      imageY = lastY;

    if (imageY < 0)
      imageY = 0;

    return imageY;
  }

  /**
   * The inverse mapping lands on the centre of the image pixel. With the numbers above, image x
   * 250 gives (150 + 0.5) / 0.5 = 301.
   */
  public final float imageXToPix(int x) {
    
    if (im.width <= 0)
      return(0);
    
    float scalex = (float)mView.width/im.width;
    return(((float)(x - mView.x) + 0.5f)/scalex);
  }

  public final float imageYToPix(int y) {
    
    if (im.height <= 0)
      return(0);
    
    float scaley = (float)mView.height / im.height;
    return(((float)(y - mView.y) + 0.5f)/scaley);
  }

  public final int getImageWidth() { return(mImage.getWidth()); }

  public final int getImageHeight() { return(mImage.getHeight()); }

  public final void updateView() {
    // The parent resyncs its scrollbars, axes and graphs and returns the rectangle to keep.
    mView = parent.updateView(mView);
  }

  public final Rectangle getView() { return(mView); }

  public final int getGraphicsWidth() {
    Insets insets = getInsets();
		Dimension dim = getSize();
		return(dim.width - insets.left - insets.right);
  }

  public final int getGraphicsHeight() {
    Insets insets = getInsets();
		Dimension dim = getSize();
		return(dim.height - insets.top - insets.bottom);
  }

  public final boolean isPointSelected() { 
		if (mPointSelected != null) 
			return true;
		return false;
  }

  /**
   * Takes an image column and stores its screen position; a negative column hides the line.
   */
  public final void setSpectrumLine(int x) { 
		spectrumLine.x = 
			(x < 0) ? -1 : (int)imageXToPix(x);
		repaint();
  }

  /**
   * Also refreshes im from the current component size so coordinate conversions match the layout
   * before the next paint.
   */
  public final void removeRoi() {
    mRoi.x = mRoi.y = mRoi.width = mRoi.height = -1;
    im.width = getGraphicsWidth();
    im.height = getGraphicsHeight();
  }

  public final Rectangle cleanRoi() {
    Rectangle rect = new Rectangle();
    rect.x = (mRoi.width<=0) ? (mRoi.x + mRoi.width) : mRoi.x;
    rect.y = (mRoi.height<=0) ? (mRoi.y + mRoi.height) : mRoi.y;
    rect.width = (mRoi.width<=0) ? (-mRoi.width) : mRoi.width;
    rect.height = (mRoi.height<=0) ? (-mRoi.height) : 
      mRoi.height;
    return(rect);
  }

  /**
   * Treated as no ROI only when both x and y are negative. The whole image is then returned, with
   * width and height one less than the image. Otherwise both corners are converted to image pixels
   * and each side is at least 1.
   */
  public final Rectangle getRoi() {
    int x, y, w, h;

    if ((mRoi.x < 0) && (mRoi.y < 0)) 
      return new Rectangle(0, 0, 
                           mImage.getWidth()-1, 
                           mImage.getHeight()-1);

    x = pixToImageX(mRoi.x);
    y = pixToImageY(mRoi.y);
    
    w = pixToImageX(mRoi.x + mRoi.width) - x;
    h = pixToImageY(mRoi.y + mRoi.height) - y;

    if (w < 1) w = 1;
    if (h < 1) h = 1;

    return new Rectangle(x, y, w, h);
  }

  /**
   * Zooms out by the ratio of screen size to ROI size, so an ROI a quarter as wide makes the new
   * view about four times wider. The result is clipped to the image and kept at least 1 pixel.
   * With no ROI it falls back to unzoomAll.
   */
  public final void setRoitoView() {
    int x, y, w, h;
    float scalex, scaley;

    if (mImage == null || im == null)
      return;
    
    if ((mRoi.x < 0) || (mRoi.y < 0)) {
      unzoomAll();
      return;
    }
    
    scalex = (float)im.width / mRoi.width;
    scaley = (float)im.height / mRoi.height;
    
    x = pixToImageX((int)((float)-mRoi.x * scalex));
    y = pixToImageY((int)((float)-mRoi.y * scaley));
    w = pixToImageX((int)((float)im.width * scalex)) - mView.x;
    h = pixToImageY((int)((float)im.height * scaley)) - mView.y;
    
    if (x < 0) x = 0;
    if (y < 0) y = 0;
    if ((x+w) > mImage.getWidth()) w = mImage.getWidth() - x;
    if ((y+h) > mImage.getHeight()) h = mImage.getHeight() - y;
    if (w < 1) w = 1;
    if (h < 1) h = 1;

    mView = new Rectangle(x, y, w, h);
  }

  public final void setViewtoRoi() {
    if (mImage == null || im == null)
      return;
    
    mView = getRoi();
  }

  public final void zoom() {
    // The ROI must be read into the view before removeRoi clears it.
    setViewtoRoi();
    removeRoi();
    updateView();
    repaint();
  }

  public final void setView(Rectangle rect) {
    mView = rect;
    // The parent is synced before the ROI is cleared and the image repainted.
    updateView();
    removeRoi();
    repaint();
  }

  public final void unzoom() {
    setRoitoView();
    removeRoi();
    updateView();
    repaint();
  }

  public final void unzoomAll() {
    mView.y = mView.x = 0;
    // The width is capped at 32000 columns, so a wider image opens on its left part.
    mView.width = (mImage.getWidth() >= 32000) ? 32000 : 
      mImage.getWidth();
    mView.height = mImage.getHeight();
    removeRoi();
    updateView();
    repaint();
  }

	public final void paintComponent(Graphics g) {
	  Graphics2D g2 = (Graphics2D)g;
    BufferedImage si;
    Rectangle roi;
    float scalex, scaley;
    
    Insets insets = getInsets();
		Dimension dim = getSize();
		
    // Until a view is set (unzoomAll, zoom or a scroll) there is nothing to scale.
    if (mImage != null && !mView.isEmpty()) {
			AffineTransform aftrans;

			// Stores the inner size that the pixel conversions scale against.
			im.width = dim.width - insets.left - insets.right;
			im.height = dim.height - insets.top - insets.bottom;
      scalex = (float)im.width/mView.width;
      scaley = (float)im.height/mView.height;

			// The view must lie inside the image, or getSubimage throws.
			si = mImage.getSubimage(mView.x, mView.y, mView.width, mView.height);
      aftrans = new AffineTransform(scalex, 0, 0, scaley, 0, 0);
			g2.drawImage(si, aftrans, null);

		}

    // The ROI outline is drawn when either x or y is not -1.
    if (mRoi.x != -1 || mRoi.y != -1) {
      roi = cleanRoi();
      g2.setColor(Color.white);
      g2.drawRect(roi.x, roi.y, roi.width, roi.height);
      if (mPointSelected != null)
				g2.drawArc(mPointSelected.x, mPointSelected.y, 
									 10, 10, 0, 360);
      if (spectrumLine.x >= 0.0f) {
        g2.setColor(Color.red);
        // Keep the spectrum line inside the region of interest.
        int x = (spectrumLine.x <= roi.x) ? roi.x : spectrumLine.x;
        if (x > roi.x + roi.width)
          x = roi.x + roi.width;
        g2.drawLine(x, roi.y, x, 
										(roi.y + roi.height));
      }
    }
	}
}
