/*
 * Starts each applet the way its host would, outside a browser. Sapp gets a proxy stub that points
 * its code base at a temporary directory. ViewerApplet is built and started on the event thread
 * through Gui. The first test checks that Sapp's msg follows the first word of data.txt as the
 * file changes, that stop ends its thread, and that a later start runs a live one. The second test
 * checks that the opened viewer loads a file into exactly one JCSpectrum.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletStub;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each applet started as its host starts it.
 */
class AppletTest {

	@TempDir
	File dir;

	@Test
	void sappShowsTheFirstWordOfDataTxtAndFollowsIt() throws Exception {
		File data = new File(dir, "data.txt");
		Files.writeString(data.toPath(), "First words");
		URL base = dir.toURI().toURL();
		Sapp sapp = new Sapp();
		// Every stub method except getCodeBase returns null, so the code base is all the applet
		// can learn from its stub.
		sapp.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppletStub.class }, (p, m, a) -> m.getName().equals("getCodeBase") ? base : null));
		sapp.start();
		assertEquals("First", sapp.msg);
		Files.writeString(data.toPath(), "Second words");
		// Polls for up to 50 * 100 ms = 5 s, because the applet notices the rewritten file only on
		// a later poll.
		for (int i = 0; i < 50 && !sapp.msg.equals("Second"); i++)
			Thread.sleep(100);
		assertEquals("Second", sapp.msg);
		// The thread is taken before stop, so the join below checks this thread and not whatever
		// sapp.t holds afterwards.
		Thread polling = sapp.t;
		sapp.stop();
		polling.join(5000);
		assertFalse(polling.isAlive());
		sapp.start();
		assertTrue(sapp.t.isAlive());
		sapp.stop();
	}

	@Test
	void viewerAppletOpensTheViewer() throws Exception {
		ViewerApplet applet = Gui.onEdt(() -> new ViewerApplet());
		Gui.run(() -> applet.start());
		assertTrue(applet.viewer.isShowing());
		Gui.open(applet.viewer, TestData.png(new File(dir, "a.png"), 8, 10));
		assertEquals(1, Gui.find(applet.viewer, JCSpectrum.class).size());
		Gui.run(() -> applet.viewer.dispose());
	}
}
