/*
 * Builds the main viewer window: a menu bar of Swing actions that load spectrogram files into a
 * JCSpectrum component and drive its zoom, background, integration, log, rescale and palette
 * operations. Opening a file or directory fills fileList, and openIndexedFile is the one path that
 * replaces the shown JCSpectrum and its paired Synth_fft and reapplies the palette and
 * Options-menu settings. Next and Previous only move fileListIndex with wrap-around and then call
 * openIndexedFile. Each action that uses mJCSpectrum returns early while no file is loaded, and
 * several follow up with rescaleColor when Auto Color Rescale is checked.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main frame whose inner action classes share the current spectrum, its synthesizer, the file list
 * and index, the last directory and the page format.
 */
public class Viewer extends JFrame{

    /**
     * Component in the content pane; null until the first file opens, which is why each spectrum
     * action checks it first.
     */
    private JCSpectrum  mJCSpectrum;
    /**
     * Synthesizer bound to the current spectrum, rebuilt for each file and shown or hidden by the
     * Play action.
     */
    private Synth_fft   mSynth;
    /**
     * Files chosen in the open dialog, or the entries of a single chosen directory; while null,
     * Next and Previous do nothing.
     */
    private File []     fileList;

    /**
     * Position in fileList of the shown file; Next and Previous wrap it, and openIndexedFile does
     * nothing when it is past the end.
     */
    private int         fileListIndex;
    /**
     * Parent directory of the last file opened, used as the open dialog's starting folder instead
     * of user.dir.
     */
    private String      currentDirectory = null;


    private final String viewerName = "RAPP Viewer Version 1.4";

    /**
     * Radio group of palette items; the selected item's action command is the palette name given
     * to each newly opened file.
     */
    ButtonGroup     colorGroup;
    /**
     * Page layout used for printing, set to landscape in initPrinter and replaced by the Page
     * setup dialog.
     */
    private PageFormat mPageFormat;

    // Menus
    JCheckBoxMenuItem oKeepColorscale    = new JCheckBoxMenuItem("Keep Colorscale", false);
    /**
     * When checked, background subtraction runs on each newly opened file.
     */
    JCheckBoxMenuItem oBackground        = new JCheckBoxMenuItem("Autom. Background Subtraction",false);
    /**
     * When checked, Zoom, Unzoom, Unzoom All, Background, Integrate, Logarithmize and Rescale call
     * rescaleColor after their work.
     */
    JCheckBoxMenuItem oAutoColorRescale  = new JCheckBoxMenuItem("Auto Color Rescale", false);
    /**
     * Its checked state is applied at once through ActionLogAction and again on each file open.
     */
    JCheckBoxMenuItem oLogarithmize      = new JCheckBoxMenuItem("Logarithmize", false);

    public static void main(String [] args) {
        new Viewer();
    }

    /**
     * The menus and the page format are set up before the frame is made visible.
     */
    public Viewer() {

	createUI();
	initPrinter();
        setVisible(true);
    }

    /**
     * Starts from the printer job's default page and switches it to landscape; if the orientation
     * is rejected the exception is only printed and the default orientation stays.
     */
    public void initPrinter() {
        PrinterJob pj = PrinterJob.getPrinterJob();
        mPageFormat = pj.defaultPage();
        try {
            mPageFormat.setOrientation(mPageFormat.LANDSCAPE);
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        }
    }

    protected void createUI() {

        // The size must be set before center(), which reads getSize to place the frame.
        setSize(840, 600);

        setTitle(viewerName);
        center();

        Container content = getContentPane();
        content.setLayout(new BorderLayout());


        // Create the menubar
        JMenuBar mb = new JMenuBar();

        // The File Menu
        JMenu file = new JMenu("File", true);
        file.add(new FileOpenFileAction()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        file.add(new FileNextFileAction()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        file.add(new FilePreviousFileAction()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
        file.addSeparator();
        file.add(new FilePrintAction());
        file.add(new FilePageSetupAction());
        file.addSeparator();
        file.add(new FileQuitAction()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
        mb.add(file);

        JMenu action = new JMenu("Action", true);
        action.add(new ActionZoomAction()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
        action.add(new ActionUnzoomAction()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK));
        action.add(new ActionUnzoomAllAction());
        action.addSeparator();
        action.add(new ActionBackgroundAction()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK));
        action.add(new ActionShiftAction()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        action.add(new ActionIntegrateAction()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_MASK));
        action.add(new ActionRescaleAction()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
        action.addSeparator();
        // Shift is added because plain Ctrl+P is already the Previous File accelerator.
        action.add(new ActionPlayAction()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));

        mb.add(action);


        // The Palette Menu
        JMenu color = new JMenu("Color", true);
        color.add(new ColorRescaleAction());
        color.addSeparator();

        colorGroup = new ButtonGroup();
        ColorRadioListener cRadioListener = new ColorRadioListener();
        String [] colorNames = Palette.getNames();
        // One radio item per palette name, with the name as its action command; the first is
        // preselected so the group has a selection for openIndexedFile to read before the user
        // picks one.
        for(int i=0;i<colorNames.length;i++) {
            JRadioButtonMenuItem colorMenuItem = new JRadioButtonMenuItem(colorNames[i]);
            colorGroup.add(colorMenuItem);
            colorMenuItem.addActionListener(cRadioListener);
            colorMenuItem.setActionCommand(colorNames[i]);
            colorMenuItem.setSelected(i == 0);
            color.add(colorMenuItem);
        }
        mb.add(color);

        // The Options Menu
        JMenu options = new JMenu("Options", true);
        options.add(oKeepColorscale);
        options.add(oBackground);
        options.add(oAutoColorRescale);
        options.add(oLogarithmize);
        // capture Logarithmize to instantaneously trigger action
        oLogarithmize.addActionListener(new ActionLogAction());
        mb.add(options);

        // The Help Menu
        JMenu help = new JMenu("Help", true);
        help.add(new HelpAboutAction()).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK));
        mb.add(help);

        setJMenuBar(mb);

        getContentPane().setLayout(new BorderLayout());
        // Closing the window ends the whole process, the same as Quit.
        addWindowListener(new WindowAdapter() {
           public void windowClosing(WindowEvent e) {System.exit(0);}
        });

    }


    // Keep one RadioListener for all color menu buttons
    public class ColorRadioListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Before any file is loaded the click only changes the radio group; openIndexedFile
            // applies the selection when a file opens.
            if (mJCSpectrum == null) return;
            mJCSpectrum.setPaletteName(e.getActionCommand());
        }
    }


    // Center the main frame in the viewport
    protected void center() {
        // Example: a 1920x1080 screen and the 840x600 frame give x = (1920-840)/2 = 540 and y =
        // (1080-600)/2 = 240; a frame larger than the screen gets negative coordinates.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();

        int x = (screenSize.width - frameSize.width) / 2;
        int y = (screenSize.height - frameSize.height) / 2;
        setLocation(x, y);
    }

    /**
     * Replaces the displayed spectrum with the file at fileListIndex, carries over palette,
     * background, kept color range and log settings, and builds a new Synth_fft for it, all on the
     * event thread behind a wait cursor.
     */
    public void openIndexedFile() {

        if (fileList == null)               return; // no files selected
        // Also covers an empty list such as an empty directory: with length 0, index 0 > -1
        // returns at once.
        if (fileListIndex > fileList.length-1)          return; // reached the EOL
        Cursor cursor = getCursor();

        try {
            // Defaults reach setColorValues only when Keep Colorscale is checked but no spectrum
            // exists yet, giving a 0 to 255 range.
            int minColorVal  = 0;
            int maxColorVal = 255;
            setCursor(new Cursor(Cursor.WAIT_CURSOR));

            getContentPane().removeAll();
            // save the directory
            currentDirectory = (fileList[fileListIndex].getParentFile()).getPath();
            String fileName = fileList[fileListIndex].getName();
            String name = fileList[fileListIndex].getPath();
            setTitle(viewerName + " : " + fileName);

            // try to remember what we had before
            if (oKeepColorscale.getState() && mJCSpectrum != null) {
                maxColorVal = mJCSpectrum.getMaxColorValue();
                minColorVal = mJCSpectrum.getMinColorValue();
            }

            if (mJCSpectrum != null) mJCSpectrum.finalize();
            if (mSynth != null) {
                mSynth.finalize();
            }
            mJCSpectrum = null;
            mSynth      = null;
            Runtime.getRuntime().gc();

            // Sized to the current content pane so the new spectrum fills the window area under
            // the menu bar.
            mJCSpectrum = new JCSpectrum(name,getContentPane().getSize());
            getContentPane().add(mJCSpectrum);
            validate();

            // restore old settings from last file
            mJCSpectrum.setPaletteName(colorGroup.getSelection().getActionCommand());
            // Each file starts fully unzoomed; then background, the kept color range and log are
            // applied in that order when their options are checked.
            mJCSpectrum.unzoomAll();
            if (oBackground.getState()) mJCSpectrum.background();
            if (oKeepColorscale.getState()) mJCSpectrum.setColorValues(minColorVal  ,maxColorVal);
            if (oLogarithmize.getState()) mJCSpectrum.logarithmize();

            // A fresh synthesizer per file, bound to the new spectrum so Play works on the data
            // just loaded.
            mSynth = new Synth_fft();
            mSynth.setSpectrum(mJCSpectrum);
            validate();
            Runtime.getRuntime().gc();
        } catch (Exception exception) {
            // Any exception while loading is printed to the console and also shown in a dialog
            // naming the file.
            exception.printStackTrace();
            JOptionPane.showMessageDialog(this, "Cannot open " + fileList[fileListIndex].getName() + ":\n" + exception,
                                          viewerName, JOptionPane.ERROR_MESSAGE);
        }
        // Placed after the catch so the original cursor comes back after a failed load too.
        setCursor(cursor);

    }

    // File Menu Actions
    public class FileOpenFileAction extends AbstractAction {
        public FileOpenFileAction() {
            super("Open File...");
        }

        /**
         * Shows a multi-select chooser filtered to spectrogram extensions, replaces fileList,
         * resets the index to 0 and opens the first entry.
         */
        public void actionPerformed(ActionEvent ae) {

            JFileChooser fc = new JFileChooser();
            String dirName = System.getProperty("user.dir",".");
            if (currentDirectory!=null)  dirName = currentDirectory;
            // Starts in the last opened file's folder, or in user.dir (falling back to ".") before
            // any file has been opened.
            fc.setCurrentDirectory(new File(dirName));
            ExtensionFileFilter filter = new ExtensionFileFilter();
            filter.addExtension("raw");
            filter.addExtension("fit");
            filter.addExtension("fit.gz");
	    filter.addExtension("raw.gz");
            filter.addExtension("h5");
            filter.setDescription("Radio Spectrograms");
            fc.setFileFilter(filter);
            
            // Directories are selectable so a whole folder can be opened at once.
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fc.setMultiSelectionEnabled(true);
            int returnVal = fc.showOpenDialog(Viewer.this);
            // Cancelling leaves the previous list, index and spectrum unchanged.
            if (returnVal != JFileChooser.APPROVE_OPTION) return;
            repaint();
            fileList      = fc.getSelectedFiles();
            fileListIndex = 0;
            // Falls back to the single selection when the chooser returns an empty multi-selection
            // array.
            if (fileList.length ==0) {
                fileList      = new File[1];
                fileList[0]   = fc.getSelectedFile();
            }
            // a single selected directory opens all of its files
            if (fileList.length == 1 && fileList[0].isDirectory()) fileList = fileList[0].listFiles();

            openIndexedFile();
        }
    }

    public class FileNextFileAction extends AbstractAction {
        public FileNextFileAction() {
            super("Next File");
        }

        public void actionPerformed(ActionEvent ae) {
            if (fileList==null) return;
            fileListIndex++;
            // Example with 3 files: index 2 becomes 3, which wraps to 0.
            if (fileListIndex >= fileList.length) {
                fileListIndex = 0; // reached the EOL
            }
            openIndexedFile();
        }
    }

    public class FilePreviousFileAction extends AbstractAction {
        public FilePreviousFileAction() {
            super("Previous File");
        }

        public void actionPerformed(ActionEvent ae) {
            if (fileList==null) return;
            fileListIndex--;
            // Example with 3 files: index 0 becomes -1, which wraps to 2.
            if (fileListIndex < 0) {
                fileListIndex = fileList.length-1; // reached the EOL
            }
            openIndexedFile();
        }
    }


    public class FilePrintAction      extends AbstractAction {
        public  FilePrintAction() {
            super("Print");
        }

	/**
	 * Prints the whole content pane with the stored page format; cancelling the print dialog
	 * prints nothing, and a PrinterException only goes to the console.
	 */
	public void actionPerformed(ActionEvent ae) {

            PrinterJob pj = PrinterJob.getPrinterJob();
            ComponentPrintable cp = new ComponentPrintable(getContentPane());
	    pj.setPrintable(cp,mPageFormat);
            if (pj.printDialog()) {
                try {pj.print();}
                catch (PrinterException e) {System.out.println(e);}
            }
	}
    }

    public class FilePageSetupAction      extends AbstractAction {
        public  FilePageSetupAction() {
            super("Page setup...");
        }

	public void actionPerformed(ActionEvent ae) {
            PrinterJob pj = PrinterJob.getPrinterJob();
	    // pageDialog returns the original format when cancelled, so the previous layout is kept.
	    mPageFormat = pj.pageDialog(mPageFormat);
	}
    }


    public class FileQuitAction extends AbstractAction {
        public FileQuitAction() {
            super("Quit");
        }

        public void actionPerformed(ActionEvent ae) {
            System.exit(0);
        }
    }

    // Action menu actions
    //
    public class ActionZoomAction         extends AbstractAction {
        public   ActionZoomAction() {
            super("Zoom");
        }

	/**
	 * Zoom, Unzoom and Unzoom All share one pattern: change the view, rescale colors if the option
	 * is checked, then revalidate the frame.
	 */
	public void actionPerformed(ActionEvent ae) {
            if (mJCSpectrum == null) return;
            mJCSpectrum.zoom();
            if (oAutoColorRescale.getState()) mJCSpectrum.rescaleColor();
            validate();
	}
    }
    public class ActionUnzoomAction         extends AbstractAction {
        public   ActionUnzoomAction() {
            super("Unzoom");
        }

	public void actionPerformed(ActionEvent ae) {
            if (mJCSpectrum == null) return;
            mJCSpectrum.unzoom();
            if (oAutoColorRescale.getState()) mJCSpectrum.rescaleColor();
            validate();
	}
    }
    public class ActionUnzoomAllAction         extends AbstractAction {
        public   ActionUnzoomAllAction() {
            super("Unzoom All");
        }

	public void actionPerformed(ActionEvent ae) {
            if (mJCSpectrum == null) return;
            mJCSpectrum.unzoomAll();
            if (oAutoColorRescale.getState()) mJCSpectrum.rescaleColor();
            validate();
	}
    }

    public class ActionBackgroundAction          extends AbstractAction {
        public ActionBackgroundAction() {
            super("Background");
        }

        public void actionPerformed(ActionEvent ae) {
            if (mJCSpectrum == null) return;
            Cursor cursor = getCursor();
            // Wait cursor shown because the computation runs on the event thread and blocks the UI
            // until it returns.
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            mJCSpectrum.background();
            if (oAutoColorRescale.getState()) mJCSpectrum.rescaleColor();
            setCursor(cursor);
        }
    }

    public class ColorRescaleAction          extends AbstractAction {
        public ColorRescaleAction() {
            super("Color Rescale");
        }

        /**
         * Rescales colors on demand, whether or not Auto Color Rescale is checked.
         */
        public void actionPerformed(ActionEvent ae) {
            if (mJCSpectrum == null) return;
            mJCSpectrum.rescaleColor();
        }
    }

    public class ActionShiftAction          extends AbstractAction {
        public ActionShiftAction() {
            super("Shift Channel");
        }

        public void actionPerformed(ActionEvent ae) {
            if (mJCSpectrum == null) return;
            // Unlike Background and Integrate, no color rescale follows the channel shift.
            mJCSpectrum.shiftChannel();
        }
    }

    public class ActionIntegrateAction extends AbstractAction {
        public ActionIntegrateAction() {
            super("Integrate");
        }

        public void actionPerformed(ActionEvent ae) {
            if (mJCSpectrum == null) return;
            Cursor cursor = getCursor();
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            mJCSpectrum.integrate();
            if (oAutoColorRescale.getState()) mJCSpectrum.rescaleColor();
            setCursor(cursor);
        }
    }

    public class ActionLogAction extends AbstractAction {
        public ActionLogAction() {
            super("Logarithmize");
        }

        public void actionPerformed(ActionEvent ae) {
            if (mJCSpectrum == null) return;
            // the oLogarithmize menuitem becomes deactivated - with complicated
            // consequences for the rescaling of signals. Hence we simply ignore
            // this case.
            if (!oLogarithmize.getState()) return;

            Cursor cursor = getCursor();
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // Runs only on checking the item; openIndexedFile reapplies it to later files while it
            // stays checked.
            mJCSpectrum.logarithmize();
            if (oAutoColorRescale.getState()) mJCSpectrum.rescaleColor();
            setCursor(cursor);
        }
    }

    // Rescale dialog
    public class RescaleDialog extends JDialog implements	ActionListener, ChangeListener {
        /**
         * Modal dialog for an integer factor from 0 to 300; the caller reads getScale and
         * performRescale after show returns.
         */
        JSlider	slider;
        JButton	rescale;
        JButton	cancel;
        /**
         * Starts as the caller's factor truncated to int and is overwritten with the slider value
         * when Rescale is pressed.
         */
        int     scale;
        /**
         * Stays false on Cancel, on closing the window, and when Rescale is pressed with the
         * slider at 0.
         */
        boolean performRescale;
        JLabel  label_value;

        /**
         * Copies the slider value into the label; called on each slider change and once before the
         * dialog is shown.
         */
        public void updateLabel() {
            label_value.setText(Integer.toString(slider.getValue()));
            validate();
        }

        /**
         * Both buttons dispose the dialog, which ends the modal show in the caller; only Rescale
         * with a positive value requests a rescale.
         */
        public void actionPerformed(ActionEvent ae) {
            dispose();
            performRescale = false;
            if (ae.getSource() == rescale) {
                scale = slider.getValue();
                if (scale > 0)
                    performRescale = true;
            }
        }

        public void stateChanged(ChangeEvent ae) {
            updateLabel();
        }

        /**
         * Returns the int slider value widened to float.
         */
        public float getScale() {return scale;}
        public boolean performRescale() { return performRescale;}

        RescaleDialog(Frame parent, float s) {
            super(parent, "Rescale Factor", true);

            scale = (int) s;
            JLabel label_title = new JLabel("Rescale Factor = ",SwingConstants.CENTER);
            label_title.setAlignmentX(0.5f);

            // pack sizes this label from its three-digit text, matching the widest slider value,
            // 300.
            label_value  = new JLabel("000");
            label_value.setAlignmentX(0.5f);
            JPanel labels = new JPanel();
            labels.setAlignmentX(0.5f);
            labels.add(label_title);
            labels.add(label_value);

            // Range 0 to 300 starting at the current factor, with ticks every 10 and labels every
            // 50.
            slider = new JSlider(0,300,scale);
            slider.addChangeListener(this);
            slider.setMajorTickSpacing(50);
            slider.setMinorTickSpacing(10);
            slider.setPaintTicks(true);
            slider.setPaintLabels(true);

            slider.setBorder(BorderFactory.createEmptyBorder(0,0,3,0));

            rescale = new JButton("Rescale");
            rescale.addActionListener(this);

            cancel  = new JButton("Cancel");
            cancel.addActionListener(this);

            JPanel buttons = new JPanel();
            buttons.setAlignmentX(0.5f);
            buttons.add(rescale);
            buttons.add(cancel);

            JPanel contentPane = new JPanel();
            contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
            contentPane.add(labels);
            contentPane.add(slider);
            contentPane.add(buttons);
            contentPane.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
            setContentPane(contentPane);
        }
    }

    public class ActionRescaleAction             extends AbstractAction {
        public ActionRescaleAction() {
            super("Rescale");
        }
        /**
         * Runs only when the spectrum allows rescaling; the modal dialog blocks here until a
         * button or the window close ends it.
         */
        public void actionPerformed(ActionEvent ae) {
            if (mJCSpectrum == null)                return;
            if (!mJCSpectrum.allowRescale())        return;

            // The Rescale Dialog
            RescaleDialog d = new RescaleDialog(Viewer.this, mJCSpectrum.getScaleFactorShort());
            d.pack();
            // Called after pack so the label shows the starting factor instead of the placeholder
            // text.
            d.updateLabel();
            d.show();

            if (d.performRescale()) {
                Cursor cursor = getCursor();
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                // The chosen factor is stored first, and rescaleImage then applies it to the
                // image.
                mJCSpectrum.setScaleFactorShort(d.getScale());
                System.out.println("About to rescale "+d.getScale());
                mJCSpectrum.rescaleImage();
                if (oAutoColorRescale.getState()) mJCSpectrum.rescaleColor();
                setCursor(cursor);
            }
        }
    }

    public class ActionPlayAction      extends AbstractAction {
        public  ActionPlayAction() {
            super("Play");
        }

 	public void actionPerformed(ActionEvent ae) {

            // Each use toggles the synthesizer's visibility; before any file is opened there is no
            // synthesizer and nothing happens.
            if (mSynth == null)         return;
            mSynth.setVisible(!mSynth.isVisible());

	}
    }

    public class HelpAboutAction extends AbstractAction {
        public HelpAboutAction() {
            super("About");
        }

        public void actionPerformed(ActionEvent ae) {
            // Shows the fixed name and credits text in an information dialog.
            JOptionPane.showMessageDialog(Viewer.this, "RAPP Viewer Version 1.4\n(C) 1999-2002 Alex Sample \n updated 2015.05.21","About RAPP Viewer",
                                           JOptionPane.INFORMATION_MESSAGE);
        }
    }

}
