/*
 * Drives edit mode with mouse, key and drop events dispatched directly to the components.
 * Ctrl+click toggles the mode, which changes the title and cursor and lays a glass pane over each
 * object. In edit mode the Alt+click menu adds displayers, a click selects one object by showing a
 * resizer 5 pixels larger on each side, dragging moves it, and Delete removes non-persistent
 * objects.
 */
package coma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.desy.acop.displayers.AcopChart;
import de.desy.acop.displayers.AcopDialKnob;
import de.desy.acop.displayers.AcopGauger;
import de.desy.acop.displayers.AcopLabel;
import de.desy.acop.displayers.AcopNumberLabel;
import de.desy.acop.displayers.AcopSlider;
import de.desy.acop.displayers.AcopTable;
import de.desy.acop.displayers.AcopWheelswitch;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.Test;

public class EditTest extends HostTestCase {

	@Test
	public void ctrlClickEntersAndLeavesEditMode() {
		click(pane, CTRL);
		assertEquals("Coma example [ edit mode ] ", frame.getTitle());
		assertEquals(Cursor.HAND_CURSOR, pane.getCursor().getType());
		List<GlassPane> glassPanes = new ArrayList<GlassPane>();
		for (String name : new String[] {"object_0", "object_1"}) {
			EmbeddedObject eo = coma.findEmbeddedObject(name);
			assertEquals(eo.getBounds(), eo.getGlassPane().getBounds());
			// In AWT a lower z-order index paints on top, so index minus one means the glass pane
			// lies directly in front of its component.
			assertEquals(pane.getComponentZOrder(eo.getComponent()) - 1, pane.getComponentZOrder(eo.getGlassPane()));
			glassPanes.add(eo.getGlassPane());
		}
		click(pane, CTRL);
		assertEquals("Coma example", frame.getTitle());
		assertEquals(Cursor.DEFAULT_CURSOR, pane.getCursor().getType());
		for (GlassPane gp : glassPanes)
			assertNull(gp.getParent());
		// A load leaves edit mode again and deletes the glass panes a second time.
		coma.exitEditingMode();
		// GlassPane.delete returns at once when the parent is already null, so the second deletion
		// removes nothing else.
		assertEquals(2, pane.getComponentCount());
	}

	@Test
	public void altClickOpensTheMenuInEditModeOnly() {
		// Outside edit mode Alt+click opens no menu, so menuItems finds no items.
		assertTrue(menuItems().isEmpty());
		click(pane, CTRL);
		List<String> texts = new ArrayList<String>();
		for (JMenuItem item : menuItems())
			texts.add(item.getText());
		assertEquals(Arrays.asList("Load...", "Save", "Save As...", "New Acop", "New Gauger", "New Dial Knob",
				"New Number Label", "New Wheel Switch", "New Slider", "New Table", "New Label"), texts);
	}

	@Test
	public void newItemsAddTheirDisplayerInFront() {
		click(pane, CTRL);
		String[] items = {"New Acop", "New Gauger", "New Dial Knob", "New Number Label", "New Wheel Switch", "New Slider", "New Table", "New Label"};
		// Each item maps to the class at the same index; "New Acop", for example, adds an
		// AcopChart.
		Class<?>[] classes = {AcopChart.class, AcopGauger.class, AcopDialKnob.class, AcopNumberLabel.class, AcopWheelswitch.class, AcopSlider.class, AcopTable.class, AcopLabel.class};
		for (int i = 0; i < items.length; i++) {
			menu(items[i]);
			// Names continue after the two startup components, so item i gets object_(i + 2).
			EmbeddedObject eo = coma.findEmbeddedObject("object_" + (i + 2));
			Component c = eo.getComponent();
			assertSame(classes[i], c.getClass());
			// A new object is expected at (10, 10) with its preferred size.
			assertEquals(new Rectangle(new Point(10, 10), c.getPreferredSize()), c.getBounds());
			// Only its own glass pane lies in front of it.
			assertEquals(1, pane.getComponentZOrder(c));
			assertEquals(0, pane.getComponentZOrder(eo.getGlassPane()));
		}
	}

	@Test
	public void clickSelectsOneObjectAtATime() {
		click(pane, CTRL);
		EmbeddedObject label = coma.findEmbeddedObject("object_0");
		EmbeddedObject gauger = coma.findEmbeddedObject("object_1");
		click(label.getGlassPane(), 0);
		// A second click on the already selected object must not add a second resizer.
		click(label.getGlassPane(), 0);
		assertEquals(1, resizers().size());
		assertEquals(8, resizers().get(0).getComponentCount());
		// For the label at (20, 20, 150, 40) the resizer is expected at (15, 15, 160, 50).
		assertEquals(grown(label.getBounds()), resizers().get(0).getBounds());

		// Selecting the gauger replaces the label's resizer, so there is still only one.
		click(gauger.getGlassPane(), 0);
		assertEquals(1, resizers().size());
		assertEquals(grown(gauger.getBounds()), resizers().get(0).getBounds());
	}

	@Test
	public void dragMovesTheSelectedObjectWithItsGlassPaneAndHandles() {
		click(pane, CTRL);
		EmbeddedObject gauger = coma.findEmbeddedObject("object_1");
		GlassPane gp = gauger.getGlassPane();
		click(gp, 0);
		// Pressing at (10, 10) and dragging to (50, 40) moves by (40, 30), taking the gauger from
		// (20, 80) to (60, 110).
		mouse(gp, MouseEvent.MOUSE_PRESSED, 10, 10, 0);
		mouse(gp, MouseEvent.MOUSE_DRAGGED, 50, 40, 0);
		assertEquals(new Point(60, 110), gauger.getComponent().getLocation());
		assertEquals(new Point(60, 110), gp.getLocation());
		assertEquals(grown(gauger.getBounds()), resizers().get(0).getBounds());
	}

	@Test
	public void releasedHandleGivesTheObjectTheFrameLessPadding() {
		click(pane, CTRL);
		EmbeddedObject gauger = coma.findEmbeddedObject("object_1");
		click(gauger.getGlassPane(), 0);
		ObjectResizer resizer = resizers().get(0);
		// The resizer's bottom-right pixel falls on its south-east handle.
		Component southEast = resizer.getComponentAt(resizer.getWidth() - 1, resizer.getHeight() - 1);
		mouse(southEast, MouseEvent.MOUSE_PRESSED, 0, 0, 0);
		mouse(southEast, MouseEvent.MOUSE_DRAGGED, 30, 20, 0);
		mouse(southEast, MouseEvent.MOUSE_RELEASED, 30, 20, 0);
		Rectangle r = resizer.getBounds();
		// On release the object takes the resizer's bounds minus the 5-pixel padding on each side.
		Rectangle expected = new Rectangle(r.x + 5, r.y + 5, r.width - 10, r.height - 10);
		// Guards against a drag that left the bounds unchanged, which would let the test pass
		// without resizing.
		assertNotEquals(new Rectangle(20, 80, 150, 150), expected);
		assertEquals(expected, gauger.getBounds());
		assertEquals(expected, gauger.getGlassPane().getBounds());
	}

	@Test
	public void deleteKeyRemovesANewObject() {
		click(pane, CTRL);
		menu("New Label");
		EmbeddedObject eo = coma.findEmbeddedObject("object_2");
		click(eo.getGlassPane(), 0);
		pressDelete(eo);
		assertNull(eo.getComponent().getParent());
		assertNull(eo.getGlassPane().getParent());
		assertTrue(resizers().isEmpty());
		// A non-persistent object is removed from the pane and from the name lookup as well.
		assertNull(coma.findEmbeddedObject("object_2"));
	}

	@Test
	public void deleteKeyKeepsAPersistentObject() {
		click(pane, CTRL);
		EmbeddedObject eo = coma.findEmbeddedObject("object_0");
		click(eo.getGlassPane(), 0);
		pressDelete(eo);
		assertSame(pane, eo.getComponent().getParent());
		assertSame(eo, coma.findEmbeddedObject("object_0"));
	}

	@Test
	public void droppedClassNameBecomesASelectedObject() {
		click(pane, CTRL);
		// The drop is accepted, so rejectDrop is never called and drop returns false.
		assertFalse(drop("de.desy.acop.displayers.AcopLabel", new Point(250, 200)));
		EmbeddedObject eo = coma.findEmbeddedObject("object_2");
		assertTrue(eo.getComponent() instanceof AcopLabel);
		// The object is placed with its top-left corner at the drop point and a size of 150 by
		// 150.
		assertEquals(new Rectangle(250, 200, 150, 150), eo.getBounds());
		assertEquals(grown(eo.getBounds()), resizers().get(0).getBounds());
	}

	@Test
	public void dropOutsideEditModeIsRejected() {
		// Outside edit mode the drop is rejected and the pane keeps its two components.
		assertTrue(drop("de.desy.acop.displayers.AcopLabel", new Point(250, 200)));
		assertEquals(2, pane.getComponentCount());
	}

	/**
	 * Grows r in place by 5 on every side and returns it; (20, 80, 150, 150) becomes (15, 75, 160,
	 * 160).
	 */
	private static Rectangle grown(Rectangle r) {
		r.grow(5, 5);
		return r;
	}

	private static void pressDelete(EmbeddedObject eo) {
		// The Delete key event goes straight to the glass pane, so no window focus is needed.
		eo.getGlassPane().dispatchEvent(new KeyEvent(eo.getGlassPane(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
	}

	/** Drops the text on the frame as a drag from another window would, and tells whether it was rejected. */
	private boolean drop(final String text, Point at) {
		// A one-element array lets the anonymous event record the rejection for the caller.
		final boolean[] rejected = {false};
		// The subclass supplies the text itself and records rejectDrop, so the event needs no drag
		// from another window.
		frame.getDropTarget().drop(new DropTargetDropEvent(frame.getDropTarget().getDropTargetContext(), at, DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() {
				return new StringSelection(text);
			}

			public void rejectDrop() {
				rejected[0] = true;
			}
		});
		return rejected[0];
	}
}
