/*
 * Checks saving and loading a layout file. Save is run from the Alt+click menu in edit mode and is
 * expected to write the window size, each object's bounds and connection, and its changed
 * properties. Load is expected to set the window size, create or find each object and apply its
 * entries. Bad entries are printed and skipped while the rest of the file still loads.
 */
package coma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.desy.acop.displayers.AcopChart;
import de.desy.acop.displayers.AcopLabel;
import de.desy.acop.displayers.AcopSlider;
import de.desy.acop.transport.AccessMode;
import de.desy.acop.transport.ConnectionParameters;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigTest extends HostTestCase {

	private static final String LABEL = "de.desy.acop.displayers.AcopLabel";

	/** Loads an empty layout, so that the menu's Save writes to that file, and returns it. */
	private File loadEmpty() throws Exception {
		// The file sets the window to 640 by 420, which is why the save tests expect those sizes.
		File f = config("");
		coma.loadConfig(f.getPath());
		return f;
	}

	/** Saves through the menu in edit mode and returns the file's text. */
	private String save(File f) throws Exception {
		menu("Save");
		return Files.readString(f.toPath());
	}

	@Test
	public void saveWritesTheWindowAndEachObject() throws Exception {
		File f = loadEmpty();
		AcopLabel label = (AcopLabel) coma.findEmbeddedObject("object_0").getComponent();
		label.setConnectionParameters(new ConnectionParameters("A/B", AccessMode.WRITE, 500, 3));
		label.setEnabled(false);
		// Ctrl+click enters edit mode, without which the Alt+click menu has no items.
		click(pane, CTRL);
		// object_0 and object_1 are taken by the startup components, so the new slider becomes
		// object_2 and is not persistent.
		menu("New Slider");
		String xml = save(f);
		assertTrue(xml.startsWith("<?xml"));
		// The window size is expected with a space before the number, while object bounds below
		// mix both forms.
		assertTrue(xml.contains("<width> 640</width>") && xml.contains("<height> 420</height>"));
		assertTrue(xml.contains("<object class = \"" + LABEL + "\" name = \"object_0\" persistent = \"true\">"));
		assertTrue(xml.contains("<x> 20</x>") && xml.contains("<y> 20</y>") && xml.contains("<width>150</width>") && xml.contains("<height>40</height>"));
		assertTrue(xml.contains("<connection>A/B,WRITE,500,3</connection>"));
		// A property entry carries the class of its value in a type attribute.
		assertTrue(xml.contains("<enabled type = \"class java.lang.Boolean\">false</enabled>"));
		assertTrue(xml.contains("<object class = \"de.desy.acop.displayers.AcopSlider\" name = \"object_2\" persistent = \"false\">"));
		// The slider has no connection parameters, so its connection element is expected to be
		// empty.
		assertTrue(xml.contains("<connection></connection>"));
	}

	@Test
	public void saveKeepsTheLatestValueOfChangedPropertiesOnly() throws Exception {
		File f = loadEmpty();
		AcopLabel label = (AcopLabel) coma.findEmbeddedObject("object_0").getComponent();
		label.setText("first");
		// The markup characters must come out escaped, and the non-ASCII letter must survive the
		// file's encoding.
		label.setText("second <&> \u00e4");
		label.setToolTipText("tip");
		label.setToolTipText(null);
		label.setConnectionParameters(new ConnectionParameters("A/B", AccessMode.READ, 1000, -1));
		click(pane, CTRL);
		String xml = save(f);
		assertTrue(xml.contains("<text type = \"class java.lang.String\">second &lt;&amp;&gt; \u00e4</text>"));
		// Only the last value of text is kept, and the earlier "first" must not appear anywhere in
		// the file.
		assertFalse(xml.contains("first"));
		assertFalse(xml.contains("ToolTipText"));
		// Connection parameters go only into the connection element, never into a property entry.
		assertFalse(xml.contains("<connectionParameters"));
		assertFalse(xml.contains("<ancestor"));
		// Changing the text after saving shows that the load below really sets it again on the
		// existing persistent label.
		label.setText("first");
		coma.loadConfig(f.getPath());
		assertEquals("second <&> \u00e4", label.getText());
	}

	@Test
	public void loadSetsTheWindowObjectsConnectionsAndProperties() throws Exception {
		// Loading starts in edit mode here, and the title check at the end shows the load leaves
		// it.
		click(pane, CTRL);
		// The label's connection gives only a name and a mode; assertConnection then expects a
		// rate of 1000 and a size of -1 for the missing fields.
		File f = config(object(LABEL, "object_0", true, "<x>30</x><connection>SOME/DEVICE/PROP,WRITE</connection>"
				+ "<enabled type = \"class java.lang.Boolean\">false</enabled><text type = \"class java.lang.String\">Beam</text>")
				+ object("de.desy.acop.displayers.AcopChart", "object_3", false, "<x>200</x><y>15</y><width>90</width><height>70</height><connection>CHART</connection>"));
		coma.loadConfig(f.getPath());

		assertEquals(new Dimension(640, 420), frame.getSize());
		AcopLabel label = (AcopLabel) coma.findEmbeddedObject("object_0").getComponent();
		assertEquals("Beam", label.getText());
		assertFalse(label.isEnabled());
		assertEquals(30, label.getX());
		assertConnection("SOME/DEVICE/PROP", AccessMode.WRITE, label.getConnectionParameters());
		// The second object is read after the first one's handler gave the events back.
		AcopChart chart = (AcopChart) coma.findEmbeddedObject("object_3").getComponent();
		assertEquals(new Rectangle(200, 15, 90, 70), chart.getBounds());
		// AcopChart takes an array of parameters, and "CHART" alone becomes its first element with
		// mode READ.
		assertConnection("CHART", AccessMode.READ, chart.getConnectionParameters()[0]);
		assertEquals("Coma example", frame.getTitle());
		// A new object does not take the name of a loaded one.
		click(pane, CTRL);
		menu("New Label");
		assertSame(chart, coma.findEmbeddedObject("object_3").getComponent());
		assertTrue(coma.findEmbeddedObject("object_4").getComponent() instanceof AcopLabel);
	}

	/**
	 * Compares the four fields as one array, so a failure shows all of them together.
	 */
	private static void assertConnection(String remoteName, AccessMode mode, ConnectionParameters cp) {
		assertArrayEquals(new Object[] {remoteName, mode, 1000, -1},
				new Object[] {cp.getRemoteName(), cp.getAccessMode(), cp.getAccessRate(), cp.getPropertySize()});
	}

	@Test
	public void badEntriesAreReportedAndSkipped() throws Exception {
		click(pane, CTRL);
		// The entries are an unknown class, a persistent name that doesn't exist, an object
		// without a class, and a slider with an unknown property foo.
		final File f = config(object("no.such.Widget", "widget", false, "<width>99</width>")
				+ object(LABEL, "object_9", true, "<height>77</height>")
				+ "<object name = \"nameless\"><width>98</width></object>"
				+ object("de.desy.acop.displayers.AcopSlider", "slider", false, "<x>200</x>"
						+ "<foo type = \"class java.lang.String\">x</foo><text type = \"class java.lang.String\">S</text>"));
		String out = printed(new Runnable() {
			public void run() {
				coma.loadConfig(f.getPath());
			}
		});
		assertTrue(out.contains("-- Error: can't create object: widget of class: no.such.Widget"));
		assertTrue(out.contains("-- Persistent object not found! Object name: object_9"));
		// Property foo is applied through a setFoo call, and the missing method is reported by
		// MethodExecutor.
		assertTrue(out.contains("has no public method setFoo"));
		// The skipped entries' sizes are not taken for the window's.
		assertEquals(new Dimension(640, 420), frame.getSize());
		AcopSlider slider = (AcopSlider) coma.findEmbeddedObject("slider").getComponent();
		assertEquals(200, slider.getX());
		// The failed foo entry doesn't stop the slider's next property, text, from being set.
		assertEquals("S", slider.getText());
		// The two startup components plus the slider, with no glass panes left since the load left
		// edit mode.
		assertEquals(3, pane.getComponentCount());
		assertEquals("Coma example", frame.getTitle());
	}

	@Test
	public void sizeThatIsNotANumberEndsTheLoadInNormalMode() throws Exception {
		click(pane, CTRL);
		// A width of "wide" makes number parsing throw NumberFormatException, which ends the load,
		// yet the title shows edit mode was left.
		final File f = file("<config><width>wide</width></config>");
		String out = printed(new Runnable() {
			public void run() {
				coma.loadConfig(f.getPath());
			}
		});
		assertTrue(out.contains("NumberFormatException"));
		assertEquals("Coma example", frame.getTitle());
	}
}
