/*
 * Applet that opens a new standalone viewer frame each time it starts.
 */
import java.applet.Applet;

public class ViewerApplet extends Applet {
    Viewer viewer;

    public void start() {
        viewer = new Viewer();
    }
}
