/*
 * Draws a transparent, black-bordered overlay with eight small handles around an EmbeddedObject's
 * component, and lets the user drag the handles to resize it. The constructor builds the handles
 * and gives each the shared press/release listener plus its own drag listener. It then puts the
 * overlay on top of the owner's parent and sizes it with follow. Drags change only the overlay's
 * bounds and re-place the handles through locateRects. On release, the overlay bounds minus the
 * handleSize margin on each side are pushed to the owner and its glass pane.
 */
package coma;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ObjectResizer extends JPanel {
	/**
	 * Both the edge length of every handle and the margin between the overlay and the owner on
	 * each side; follow and mouseReleased use it to convert bounds in opposite directions.
	 */
	private final int handleSize = 5;
	private JPanel JPANEL_E;
	private JPanel JPANEL_N;
	private JPanel JPANEL_NE;
	private JPanel JPANEL_NW;
	private JPanel JPANEL_S;
	private JPanel JPANEL_SE;
	private JPanel JPANEL_SW;
	private JPanel JPANEL_W;
	private EmbeddedObject owner;
	/**
	 * Captured once in the constructor; delete removes the overlay from this container.
	 */
	private Container ownerParent;

	/**
	 * Pointer position inside the pressed handle, set on press and shared by every drag listener
	 * that moves a left or top edge.
	 */
	private int offsetX;
	private int offsetY;

	public ObjectResizer(EmbeddedObject owner) {
		setOpaque(false);
		this.owner = owner;
		JPANEL_N = new JPanel();
		JPANEL_S = new JPanel();
		JPANEL_W = new JPanel();
		JPANEL_E = new JPanel();
		JPANEL_SE = new JPanel();
		JPANEL_SW = new JPanel();
		JPANEL_NE = new JPanel();
		JPANEL_NW = new JPanel();

		setBorder(BorderFactory.createLineBorder(Color.BLACK));
		Color color = new Color(0x66, 0x99, 0xff);
		JPANEL_N.setBackground(color);
		JPANEL_S.setBackground(color);
		JPANEL_W.setBackground(color);
		JPANEL_E.setBackground(color);
		JPANEL_SE.setBackground(color);
		JPANEL_SW.setBackground(color);
		JPANEL_NE.setBackground(color);
		JPANEL_NW.setBackground(color);

		JPANEL_N.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
		JPANEL_S.setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
		JPANEL_W.setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
		JPANEL_E.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
		JPANEL_SE.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
		JPANEL_SW.setCursor(new Cursor(Cursor.SW_RESIZE_CURSOR));
		JPANEL_NE.setCursor(new Cursor(Cursor.NE_RESIZE_CURSOR));
		JPANEL_NW.setCursor(new Cursor(Cursor.NW_RESIZE_CURSOR));

		this.add(JPANEL_N);
		this.add(JPANEL_S);
		this.add(JPANEL_W);
		this.add(JPANEL_E);
		this.add(JPANEL_SE);
		this.add(JPANEL_SW);
		this.add(JPANEL_NE);
		this.add(JPANEL_NW);

		// With no layout manager, the handles sit only where the setBounds calls in locateRects
		// put them.
		setLayout(null);

		// Drops any listeners JPANEL_E already has before the resize listeners are attached.
		removeDefaultListeners(JPANEL_E);
		JPANEL_E.addMouseListener(resizerMouseListener);
		JPANEL_E.addMouseMotionListener(resize_E_MouseMotionListener);
		JPANEL_S.addMouseListener(resizerMouseListener);
		JPANEL_S.addMouseMotionListener(resize_S_MouseMotionListener);
		JPANEL_N.addMouseListener(resizerMouseListener);
		JPANEL_N.addMouseMotionListener(resize_N_MouseMotionListener);
		JPANEL_W.addMouseListener(resizerMouseListener);
		JPANEL_W.addMouseMotionListener(resize_W_MouseMotionListener);

		JPANEL_SE.addMouseListener(resizerMouseListener);
		JPANEL_SE.addMouseMotionListener(resize_SE_MouseMotionListener);
		JPANEL_SW.addMouseListener(resizerMouseListener);
		JPANEL_SW.addMouseMotionListener(resize_SW_MouseMotionListener);
		JPANEL_NE.addMouseListener(resizerMouseListener);
		JPANEL_NE.addMouseMotionListener(resize_NE_MouseMotionListener);
		JPANEL_NW.addMouseListener(resizerMouseListener);
		JPANEL_NW.addMouseMotionListener(resize_NW_MouseMotionListener);

		// The owner must already be inside a container here. Z-order 0 makes the overlay paint
		// above its siblings and receive the mouse events first.
		ownerParent = owner.getParent();
		ownerParent.add(this);
		ownerParent.setComponentZOrder(this, 0);

		follow(owner.getComponent());
	}

	private void removeDefaultListeners(JPanel panel) {

		MouseListener ml[] = panel.getListeners(MouseListener.class);
		for (int i = 0; i < ml.length; i++)
			panel.removeMouseListener(ml[i]);
		MouseMotionListener mml[] = panel.getListeners(MouseMotionListener.class);
		for (int i = 0; i < mml.length; i++)
			panel.removeMouseMotionListener(mml[i]);
	}

	/**
	 * Must run after every change to the overlay's bounds, because nothing else moves the handles.
	 * For w=105 and h=45: xPos=(105-5)/2=50 and yPos=20, so NE sits at x=100 and S at y=40.
	 */
	private void locateRects() {
		int w = getWidth(), h = getHeight();
		int xPos = (w - handleSize) / 2;
		int yPos = (h - handleSize) / 2;

		this.JPANEL_N.setBounds(xPos, 0, handleSize, handleSize); // center top
		this.JPANEL_NE.setBounds(w - handleSize, 0, handleSize, handleSize);
		this.JPANEL_NW.setBounds(0, 0, handleSize, handleSize);

		this.JPANEL_S.setBounds(xPos, h - handleSize, handleSize, handleSize); // center bottom
		this.JPANEL_SE.setBounds(w - handleSize, h - handleSize, handleSize, handleSize);
		this.JPANEL_SW.setBounds(0, h - handleSize, handleSize, handleSize);

		this.JPANEL_W.setBounds(0, yPos, handleSize, handleSize); // slap in the middle
		this.JPANEL_E.setBounds(w - handleSize, yPos, handleSize, handleSize); // slap in the middle
	}

	/**
	 * Removes the handles from last to first, then detaches the overlay and repaints the parent so
	 * the area it covered is redrawn.
	 */
	void delete() {
		for (int i = getComponentCount() - 1; i >= 0; --i) {
			remove(getComponent(i));
		}
		ownerParent.remove(this);

		ownerParent.repaint();
	}

	/**
	 * Grows the given component's bounds by handleSize on every side: bounds (20,30,100,40) become
	 * (15,25,110,50). Then the handles are placed.
	 */
	public void follow(Component owner) {
		Rectangle rect = owner.getBounds();
		setBounds(rect.x - handleSize, rect.y - handleSize, rect.width + handleSize + handleSize, rect.height + handleSize + handleSize);
		locateRects();
		setVisible(true);
	}

	// --------------------------------------------------------------------------------------
	// Mouse Handling
	// --------------------------------------------------------------------------------------

	private MouseListener resizerMouseListener = new MouseListener() {

		public void mouseClicked(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
			offsetX = e.getX();
			offsetY = e.getY();
		}

		// Undoes follow's margin: an overlay at (15,25,110,50) gives the owner (20,30,100,40).
		// validate makes the parent lay out again with the new size.
		public void mouseReleased(MouseEvent e) {
			Rectangle r = ObjectResizer.this.getBounds();
			owner.setBounds(r.x + handleSize, r.y + handleSize, r.width - handleSize - handleSize, r.height - handleSize - handleSize);
			owner.getGlassPane().setBounds(r.x + handleSize, r.y + handleSize, r.width - handleSize - handleSize, r.height - handleSize - handleSize);
			owner.getParent().validate();
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}
	};

	/**
	 * Event coordinates are relative to the E handle, which moves with the right edge. Adding
	 * e.getX() each event therefore grows the width by how far the pointer has moved past the
	 * handle's left edge, e.g. 3 px inside gives width+3.
	 */
	private MouseMotionListener resize_E_MouseMotionListener = new MouseMotionListener() {

		public void mouseDragged(MouseEvent e) {
			Rectangle r = ObjectResizer.this.getBounds();
			ObjectResizer.this.setBounds(r.x, r.y, r.width + e.getX(), r.height);
			locateRects();
		}

		public void mouseMoved(MouseEvent e) {
		}
	};
	/**
	 * The movement since the press is e.getX()-offsetX. x moves by it and width shrinks by it, so
	 * the right edge stays fixed: with offset 2 and event x 6, x+4 and width-4.
	 */
	private MouseMotionListener resize_W_MouseMotionListener = new MouseMotionListener() {
		public void mouseDragged(MouseEvent e) {
			Rectangle r = ObjectResizer.this.getBounds();
			int x = ObjectResizer.this.getX() + (e.getX() - offsetX);
			ObjectResizer.this.setBounds(x, r.y, r.width - (e.getX() - offsetX), r.height);
			locateRects();
		}

		public void mouseMoved(MouseEvent e) {
		}
	};
	/**
	 * Same as the E handle, but on height, using e.getY().
	 */
	private MouseMotionListener resize_S_MouseMotionListener = new MouseMotionListener() {

		public void mouseDragged(MouseEvent e) {
			Rectangle r = ObjectResizer.this.getBounds();
			ObjectResizer.this.setBounds(r.x, r.y, r.width, r.height + e.getY());
			locateRects();
		}

		public void mouseMoved(MouseEvent e) {
		}
	};

	/**
	 * Same as the W handle, but vertical: y moves by e.getY()-offsetY and height shrinks by that
	 * amount, so the bottom edge stays fixed.
	 */
	private MouseMotionListener resize_N_MouseMotionListener = new MouseMotionListener() {

		public void mouseDragged(MouseEvent e) {
			Rectangle r = ObjectResizer.this.getBounds();
			int y = ObjectResizer.this.getY() + (e.getY() - offsetY);
			ObjectResizer.this.setBounds(r.x, y, r.width, r.height - (e.getY() - offsetY));
			locateRects();
		}

		public void mouseMoved(MouseEvent e) {
		}
	};
	/**
	 * Top edge follows the N rule; width grows by e.getX() as with the E handle.
	 */
	private MouseMotionListener resize_NE_MouseMotionListener = new MouseMotionListener() {
		public void mouseDragged(MouseEvent e) {
			Rectangle r = ObjectResizer.this.getBounds();
			int y = ObjectResizer.this.getY() + (e.getY() - offsetY);
			ObjectResizer.this.setBounds(r.x, y, r.width + e.getX(), r.height - (e.getY() - offsetY));
			locateRects();
		}

		public void mouseMoved(MouseEvent e) {
		}
	};
	/**
	 * Applies the W rule to x and width and the N rule to y and height, so only the bottom-right
	 * corner stays fixed.
	 */
	private MouseMotionListener resize_NW_MouseMotionListener = new MouseMotionListener() {
		public void mouseDragged(MouseEvent e) {
			Rectangle r = ObjectResizer.this.getBounds();
			int x = ObjectResizer.this.getX() + (e.getX() - offsetX);
			int y = ObjectResizer.this.getY() + (e.getY() - offsetY);
			ObjectResizer.this.setBounds(x, y, r.width - (e.getX() - offsetX), r.height - (e.getY() - offsetY));
			locateRects();
		}

		public void mouseMoved(MouseEvent e) {
		}
	};

	/**
	 * Grows width and height by the pointer position inside the handle, keeping the top-left
	 * corner fixed.
	 */
	private MouseMotionListener resize_SE_MouseMotionListener = new MouseMotionListener() {

		public void mouseDragged(MouseEvent e) {
			Rectangle r = ObjectResizer.this.getBounds();
			ObjectResizer.this.setBounds(r.x, r.y, r.width + e.getX(), r.height + e.getY());
			locateRects();
		}

		public void mouseMoved(MouseEvent e) {
		}
	};
	
	/**
	 * x and width follow the W rule and height grows by e.getY() as with S; the top stays at r.y.
	 */
	private MouseMotionListener resize_SW_MouseMotionListener = new MouseMotionListener() {
		public void mouseDragged(MouseEvent e) {
			Rectangle r = ObjectResizer.this.getBounds();
			int x = ObjectResizer.this.getX() + (e.getX() - offsetX);
			int y = ObjectResizer.this.getY() + (e.getY() - offsetY);
			ObjectResizer.this.setBounds(x, r.y, r.width - (e.getX() - offsetX), r.height + e.getY());
			locateRects();
		}

		public void mouseMoved(MouseEvent e) {
		}
	};

}
