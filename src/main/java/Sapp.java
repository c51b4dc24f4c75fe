import java.applet.Applet;
import java.awt.Graphics;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

//
// Simple Applet to locate and read the contents of a text
// document associated with the page.
//----------------


public class Sapp extends Applet implements Runnable {

  volatile Thread t = null;
  String msg;
  long lastModifiedLoaded;


public void parseDoc() {

    int len;
    URL urlBase, urlDoc;
    String urlDocStr;
    URLConnection docCon;
    StringTokenizer st;

    urlBase = getCodeBase();
    urlDocStr = urlBase.toString() + "data.txt";
    try {
      urlDoc = new URL(urlDocStr);
      docCon = urlDoc.openConnection();
      len = docCon.getContentLength();
      // getContentLength returns -1 when the server sends no length, and that case also shows "No
      // content available".
      if(len > 0) {
        InputStream in =  docCon.getInputStream();
        try {
        byte[] b = new byte[len];
        // read until the whole content or end of stream
        int off = 0;
        // read may return fewer bytes than asked, so loop until len bytes arrive or the stream
        // ends.
        while(off < len) {
          int n = in.read(b, off, len - off);
          if(n < 0) break;
          off += n;
        }
         st = new StringTokenizer(new String(b, 0, off)," ",false);
         // Only the first space-separated token is shown. Empty content throws here, and the catch
         // puts the exception text into msg.
         msg = st.nextToken();
        } finally { in.close(); }
      }
      else
        msg = "No content available";
    } catch(Exception e) { msg = e.toString(); }

}

public void start() {

    lastModifiedLoaded = 0;
    msg = "";
    parseDoc();
    // Only one thread is started, even if start is called again.
    if(t == null) {
      t = new Thread(this);
      t.start();
    }

}


// Clearing t ends the polling thread; start makes a new one.
public void stop() {
    t = null;
}


public void run() {
    while(t == Thread.currentThread()) {
      try {
        parseDoc();
        repaint();
        t.sleep(1000);
        parseDoc();
      } catch(Exception e) {}
  }
}

public void paint(Graphics g) {
    g.drawString(msg,10,20);
}

}
