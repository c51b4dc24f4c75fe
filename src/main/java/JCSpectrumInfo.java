/*
 * Swing panel that shows time, frequency and flux readouts for a pixel position, looking each
 * value up through an Info object. The constructor creates three right-aligned value labels and
 * fills them for position 0,0. It then lays out a spacer column, the value column and a unit
 * column side by side. Callers pass new positions to setPositionInfo, which stores them and
 * refreshes the labels through setLabels. getTitlePanel and writePositionInfo read the same Info
 * to build a summary panel and a console line.
 */
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

//---------------------Info Panel ------------------------------
//-------------------------------------------------------------
//
//  Shows time, frequency and flux at the mouse position.
//


public class JCSpectrumInfo extends JPanel  {

  int curX, curY;
  /**
   * Last position given to setPositionInfo and read by setLabels; it starts at 0,0, so the labels
   * show that pixel until the first update.
   */
  int mouseX,mouseY;
  Info mInfo;
  Font mFont;
  float mFontSize;
  String mFontName;
  String fluxUnits,fluxTitle;
  JLabel lTime,lFreq,lFlux;


//-------------------

  public JCSpectrumInfo(Info info) {

    mInfo = info;
    mouseX = 0; mouseY = 0;
    mFontSize = 12.0f;
    mFontName = "Lucida Sans Bold";
    mFont = new Font(mFontName,Font.PLAIN,12).deriveFont(mFontSize);
    fluxUnits = info.getFluxUnit();
    fluxTitle = info.getFluxTitle();
    lTime = new JLabel();
    lTime.setAlignmentX(Component.RIGHT_ALIGNMENT);
    lFreq = new JLabel();
    lFreq.setAlignmentX(Component.RIGHT_ALIGNMENT);
    lFlux = new JLabel();
    lFlux.setAlignmentX(Component.RIGHT_ALIGNMENT);
    // This must come after the three labels are created, because setLabels writes text into them.
    setLabels();

    JPanel pTitles = new JPanel(); 
    pTitles.setAlignmentY(Component.TOP_ALIGNMENT);
    pTitles.setLayout(new BoxLayout(pTitles, BoxLayout.Y_AXIS));
    pTitles.add(new JLabel("Time [UT]"));
    pTitles.add(new JLabel("Freq ["+mInfo.axisUnit2+"]"));
    pTitles.add(new JLabel(fluxTitle+" ["+fluxUnits+"]"));

    JPanel pUnits = new JPanel(); 
    pUnits.setAlignmentY(Component.TOP_ALIGNMENT);
    pUnits.setLayout(new BoxLayout(pUnits, BoxLayout.Y_AXIS));
    pUnits.add(new JLabel(" UT"));
    pUnits.add(new JLabel(" "+mInfo.axisUnit2));
    pUnits.add(new JLabel(" "+fluxUnits));

    // Column of three blank labels that only pads the left side, one per row, so the value rows
    // keep their height.
    JPanel pEqual = new JPanel(); 
    pEqual.setAlignmentY(Component.TOP_ALIGNMENT);
    pEqual.setLayout(new BoxLayout(pEqual, BoxLayout.Y_AXIS));
    pEqual.add(new JLabel("   "));
    pEqual.add(new JLabel("   "));
    pEqual.add(new JLabel("   "));

    JPanel pValues =  new JPanel();
    pValues.setAlignmentY(Component.TOP_ALIGNMENT);
    pValues.setAlignmentX(Component.RIGHT_ALIGNMENT);
    pValues.setLayout(new BoxLayout(pValues, BoxLayout.Y_AXIS));
    pValues.add(lTime);
    pValues.add(lFreq);
    pValues.add(lFlux);

    // Rows in each column match by index: time, then frequency, then flux.
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
    setAlignmentX(Component.RIGHT_ALIGNMENT);

    add(pEqual);
    add(pValues);
    add(pUnits);

    validate();
  }


//--------------------------------------------------------
// Get Image Title panel
//---------------

  public final JPanel getTitlePanel() {
    JPanel tp = new JPanel();
    tp.setLayout(new BoxLayout(tp, BoxLayout.Y_AXIS));
    tp.setBorder(BorderFactory.createEmptyBorder(2,1,2,0));
    tp.add(new JLabel(mInfo.content+",  "+
                mInfo.width+" x "+mInfo.height+" pixels"));
    tp.add(new JLabel(mInfo.timeObs+"-"+mInfo.timeEnd+" UT,  "+
            "dt = "+mInfo.cdelt1+"s"));
    return tp;
  }


//-------------------------------------------------------------
// Print time and frequency at a position to stdout
//---------------

  public final void writePositionInfo(int x, int y) {
    System.out.println(mInfo.content+
       " Time = "+mInfo.getTimeString(mInfo.getPixelTime(x, y)) +
       " Freq = "+Float.toString(mInfo.getFreq(y)));
  }


//--------------------------------------------------------
// Set labels
//---------------


  public final void setLabels() {
    lTime.setText(mInfo.getTimeString(mInfo.getPixelTime(mouseX, mouseY)));
    lFreq.setText(Float.toString(mInfo.getFreq(mouseY)));
    // The flux is cast to int, which truncates toward zero, so 12.7 shows as 12 and -3.9 as -3.
    lFlux.setText(Integer.toString((int)mInfo.getFlux(mouseX,mouseY)));
  }


//--------------------------------------------------------
// Set position labels
//---------------


  public final void setPositionInfo(int x, int y) {
    mouseX = x; mouseY = y;
    setLabels();
    // New text can change label widths, so the panel is laid out again after each update.
    validate();
  }

}
