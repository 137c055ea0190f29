/*
 * Wraps one AWT component placed in the Coma editor so it can be selected, dragged, deleted and
 * saved to or loaded from XML. A property change listener records each changed bean property of
 * the component, and saveConfig writes those with the geometry and any Acop connection. The nested
 * ObjContentHandler reads the same tags back and applies them to the component. setEditMode must
 * run before activateEditMode, because activateEditMode adds listeners to the glass pane that
 * setEditMode creates. Selection asks the owner to deactivate editing before this object takes a
 * resizer and the keyboard focus.
 */
package coma;

import com.cosylab.util.CommonException;

import de.desy.acop.displayers.tools.AcopDisplayer;
import de.desy.acop.displayers.tools.MultipleAcopDisplayer;
import de.desy.acop.transport.AccessMode;
import de.desy.acop.transport.ConnectionParameters;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;

public class EmbeddedObject {
	
	private Coma owner;
	
	private Component c;
	
	private int cursorType;

	private ObjectResizer resizer;
	
	private boolean editingModeActive;
	
	private boolean draggingActive;

	private int offsetX;
	private int offsetY;
	
    private String name;
    
    /**
     * Holds the latest new value for each reported property name, so a repeated change overwrites
     * the earlier one; only these entries are saved.
     */
    private HashMap<String, Object> changedProperties;
    
		/**
		 * When true, the Delete key only beeps; the flag is also written as the object's
		 * persistent attribute.
		 */
		private boolean persistent;
    
    private EOpropertyChangeListener propChangeListener;
    
    private GlassPane glassPane;
    
    private KeyListener embeddedObjectKeyListener = new KeyListener() {

		public void keyTyped(KeyEvent evt) {
		}

		// This listener is added only in activateEditMode, so Delete acts only on the object
		// currently in edit mode.
		public void keyPressed(KeyEvent evt) {
			if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
				if (persistent) {
					Toolkit.getDefaultToolkit().beep();
					return;
				} else {
					delete();
				}
			}
		}

		public void keyReleased(KeyEvent evt) {
		}
    	
    };
    
    private MouseMotionListener embeddedObjectMouseMotionListener = new MouseMotionListener() {
		
		public void mouseMoved(MouseEvent e) {
			
		}
		
		// Event coordinates are relative to the glass pane, so the press offset is subtracted:
		// pane at (100,50), pressed at (10,5), dragged to (14,8) moves pane and component to
		// (104,53). The resizer exists here because this listener is added only after the resizer
		// is created.
		public void mouseDragged(MouseEvent e) {
			int x = glassPane.getX() + (e.getX() - offsetX);
			int y = glassPane.getY() + (e.getY() - offsetY);
			glassPane.setLocation(x, y);
			c.setLocation(x, y);
			resizer.follow(c);
		}
	};
	
	private MouseListener embeddedObjectMouseListener = new MouseListener() {
		
		// A repeated click is harmless because activateEditMode returns at once when already
		// active.
		public void mouseClicked(MouseEvent e) {
			activateEditMode();
		}
		
		// Stores the grab point inside the pane so mouseDragged moves the object by the pointer's
		// change, not to the pointer.
		public void mousePressed(MouseEvent e) {
			offsetX = e.getX();
			offsetY = e.getY(); 
		}
		
		public void mouseExited(MouseEvent e) {}
		
		public void mouseEntered(MouseEvent e) {}
		
		public void mouseReleased(MouseEvent e) {
			draggingActive = false;
			c.validate();
		}
	};
    
	/**
	 * The listener is registered at once, so every later property change of the component is
	 * recorded; glassPane stays null until setEditMode.
	 */
	public EmbeddedObject(Coma eom, Component c, String name) {
		owner = eom;
        this.c = c;
        resizer = null;
        setPersistent(false);
        setName(name);
        changedProperties = new HashMap<String, Object>();
        propChangeListener = new EOpropertyChangeListener();
        c.addPropertyChangeListener(propChangeListener);
    }
	
				
	public GlassPane getGlassPane() {
		return glassPane;
	}

	/**
	 * Removes the glass pane and the resizer before handing this object to the owner.
	 */
	private void delete( ) {
		glassPane.delete();
		resizer.delete();
		owner.delete(this);
	}
	
	private void propertyChanged(String propertyName, Object property) {
		changedProperties.put(propertyName, property);
	}
    
    /**
     * Only the click listener is added here, so dragging and Delete need a click first.
     */
    public void setEditMode() {
    	glassPane = new GlassPane(c);
    	glassPane.addMouseListener(embeddedObjectMouseListener);
    }
  
    /**
     * The owner is told to end editing before the flag is set; focus is requested so Delete key
     * events reach the key listener.
     */
    public void activateEditMode() {
    	if (editingModeActive) return;
    	
    	owner.deactivateEditingMode();
    	resizer = new ObjectResizer(this);
    	glassPane.addMouseMotionListener(embeddedObjectMouseMotionListener);
    	glassPane.addKeyListener(embeddedObjectKeyListener);
    	glassPane.requestFocus();

    	editingModeActive = true;
    }

    /**
     * Does nothing unless active; the click listener stays on the glass pane so the object can be
     * selected again.
     */
    public void deactivateEditMode() {
    	if (editingModeActive) {
    		resizer.delete();
       		glassPane.removeMouseMotionListener(embeddedObjectMouseMotionListener);
       		glassPane.removeKeyListener(embeddedObjectKeyListener);

       		editingModeActive = false;
    	}
    }
    
    /**
     * The null check covers objects for which setEditMode never ran.
     */
    public void exitEditMode() {
        deactivateEditMode();
        if (glassPane != null) glassPane.delete();
   }

	public String toString() {
		return c.toString();
	}
	
	public Rectangle getBounds() {
		return c.getBounds();
	}
	
	public Container getParent() {
		return c.getParent();
	}
	
	public Component getComponent() {
		return c;
	}
	
	public void setBounds(int x, int y, int width, int height) {
		c.setBounds(x, y, width, height);
	}

	/**
	 * Produces "remoteName,accessMode,accessRate,propertySize", the format setConnection parses; a
	 * multiple displayer reports only its first parameter set, and no parameters give an empty
	 * string.
	 */
	private String getConnection() {
		if (c instanceof AcopDisplayer) {
			ConnectionParameters cp = ((AcopDisplayer)c).getConnectionParameters();
			if (cp == null) {
				return "";
			} else return cp.getRemoteName() + "," + cp.getAccessMode() + "," + cp.getAccessRate() + "," + cp.getPropertySize();
		}
		if (c instanceof MultipleAcopDisplayer) {
			ConnectionParameters[] cp = ((MultipleAcopDisplayer)c).getConnectionParameters();
			if (cp == null) {
				return "";
			}
			if (cp.length == 0) {
				return "";
			}
			else return cp[0].getRemoteName() + "," + cp[0].getAccessMode() + "," + cp[0].getAccessRate() + "," + cp[0].getPropertySize();
		}
     return "";
     }

	/**
	 * Missing trailing fields keep their defaults: "NAME,READ" gives rate 1000 and size -1. An
	 * empty string changes nothing, and a non-numeric rate or size throws NumberFormatException
	 * from Integer.parseInt, which is not caught here.
	 */
	private void setConnection(String s) {
		if (c instanceof AcopDisplayer || c instanceof MultipleAcopDisplayer) {
			if (s.length() < 1) return;
			else {
				AccessMode access = AccessMode.READ;
				int rate = 1000;
				int dataSize = -1;
				String[] words = s.split(",");
				if (words.length > 1) {
					access = AccessMode.valueOf(words[1]);
				}
				if (words.length > 2) {
					rate = Integer.parseInt(words[2]);
				}
				if (words.length > 3) {
					dataSize = Integer.parseInt(words[3]);
				}
				try {
					if (c instanceof AcopDisplayer)
						((AcopDisplayer)c).setConnectionParameters(new ConnectionParameters(words[0], access, rate, dataSize));
					else if (c instanceof MultipleAcopDisplayer) {
						// A multiple displayer receives a one-element array, matching the single
						// entry getConnection writes.
						ConnectionParameters[] cp = new ConnectionParameters[]{new ConnectionParameters(words[0], access, rate, dataSize)};
						((MultipleAcopDisplayer)c).setConnectionParameters(cp);
					}
				} catch (PropertyVetoException ex) {
					ex.printStackTrace();
				} catch (CommonException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Opens two indent levels and closes both, so the writer's indentation is unchanged
	 * afterwards; every line ends with "\n\r".
	 */
	void saveConfig(IndentFileWriter fw) throws IOException {
		fw.indentInc();
		fw.write("<object class = \"" + c.getClass().getName() + "\"" + " name = " + "\"" + getName().trim() + "\"" + " persistent = \"" + persistent + "\">\n\r");
		fw.indentInc();
		fw.write("<x> " + c.getX() + "</x>\n\r");
		fw.write("<y> " + c.getY() + "</y>\n\r");
		fw.write("<width>" + c.getWidth() + "</width>\n\r");
		fw.write("<height>" + c.getHeight() + "</height>\n\r");
		
		// The connection tag is written only for displayer types, the only ones setConnection acts
		// on.
		if (c instanceof AcopDisplayer || c instanceof MultipleAcopDisplayer)
			fw.write("<connection>" + getConnection() + "</connection>\n\r");
		
		// Only properties changed since construction are written, each as its toString value with
		// the XML markup characters escaped. A property last set to null has no such value and is
		// left out.
		Iterator<String> it = changedProperties.keySet().iterator();
		 while (it.hasNext()) {
			   String propName = it.next();
			   Object prop = changedProperties.get(propName);
			   if (prop == null) continue;
			   System.out.println(propName + " type = " + prop.getClass());
			   // The type attribute holds Class.toString, such as "class java.lang.Boolean"; the
			   // loader takes its last space-separated word.
			   fw.write("<" + propName + " type = \"" + prop.getClass() + "\">" + prop.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + propName + ">\n\r"); 
		 }
		fw.indentDec();
		fw.write("</object>\n\r");
		fw.indentDec();
	}
	
	void loadConfig(XmlProcessor xp, String closingTag) {
		// Installs a new handler bound to this object, so the tags that follow are applied to this
		// component.
		xp.setContentHandler(new ObjContentHandler(xp, closingTag));
	}



	public String getName() {
		return name;
	}

	public void setPersistent( boolean b) {
		persistent = b;
	}

	public void setName( String string) {
		name = string;
	}

	class EOpropertyChangeListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			
			//
			// Eliminate standard property changes:
			// - connectionParameters
			// - ancestor
			// - dataSource
			//
			
			if (evt.getPropertyName().equalsIgnoreCase("connectionParameters")) return;
			if (evt.getPropertyName().equalsIgnoreCase("dataSource")) return;
			if (evt.getPropertyName().equalsIgnoreCase("ancestor")) return;
			
			System.out.println("Property: " + evt.getPropertyName());
			System.out.println("changed for object: " + evt.getSource().toString());
			System.out.println ("new value = " + evt.getNewValue());

			// A null new value is stored too; saveConfig skips it.
			propertyChanged(evt.getPropertyName(), evt.getNewValue());
		}
		
	}
		
	 class ObjContentHandler extends DefaultXmlHandler {
	     
		private String dataClass;    // value of the "type" attribute, e.g. class java.lang.Boolean

		ObjContentHandler(XmlProcessor xp, String closingTag) {
		    super(xp, closingTag);
		 }

	     public void startElement(String namespace,String localName, String qName, Attributes atts) {
	    	 
	    	 // Reset on each element, so tags without a type attribute, such as x or width, leave
	    	 // it empty and are not treated as properties.
	    	 dataClass = "";
	    	
	    	 for (int i = 0; i < atts.getLength(); i++) {
	    		 if (atts.getLocalName(i).equalsIgnoreCase("type")) dataClass = atts.getValue(i);
	    	 }
	    	 // Clears the text gathered so far, so the buffer holds only this element's text at
	    	 // its closing tag.
	    	 resetCharBuffer();
	     }
	     
	     public void closingElement(String namespace, String localName, String qName) {
	    	 // Each geometry tag sets one coordinate and keeps the other, so x, y, width and
	    	 // height may arrive in any order.
	    	 if (localName.equalsIgnoreCase("width")) {
	    		 int d = Integer.parseInt(getCharBuffer().trim());
	    		 c.setSize(d, c.getSize().height);
	    		 return;
	    	 }
	    	 if (localName.equalsIgnoreCase("height")) {
	    		 int d = Integer.parseInt(getCharBuffer().trim());
		    	 c.setSize(c.getSize().width, d);
		    	 return;
	    	 }
	    	 if (localName.equalsIgnoreCase("x")) {
	    		 int d = Integer.parseInt(getCharBuffer().trim());
		    	 c.setLocation(d, c.getLocation().y);
		    	 return;
	    	 }
	    	 if (localName.equalsIgnoreCase("y")) {
	    		 int d = Integer.parseInt(getCharBuffer().trim());
		    	 c.setLocation(c.getLocation().x, d);
		    	 return;
	    	 }
	    	 if (localName.equalsIgnoreCase("connection")) {
		    	 setConnection(getCharBuffer().trim());
		    	 return;
	    	 }
	    	 // An empty type splits into one word and is skipped; "class java.lang.Boolean" gives
	    	 // two words, so the property is set.
	    	 String[] words =  dataClass.split(" ");
	    	 System.out.println("trying to set property:" + localName);
	    	 if (words.length > 1) 
	    		 setProperty(c, localName, words[words.length - 1].trim(), getCharBuffer().trim());
	     }
	     
	     private void setProperty(Component c, String propertyName, String dataClass, String value) {
	    	 // Capitalises the first letter to form the setter name: "foreground" becomes
	    	 // "setForeground". The element text goes to MethodExecutor as a string together with
	    	 // a one-character string of char 255.
	    	 String methodName = "set" + String.valueOf(propertyName.charAt(0)).toUpperCase() + propertyName.substring(1);
	    	 	new MethodExecutor(c).executeMethod(methodName, value, String.valueOf((char)255));
	     }
	 }
}
