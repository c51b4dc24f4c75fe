/*
 * Builds a Swing view of a spectrum. The image sits in the centre, with a spectrum graph, vertical
 * axis, scrollbar and two colour sliders to the east, and a lightcurve, horizontal axis, scrollbar
 * and info panel to the south. The constructor loads a Spectrum by name, wraps its raster in a
 * JCSpectrumImage, builds a JCSpectrumInfo, and then calls createUI to lay everything out.
 * Scrollbar moves become a new view for the image. The image calls updateView back, which resyncs
 * the scrollbars, axes and graphs. Data operations change the Spectrum and then push its raster
 * back into the image, and the sliders bound both the palette and the graphs' vertical range.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.image.IndexColorModel;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JCSpectrum extends JComponent implements AdjustmentListener, ChangeListener {
	/**
	 * Holds the pixel data. Every data operation below goes through it before the image is
	 * refreshed with its raster.
	 */
	private Spectrum mSpectrum = null;

	private JCSpectrumImage mJCSpectrumImage = null;
	private JCSpectrumInfo mJCSpectrumInfo = null;

  /**
   * The scrollbars work in image pixels, and their value plus visible amount always describe the
   * image's current view.
   */
  private JScrollBar horizSB;
  private JScrollBar vertSB;
  private JCAxis vertAxis;
  private JCAxis horizAxis;
    
  /**
   * Lower and upper palette bounds, shared by the image colour model and both graphs.
   */
  private JSlider minColor;    
  private JSlider maxColor;    

	private JCGraph mJCLightcurve;
	private JCGraph mJCSpectrum;

	private String mPaletteName = "";

  /**
   * Needs mSpectrum, mJCSpectrumImage and mJCSpectrumInfo set first, since it reads the spectrum
   * info and places the image and info panel. dim_image gives the scrollbar ranges in image
   * pixels, and dim_component sizes the graphs and axes in screen pixels.
   */
  public void createUI(Dimension dim_image, Dimension dim_component) {
		// Create the vertical scrollbar.
		vertSB = new JScrollBar(JScrollBar.VERTICAL, 0,
														dim_image.height, 0, dim_image.height);
    vertSB.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    vertSB.addAdjustmentListener(this);
    // Value 0 with a visible amount equal to the full height makes the thumb fill the track, so
    // the whole image height starts in view.
    vertSB.setVisibleAmount(dim_image.height);

		// Create the color handles
    maxColor = new JSlider(JSlider.VERTICAL, 0, 255, 255);
    maxColor.addChangeListener(this);

    // Both sliders cover 0 to 255, the range of a byte-indexed pixel. The upper one starts at 255
    // and the lower one at 0, so the palette first spans the full range.
    minColor = new JSlider(JSlider.VERTICAL, 0, 255, 0);
    minColor.addChangeListener(this);

    JPanel colorhandles = new JPanel();
    colorhandles.setPreferredSize(new Dimension(15, dim_component.height));
    // Two grid rows put the upper-bound slider above the lower-bound slider.
    colorhandles.setLayout(new GridLayout(2, 1));
    colorhandles.add(maxColor);
    colorhandles.add(minColor);

		// Create the spectrum graph.
		mJCSpectrum = new JCGraph(70, dim_component.height, 1);
		mJCSpectrum.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, 
																														Color.black));

		JPanel eastside = new JPanel();
    eastside.setLayout(new BoxLayout(eastside, BoxLayout.X_AXIS));
    eastside.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
    eastside.add(mJCSpectrum);
		// The axis only gets its real range later, when updateView sets it to the rows in view.
		vertAxis = new JCAxis(mJCSpectrumImage, mSpectrum.getInfo(),
													1, dim_component.height);
    eastside.add(vertAxis);
    eastside.add(vertSB);
    eastside.add(colorhandles);
    eastside.validate();

		// Create the horizontal scrollbar.
		horizSB = new JScrollBar(JScrollBar.HORIZONTAL, 0, 
														 dim_image.width, 0, dim_image.width);
    horizSB.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    horizSB.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
    horizSB.addAdjustmentListener(this);
    // As with the vertical bar, the whole image width starts in view.
    horizSB.setVisibleAmount(dim_image.width);

		// Create the lightcurve below the image.
    mJCLightcurve = new JCGraph(dim_component.width, 50, 0);
    mJCLightcurve.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
                                                          Color.black));
    JPanel lcpanel = new JPanel();
    lcpanel.setLayout(new BoxLayout(lcpanel, BoxLayout.X_AXIS));
    lcpanel.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
    lcpanel.add(mJCLightcurve);

		// Stuff them into a panel and add on the scrollbar and horiz axis.
    JPanel southhandles = new JPanel();
    southhandles.setLayout(new BoxLayout(southhandles, BoxLayout.Y_AXIS));
		southhandles.add(lcpanel);
		horizAxis = new JCAxis(mJCSpectrumImage, mSpectrum.getInfo(), 
													 0, dim_component.width);
		southhandles.add(horizAxis);
		southhandles.add(horizSB);
		southhandles.validate();

		// Now put our SouthPanel together.
    JPanel southside = new JPanel();
    southside.setLayout(new BoxLayout(southside, BoxLayout.X_AXIS));

		// The JCSpectrumInfo gets the width of the eastside object and the
		// height of the south handles.
		Dimension east_dim = eastside.getPreferredSize();
		east_dim.height = southhandles.getPreferredSize().height;

		mJCSpectrumInfo.setPreferredSize(east_dim);
		mJCSpectrumInfo.setAlignmentY(JCSpectrumInfo.TOP_ALIGNMENT);
		southside.add(southhandles);
		southside.add(mJCSpectrumInfo);

		// Now set up the paneling around mJCSpectrumImage
    mJCSpectrumImage.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, 
                                                             Color.black));

		JPanel centerpanel = new JPanel();
		centerpanel.setLayout(new BoxLayout(centerpanel, BoxLayout.X_AXIS));
		centerpanel.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
		centerpanel.add(mJCSpectrumImage);

		JPanel northPanel = mJCSpectrumInfo.getTitlePanel();
		// In a BorderLayout the centre image takes all the space the fixed-size east and south
		// panels leave.
		setLayout(new BorderLayout());
		add(northPanel, BorderLayout.NORTH);
		add(eastside, BorderLayout.EAST);
		add(southside, BorderLayout.SOUTH);
		add(centerpanel, BorderLayout.CENTER);
		validate();
	}

	/**
	 * The order matters: the image and info panel need the loaded Spectrum, and createUI needs all
	 * three.
	 */
	public JCSpectrum(String name, Dimension size) {
		Runtime.getRuntime().gc();
		mSpectrum = new Spectrum(name);
		Runtime.getRuntime().gc();
		mJCSpectrumImage = new JCSpectrumImage(mSpectrum.getRaster(), 
																					 Palette.getPalette(mPaletteName), this);
 		Runtime.getRuntime().gc();
		mJCSpectrumInfo = new JCSpectrumInfo(mSpectrum.getInfo());
  	Runtime.getRuntime().gc();
    
    Dimension dim_image = new Dimension(mJCSpectrumImage.getImageWidth(),
                                             mJCSpectrumImage.getImageHeight());
    // Graphs and axes get 80% of the given size, so a 1000 by 600 size gives 800 by 480.
    Dimension dim_component = new Dimension((int)(0.8 * (float)size.width), 
                                           (int)(0.8 * (float)size.height));
    createUI(dim_image, dim_component);
    validate();
	}

  @Override
  public void finalize() {
    // The axes and image are finalized before the references to the child components are dropped.
    vertAxis.finalize();
    horizAxis.finalize();
    mJCSpectrumImage.finalize();
		mJCSpectrumImage = null;
		mJCSpectrumInfo = null;
		mJCLightcurve = null;
		mJCSpectrum = null;
	}

	public final void setPaletteName(String paletteName) { 
		mPaletteName = paletteName; 
		// updateColor rebuilds the colour model from the new palette using the current slider
		// bounds.
		updateColor();
		repaint();
	}
    
  public final void zoom() {
    mJCSpectrumImage.zoom();
  }

  public final void unzoom() {
    mJCSpectrumImage.unzoom();
  }

  public final void unzoomAll() {
    mJCSpectrumImage.unzoomAll();
  }

  public final void integrate() {
    Rectangle roi = mJCSpectrumImage.getRoi();
		// Only the ROI width reaches the Spectrum. With no ROI drawn, getRoi covers the whole
		// image.
		mSpectrum.integrate(roi.width);
    mJCSpectrumImage.setRaster(mSpectrum.getRaster());
  }

  public final void background() {
    Rectangle rect = mJCSpectrumImage.getRoi();
		mSpectrum.background(rect);
    mJCSpectrumImage.setRaster(mSpectrum.getRaster());
  }

  public void logarithmize() {
		mSpectrum.logarithmize();
    mJCSpectrumImage.setRaster(mSpectrum.getRaster());
	}

	public final float getScaleFactorShort() { 
		return mSpectrum.getScaleFactorShort();
	}

	public final void setScaleFactorShort(float s) {
		mSpectrum.setScaleFactorShort(s);
	}
    
	public final boolean allowRescale() { 
		return mSpectrum.allowRescale(); 
	}
    
  /**
   * After the data is rescaled, the palette is refitted to the extrema inside the current view.
   */
  public final void rescaleImage() {
		mSpectrum.rescaleImage();
    mJCSpectrumImage.setRaster(mSpectrum.getRaster());
    rescaleColor();
    repaint();
  }

  public final void rescaleColor() {
    Rectangle rect = mJCSpectrumImage.getView();
		// Extrema come only from the visible rectangle, so the palette stretches over the values
		// on screen.
		mSpectrum.computeExtrema(rect);

		int minVal = mSpectrum.getMinValue();
		int maxVal = mSpectrum.getMaxValue();

    IndexColorModel cm = Palette.getPalette
      (mPaletteName, minVal,maxVal);

    // Setting each slider notifies stateChanged, which also rebuilds the colour model and graph
    // ranges. The setColorModel call below applies the map built from both extrema.
    minColor.setValue(minVal);
    maxColor.setValue(maxVal);
    mJCSpectrumImage.setColorModel(cm);
  }

	public final void shiftChannel() {
		Rectangle roi = mJCSpectrumImage.getRoi();
    // The view is saved before the raster is replaced and then applied again. setView also resyncs
    // the scrollbars and clears the ROI.
    Rectangle view = mJCSpectrumImage.getView();
    if (roi.y < 0)
      return;
		// The loop is inclusive, so an ROI height of 3 shifts the channel 4 times.
		for (int i = 0; i <= roi.height; i++) 
			mSpectrum.shiftChannel(roi.y);
    mJCSpectrumImage.setRaster(mSpectrum.getRaster());
    mJCSpectrumImage.setView(view);
	}

  public final byte[] getSpectrum(int x, int y, int h) {
		return mSpectrum.getSpectrum(x, y, h);
	}

  public final void setSpectrumLine(int x) {
    mJCSpectrumImage.setSpectrumLine(x);
  }

  public final Rectangle getRoi() {
    return mJCSpectrumImage.getRoi();
  }

  /**
   * The lightcurve takes row y across the columns visible in the horizontal scrollbar, and the
   * spectrum takes column x across the rows visible in the vertical one. Both are bounded by the
   * slider values.
   */
  public final void updateGraph(int x, int y) {
    if (mJCSpectrumImage.isPointSelected())
      return;

		mJCLightcurve.setData(mSpectrum.getLightcurve(horizSB.getValue(), y,
																								 horizSB.getVisibleAmount()), 
													minColor.getValue(), 
													maxColor.getValue());
		mJCSpectrum.setData(mSpectrum.getSpectrum(x, vertSB.getValue(),
																						 vertSB.getVisibleAmount()),
												minColor.getValue(), 
												maxColor.getValue());
	}
    
	public final void setPositionInfo(int x, int y) {
		mJCSpectrumInfo.setPositionInfo(x,y);
		updateGraph(x,y);
	}

	public final void writePositionInfo(int x, int y) { 
    mJCSpectrumInfo.writePositionInfo(x,y);
	}

  public final Rectangle updateView(Rectangle view) {
    // Returns the view unchanged if called before createUI has built the scrollbars.
    if (horizSB == null || vertSB == null)
      return view;
    // The value is set before and after the visible amount because the model clamps value plus
    // extent to the maximum. With a maximum of 1000 and an extent of 1000, setValue(500) stays 0;
    // once the extent is 200, the second setValue(500) takes.
    horizSB.setValue(view.x);
    vertSB.setValue(view.y);
    // Each change can fire adjustmentValueChanged, which feeds the scrollbar state back to the
    // image as its view.
    horizSB.setVisibleAmount(view.width);
    vertSB.setVisibleAmount(view.height);
    horizSB.setValue(view.x);
    vertSB.setValue(view.y);
    // Page clicks move by one full view.
    horizSB.setBlockIncrement(view.width);
    vertSB.setBlockIncrement(view.height);
    vertAxis.setRange(view.y, (view.y + view.height));
    horizAxis.setRange(view.x, (view.x + view.width));
		updateGraph(view.x, view.y);
    repaint();
    return view;
  }

	/**
	 * Maps the palette onto the range between the two slider values.
	 */
	public final void updateColor() {
		IndexColorModel cm = Palette.getPalette(mPaletteName, 
																						minColor.getValue(), 
																						maxColor.getValue());
		mJCSpectrumImage.setColorModel(cm);
	}

	public final int getMinColorValue() { return minColor.getValue(); }

	public final int getMaxColorValue() { return maxColor.getValue(); }

  public final void setColorValues(int min, int max) {
    // These setValue calls also fire stateChanged, which updates the graph ranges.
    minColor.setValue(min);
    maxColor.setValue(max);
    updateColor();
  }

	//
	// Implement the AdjustmentListener Interface.
	//
	public final void adjustmentValueChanged(AdjustmentEvent ae) {
		// An event from either scrollbar rebuilds the view from both scrollbars' value and visible
		// amount.
		Rectangle view = new Rectangle(horizSB.getValue(), vertSB.getValue(), 
                                   horizSB.getVisibleAmount(), 
                                   vertSB.getVisibleAmount());
		mJCSpectrumImage.setView(view);
	}

	public final void stateChanged(ChangeEvent ae) {

		// Only the two colour sliders are handled; the image colours and both graphs' vertical
		// extents follow them.
		if (ae.getSource() == minColor || ae.getSource() == maxColor) {
			updateColor();
			mJCLightcurve.updateExtremaY(minColor.getValue(), 
																	 maxColor.getValue());
			mJCSpectrum.updateExtremaY(minColor.getValue(), 
																 maxColor.getValue());

		}
	}
}
