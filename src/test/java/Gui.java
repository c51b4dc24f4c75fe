import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Drives the Viewer as a user would: menus, the file chooser, components found in its tree.
 */
public class Gui {

	static <T> T onEdt(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		Exception[] e = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception ex) {
				e[0] = ex;
			}
		});
		if (e[0] != null)
			throw e[0];
		@SuppressWarnings("unchecked") T t = (T) r[0];
		return t;
	}

	static void run(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static JMenuItem item(Viewer v, String menu, String text) {
		for (int i = 0; i < v.getJMenuBar().getMenuCount(); i++) {
			JMenu m = v.getJMenuBar().getMenu(i);
			for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++)
				if (m.getItem(j) != null && m.getItem(j).getText().equals(text))
					return m.getItem(j);
		}
		throw new AssertionError(menu + " > " + text);
	}

	/** Clicks the item; a modal dialog it opens does not block the caller. */
	static void click(Viewer v, String menu, String text) throws Exception {
		SwingUtilities.invokeLater(() -> item(v, menu, text).doClick());
		run(() -> { });
	}

	/** A component of the type in a showing dialog, waited for up to 10 s. */
	static <T extends Component> T await(Class<T> type) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && !find(w, type).isEmpty())
					return find(w, type).get(0);
			Thread.sleep(50);
		}
		throw new AssertionError("no window with " + type.getSimpleName());
	}

	/** File > Open File..., then picks the files in the chooser. */
	static void open(Viewer v, File... files) throws Exception {
		click(v, "File", "Open File...");
		JFileChooser fc = await(JFileChooser.class);
		run(() -> {
			fc.setSelectedFiles(files);
			fc.approveSelection();
		});
		run(() -> { });
	}

	/** Presses the button of that text in c's window. */
	static void press(Component c, String text) throws Exception {
		Window w = (c instanceof Window) ? (Window) c : SwingUtilities.getWindowAncestor(c);
		for (AbstractButton b : find(w, AbstractButton.class))
			if (text.equals(b.getText()))
				run(() -> b.doClick());
		run(() -> { });
	}

	static <T extends Component> List<T> find(Component c, Class<T> type) {
		List<T> all = new ArrayList<T>();
		if (type.isInstance(c))
			all.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				all.addAll(find(child, type));
		return all;
	}

	static Object field(Object o, String name) throws Exception {
		for (Class<?> k = o.getClass(); ; k = k.getSuperclass())
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (k.getSuperclass() == null)
					throw e;
			}
	}
}
