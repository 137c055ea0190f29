/*
 * Base of the host tests. Before each test it builds the example's frame, attaches Coma and shows
 * the frame; after each test it closes any open popup and disposes the frame. Helpers dispatch
 * mouse events to a component, read the Alt+click menu through MenuSelectionManager, collect the
 * resizers on the pane, write config files into a temporary folder and capture what an action
 * prints.
 */
package coma;

import coma.example.ComaExample;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Attaches Coma to the example's frame as the example does, and sends the user's input to it.
 */
public abstract class HostTestCase {

	static final int CTRL = InputEvent.CTRL_DOWN_MASK;
	static final int ALT = InputEvent.ALT_DOWN_MASK;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	JFrame frame;
	Container pane;
	Coma coma;

	@Before
	public void attach() throws AWTException {
		frame = ComaExample.createFrame();
		pane = frame.getContentPane();
		// Coma is attached before the frame is shown, in the same order as the example.
		coma = new Coma(frame);
		frame.setVisible(true);
		// Waits until the window system has shown the frame, so that it does not size it afterwards.
		new Robot().waitForIdle();
	}

	@After
	public void close() {
		// Closes a popup still open, so it doesn't outlive the disposed frame.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		frame.dispose();
	}

	static void mouse(Component target, int id, int x, int y, int modifiers) {
		// One click, not a popup trigger, dispatched to the target directly rather than through
		// the window system.
		target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers, x, y, 1, false));
	}

	static void click(Component target, int modifiers) {
		mouse(target, MouseEvent.MOUSE_CLICKED, 5, 5, modifiers);
	}

	/** The Alt+click menu's items, in order. */
	List<JMenuItem> menuItems() {
		click(pane, ALT);
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		// An empty path means no popup opened, as happens outside edit mode.
		if (MenuSelectionManager.defaultManager().getSelectedPath().length == 0) return items;
		for (Component c : ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponents())
			if (c instanceof JMenuItem) items.add((JMenuItem) c);
		// The popup is closed after reading, so menu's click on an item works on a fresh state.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		return items;
	}

	void menu(String text) {
		for (JMenuItem item : menuItems())
			if (item.getText().equals(text)) item.doClick();
	}

	List<ObjectResizer> resizers() {
		List<ObjectResizer> found = new ArrayList<ObjectResizer>();
		for (Component c : pane.getComponents())
			if (c instanceof ObjectResizer) found.add((ObjectResizer) c);
		return found;
	}

	/** A config file with the window size 640x420 and these components. */
	File config(String components) throws IOException {
		return file("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config><width>640</width><height>420</height><components>"
				+ components + "</components></config>");
	}

	static String object(String className, String name, boolean persistent, String content) {
		return "<object class = \"" + className + "\" name = \"" + name + "\" persistent = \"" + persistent + "\">" + content + "</object>";
	}

	File file(String text) throws IOException {
		File f = folder.newFile();
		// Files.writeString writes UTF-8, matching the declaration that config puts first.
		Files.writeString(f.toPath(), text);
		return f;
	}

	/** What the action prints on standard output and standard error. */
	static String printed(Runnable action) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		// Standard error goes into the same buffer, so printed exceptions are captured too.
		System.setErr(System.out);
		try {
			action.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buffer.toString();
	}
}
