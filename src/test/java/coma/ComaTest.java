/*
 * Checks that attaching Coma turns the frame's startup components into named objects, and that
 * objects can be made from a class name found on the classpath.
 */
package coma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.desy.acop.displayers.AcopSlider;

import org.junit.Test;

public class ComaTest extends HostTestCase {

	@Test
	public void startupComponentsBecomeObjectsInChildOrder() {
		assertSame(pane.getComponent(0), coma.findEmbeddedObject("object_0").getComponent());
		assertSame(pane.getComponent(1), coma.findEmbeddedObject("object_1").getComponent());
		// Attaching Coma is expected to give the frame a drop target and the content pane exactly
		// one mouse listener.
		assertNotNull(frame.getDropTarget());
		assertEquals(1, pane.getMouseListeners().length);
	}

	@Test
	public void createObjectAddsAClassFromTheClasspath() {
		EmbeddedObject eo = coma.createObject("de.desy.acop.displayers.AcopSlider", "slider");
		assertTrue(eo.getComponent() instanceof AcopSlider);
		assertSame(pane, eo.getComponent().getParent());
		assertSame(eo, coma.findEmbeddedObject("slider"));
	}

	@Test
	public void createObjectGivesNullAndAddsNothingWhenTheClassCantBeMade() {
		assertNull(coma.createObject("no.such.Widget", "unknown"));
		// Box has no constructor without arguments.
		assertNull(coma.createObject("javax.swing.Box", "box"));
		// Still only the two startup components, so a failed creation adds nothing to the pane.
		assertEquals(2, pane.getComponentCount());
		assertNull(coma.findEmbeddedObject("box"));
	}
}
