package coma;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

/**
 * A transparent component laid over another one in edit mode. It lies in front of that component
 * with the same bounds, so the mouse and the keys reach the listeners added to the glass pane
 * instead of the component below.
 */
public class GlassPane extends JComponent {

	public GlassPane(Component c) {
		Container parent = c.getParent();
		setBounds(c.getBounds());
		// It takes the focus in edit mode, so the Delete key arrives here.
		setFocusable(true);
		parent.add(this);
		// Taking c's z-order index puts the glass pane directly in front of c.
		parent.setComponentZOrder(this, parent.getComponentZOrder(c));
	}

	/**
	 * Takes the glass pane out of its parent. A glass pane that is already deleted stays so.
	 */
	public void delete() {
		Container parent = getParent();
		if (parent == null) return;
		parent.remove(this);
		parent.repaint();
	}
}
