/*
 * Lets a user rearrange, add and save the components of a JFrame's content pane while the program
 * runs. Each component is wrapped in an EmbeddedObject kept in one list, and a shared counter
 * makes names of the form object_N for new entries. Ctrl+click switches edit mode on or off, and
 * Alt+click in edit mode opens a popup for loading, saving and creating Acop components. Saving
 * writes the window size and each object's XML. Loading parses a file with EOMcontentHandler,
 * which reuses objects by name or creates them by class name, and a string dropped in edit mode
 * creates an object of that class at the drop point.
 */
package coma;

import de.desy.acop.displayers.AcopChart;
import de.desy.acop.displayers.AcopDialKnob;
import de.desy.acop.displayers.AcopGauger;
import de.desy.acop.displayers.AcopLabel;
import de.desy.acop.displayers.AcopNumberLabel;
import de.desy.acop.displayers.AcopSlider;
import de.desy.acop.displayers.AcopTable;
import de.desy.acop.displayers.AcopWheelswitch;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.LayoutManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class Coma {
	
	// counts every added object so that generated object names stay unique
	class ComaLinkedList extends LinkedList {
		@Override
		public boolean add(Object e) {
			// The caller builds the name argument before add runs, so a new object takes the
			// current value and the counter then moves past it: with the counter at 3 the object
			// is object_3 and the counter becomes 4.
			uniqueObjectNumber++;
			return super.add(e);
		}
	}
	
	/**
	 * Every managed EmbeddedObject, in the order they were added; that order is the order objects
	 * are written on save.
	 */
	private ComaLinkedList EmbeddedComponentList = new ComaLinkedList();	

	private JFrame parent;
	private Container pane;
	private boolean editingMode;
	private LayoutManager previousLayoutManager;
	/**
	 * File of the last load or save; while null, Save falls back to Save As.
	 */
	private File ConfigFile;
	private DropTarget dropTarget;
	private int uniqueObjectNumber = 0;
	/**
	 * Window title at construction, restored when the edit-mode suffix is removed.
	 */
	private String title;
	
	/*************** Popup menu, shown on Alt+click in editing mode ******************/
	private void showMenu(int x, int y){
	
		
		// A fresh popup is built on each call, but all items share the listener fields below; x
		// and y are relative to the content pane.
		JPopupMenu pm = new JPopupMenu();
		
		JMenuItem menuItem_load = new JMenuItem("Load...");
		JMenuItem menuItem_save = new JMenuItem("Save");
		JMenuItem menuItem_saveAs = new JMenuItem("Save As...");
		
		JMenuItem menuItem_newAcop = new JMenuItem("New Acop");
		JMenuItem menuItem_newAcopNumberLabel = new JMenuItem("New Number Label");
		JMenuItem menuItem_newAcopWheelSwitch = new JMenuItem("New Wheel Switch");
		JMenuItem menuItem_newAcopSlider = new JMenuItem("New Slider");
		JMenuItem menuItem_newAcopTable = new JMenuItem("New Table");
		JMenuItem menuItem_newAcopLabel = new JMenuItem("New Label");
		JMenuItem menuItem_newDialKnob = new JMenuItem("New Dial Knob");
		JMenuItem menuItem_newGauger = new JMenuItem("New Gauger");
		
		menuItem_load.addActionListener(menuItem_load_listener);
		menuItem_save.addActionListener(menuItem_save_listener);
		menuItem_saveAs.addActionListener(menuItem_saveAs_listener);
		menuItem_newAcop.addActionListener(menuItem_newAcop_listener);
		menuItem_newDialKnob.addActionListener(menuItem_newDialKnob_listener);
		menuItem_newGauger.addActionListener(menuItem_newGauger_listener);
		menuItem_newAcopNumberLabel.addActionListener(menuItem_newNumberLabel_listener);
		menuItem_newAcopWheelSwitch.addActionListener(menuItem_newWheelSwitch_listener);
		menuItem_newAcopSlider.addActionListener(menuItem_newSlider_listener);
		menuItem_newAcopTable.addActionListener(menuItem_newTable_listener);
		menuItem_newAcopLabel.addActionListener(menuItem_newLabel_listener);

		
		pm.add(menuItem_load);
		pm.add(menuItem_save);
		pm.add(menuItem_saveAs);
		pm.addSeparator();
		pm.add(menuItem_newAcop);
		pm.add(menuItem_newGauger);
		pm.add(menuItem_newDialKnob);
		pm.add(menuItem_newAcopNumberLabel);
		pm.add(menuItem_newAcopWheelSwitch);
		pm.add(menuItem_newAcopSlider);
		pm.add(menuItem_newAcopTable);
		pm.add(menuItem_newAcopLabel);
		pm.show(pane, x, y);
	}
	
	private MouseListener containerMouseListener = new MouseListener(){

		@Override
		public void mouseClicked(MouseEvent e) {
			// Both checks run on the same click, so a Ctrl+Alt click outside edit mode first turns
			// edit mode on and then opens the menu at once.
			if ( e.isControlDown()){
				switchMode();
			}

			
			if ( editingMode && e.isAltDown()){
				showMenu(e.getX(), e.getY());
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
			
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			
		}
	};

	public Coma(JFrame parent){		
		// The drop target covers the whole frame, and its listener rejects drags unless edit mode
		// is on.
		dropTarget = new DropTarget(parent, new EmbeddedObjectDropListener());
		
		this.parent = parent;
		this.title = parent.getTitle();
		
		pane = parent.getContentPane();
		editingMode = false;
		previousLayoutManager = pane.getLayout();
		ConfigFile = null;
		
		// Components already on the pane are wrapped and marked persistent, so a later load
		// updates them and does not create copies.
		loadEmbeddedComponentsList();
		pane.addMouseListener(containerMouseListener);
	}
	
	
	
	public void switchMode(){
		
		ListIterator it = EmbeddedComponentList.listIterator();
		if ( editingMode )
			exitEditingMode();
		else{
			System.out.println("---entering edit mode---");	
			// A null layout keeps each component at the absolute bounds set while editing instead
			// of letting a layout manager move it.
			pane.setLayout(null);

			while (it.hasNext())
				((EmbeddedObject)it.next()).setEditMode();
			
			pane.setCursor(new Cursor(Cursor.HAND_CURSOR));
			editingMode = true;
			
			parent.setTitle(title + " [ edit mode ] ");
			
		}
	}
	
	void loadEmbeddedComponentsList(){
		EmbeddedObject eo;
		
		// With the counter at zero, n startup components get object_0 to object_(n-1), and the
		// counter ends at n.
		uniqueObjectNumber = 0;
		
		for ( int i =0; i < pane.getComponentCount(); i++){
			EmbeddedComponentList.add( eo = new EmbeddedObject(this, pane.getComponent(i), "object_" + Integer.toString(uniqueObjectNumber)));
			eo.setPersistent(true);
		}
	}
	
	/**
	 * Linear search by name that returns the first match, or null when no object has that name.
	 */
	EmbeddedObject findEmbeddedObject(String name){
		ListIterator it = EmbeddedComponentList.listIterator();
		
		while(it.hasNext()){
			EmbeddedObject eo = (EmbeddedObject)it.next();
			if( eo.getName().equals(name))
				return eo;
		}			
		return null;
	}
	
	/**
	 * Only tells each object to leave its active state; the editingMode flag, cursor and title
	 * stay as they are, so one object can then be activated on its own.
	 */
	public void deactivateEditingMode(){	
		ListIterator it = EmbeddedComponentList.listIterator();
		while (it.hasNext())
			((EmbeddedObject)it.next()).deactivateEditMode();
	}
	
	/**
	 * Also called after every load, whatever the current mode, so a loaded layout always ends in
	 * normal mode.
	 */
	public void exitEditingMode(){	
		System.out.println("---exiting edit mode---");	
		ListIterator it = EmbeddedComponentList.listIterator();
		while (it.hasNext())
			((EmbeddedObject)it.next()).exitEditMode();
			
		pane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				
		parent.setTitle(title);
		editingMode = false;
	}
	
	
	
	
	/************ menu listeners *****************************************/
	private ActionListener menuItem_load_listener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			loadConfig();
		}
	};
	
	private ActionListener menuItem_save_listener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			saveConfig();
		}
	};
	
	private ActionListener menuItem_saveAs_listener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			saveConfigAs();
		}
	};
	
	private ActionListener menuItem_newAcop_listener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			addNewAcopComponent(new AcopChart());
		}
	};
	
	private ActionListener menuItem_newGauger_listener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			addNewAcopComponent(new AcopGauger());
		}
	};
	
	private ActionListener menuItem_newDialKnob_listener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			addNewAcopComponent(new AcopDialKnob());
		}
	};

	private ActionListener menuItem_newNumberLabel_listener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			addNewAcopComponent(new AcopNumberLabel());
		}
	};
	
	private ActionListener menuItem_newLabel_listener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			addNewAcopComponent(new AcopLabel());
		}
	};
	
	private ActionListener menuItem_newSlider_listener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			addNewAcopComponent(new AcopSlider());
		}
	};
	
	private ActionListener menuItem_newTable_listener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			addNewAcopComponent(new AcopTable());
		}
	};
	
	private ActionListener menuItem_newWheelSwitch_listener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			addNewAcopComponent(new AcopWheelswitch());
		}
	};
	
	private void saveConfig() {
		
		// With no file chosen yet, Save behaves like Save As; write errors are only printed.
		if ( ConfigFile == null ){saveConfigAs();}
		else{
			try {
				writeConfigFile();
				} 
			catch (IOException ex) { ex.printStackTrace();}
		}
	}

	private void addNewAcopComponent(Component c){
			
		// JFrame.add forwards to the content pane, so the component lands on pane as well.
		parent.add(c);
		c.setBounds(10, 10, 150, 150);
		// The first bounds give it a size before its preferred size is read; the second shrinks it
		// to that preferred size at the top-left corner.
		c.setBounds(10, 10, c.getPreferredSize().width, c.getPreferredSize().height);
		parent.validate();
		
		// Z-order 0 draws the new component above all the others.
		pane.setComponentZOrder(c, 0);
		EmbeddedObject eo;
		
		// A loaded object may already hold the counter's name, so names in use are passed over.
		while ( findEmbeddedObject("object_" + Integer.toString(uniqueObjectNumber)) != null ) uniqueObjectNumber++;
		EmbeddedComponentList.add( eo = new EmbeddedObject(this, c, "object_" + Integer.toString(uniqueObjectNumber)));
		
		// Every other object leaves its active state first, so only the new one is left ready for
		// editing.
		deactivateEditingMode();
		eo.setEditMode();
	}
	
	/**
	 * Builds a component from a class name through ObjectCreator and puts it on top of the pane
	 * with no bounds; null means the class could not be created and nothing changes.
	 */
	public EmbeddedObject createObject(String objClassName, String idName){
			
		Component c = (Component) new ObjectCreator(pane).create(objClassName);

		if ( c == null ) return null;
		
		pane.add(c);
		pane.setComponentZOrder(c, 0);
		
		EmbeddedObject eo;
		EmbeddedComponentList.add( eo = new EmbeddedObject(this, c, idName));
		return eo;
	}
	
	private void saveConfigAs() {
		JFileChooser fc = new JFileChooser();
		fc.showSaveDialog(pane);
		// Cancelling leaves no selected file, so ConfigFile becomes null and nothing is written; a
		// later Save asks again.
		ConfigFile = fc.getSelectedFile();
		if ( ConfigFile == null ){return;}
		
		try {
			writeConfigFile();} 
		catch (IOException ex) {ex.printStackTrace();}
	}

	private void writeConfigFile() throws IOException{
		ListIterator it = EmbeddedComponentList.listIterator();
		IndentFileWriter fw = new IndentFileWriter(ConfigFile);
		
		// Each line ends in "\n\r"; the elements inside config are written one indent level
		// deeper.
		fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\r");
		fw.write("<config>\n\r");
		fw.indentInc();
		
		fw.write("<width> " + parent.getWidth() + "</width>\n\r");
		fw.write("<height> " + parent.getHeight() + "</height>\n\r");
		fw.write("<components>\n\r");
		
		// Each object writes its own element inside components.
		while (it.hasNext())
			((EmbeddedObject)it.next()).saveConfig(fw);

	
		fw.write("</components>\n\r");
		
		fw.indentDec();
		fw.write("</config>\n\r");
		
		fw.close();		
	}

	public void loadConfig(){
		JFileChooser fc = new JFileChooser();
		fc.showOpenDialog(pane);
		// A cancelled dialog passes null, which readConfigFile treats as no file.
		readConfigFile(fc.getSelectedFile());	
	}
	
	public void loadConfig(String configFilePath){
		try{
			// A null path makes new File throw, and the error is reported here.
			readConfigFile(new File(configFilePath));
		
		}catch(Exception e){
			System.out.println("Error, wrong config file name.");
		}
	}
	
	private void readConfigFile(File cf){
		
		// The file is kept before parsing, so a later Save writes back to the loaded file even if
		// parsing failed.
		ConfigFile = cf;
		if ( ConfigFile == null ){return;}
		
		try {
		// A stream, not a reader, so that the parser decodes the file in the encoding it declares.
		XmlProcessor xmlP = new XmlProcessor(new InputSource(new FileInputStream(ConfigFile)));
		xmlP.setContentHandler(new EOMcontentHandler(this, xmlP, "config"));
		xmlP.parse();
		parent.validate();
		
		}catch(Exception e) {e.printStackTrace();}
		
		// Runs even after a parse error, so objects loaded before the error stay shown in normal
		// mode.
		exitEditingMode();
		
		parent.repaint();
	}
	
	/**
	 * Top-level handler for a config file; the DefaultXmlHandler constructor is given "config" as
	 * the tag that ends its scope.
	 */
	private class EOMcontentHandler extends DefaultXmlHandler {
		XmlProcessor xp;
		Coma owner;
		
		EOMcontentHandler(Coma owner, XmlProcessor xp, String closingTag){
			super(xp, closingTag);
			this.xp = xp;
			this.owner = owner;
		}
		
		public void startElement(String namespace, String localName, String qName, Attributes atts){							
			// Clears collected text at every opening tag, so width and height read only their own
			// text.
			resetCharBuffer();
			if ( localName.equalsIgnoreCase("object")){
				
				boolean persistent = false;
				String className = "";
				String objectName = "";
				EmbeddedObject obj;
				
				/*** parsing of the object's attributes ***/
				for ( int i = 0; i < atts.getLength(); i++){
					if ( atts.getLocalName(i).equalsIgnoreCase("class"))
						className = atts.getValue(i);
					
					else if ( atts.getLocalName(i).equalsIgnoreCase("name"))
						objectName = atts.getValue(i);
					
					else if ( atts.getLocalName(i).equalsIgnoreCase("persistent"))
						persistent = Boolean.parseBoolean(atts.getValue(i));
				}
				
				// An entry with no class or no name cannot be matched or created, so it is skipped
				// whole.
				if ( className.equals("") || objectName.equals("")) { skipObject(); return; }
				
				// A name that is already known reuses that object whatever its persistent flag
				// says.
				if ( (obj = findEmbeddedObject(objectName)) == null ){
					// A persistent entry stands for a component that existed at startup, so it is
					// never created from the file.
					if ( persistent ) {
						System.out.println("-- Persistent object not found! Object name: " + objectName);
						skipObject();
						return;
					}
					else {	
						if  ( (obj = createObject(className)) == null ){
							System.out.println("-- Error: can't create object: " + objectName + " of class: " + className);
							skipObject();
							return;
						}
						// The object is created with an empty name and then given the saved one,
						// which keeps saved names across a save and load.
						obj.setName(objectName);
					}
				}
				
				// Class.toString gives text such as "class de.desy.acop.displayers.AcopLabel", and
				// the second word is the full class name compared here; a mismatch only warns and
				// loading goes on.
				if ( !obj.getComponent().getClass().toString().split(" ")[1].equals(className) )
					System.out.println("- Warning: object: " + objectName + " is instanceOf(" + obj.getComponent().getClass().toString() + ", expected: " + className);	
				
				try{
					// The object reads its own settings from the processor up to its "object" tag;
					// a failure is printed and the rest of the file is still read.
					obj.loadConfig(xp, "object");
				}catch(Exception e){
					System.out.println("-- Error: loadConfig failed for object: " + objectName + ", class = " + className);	
					e.printStackTrace();
				}
				return;
			}
		}
		
		// The elements of a skipped entry go to a handler that ignores them until its </object>,
		// so that the entry's width and height are not taken for the window's.
		private void skipObject(){
			xp.setContentHandler(new DefaultXmlHandler(xp, "object"));
		}
		
		private EmbeddedObject createObject(String className){
			return owner.createObject(className, "");
		}
		
		/**
		 * Text such as " 800" in a width element is trimmed and parsed to 800, which becomes the
		 * width while the current height is kept; height works the same way.
		 */
		public void closingElement(String namespace, String localName, String qName) {
				
			if ( localName.equalsIgnoreCase("width")){
				int h = (int)parent.getSize().getHeight();
				parent.setSize(Integer.parseInt(getCharBuffer().trim()), h);
			}
			
			if ( localName.equalsIgnoreCase("height")){
				int w = (int)parent.getSize().getWidth();
				parent.setSize(w, Integer.parseInt(getCharBuffer().trim()));
			}
		}
	}
	
	/**
	 * Drops the object from the list and its component from the pane; the counter is not lowered.
	 */
	void delete(EmbeddedObject embeddedObject){
		EmbeddedComponentList.remove(embeddedObject);
		pane.remove(embeddedObject.getComponent());
	}
	
	private class EmbeddedObjectDropListener implements DropTargetListener{
			
		private boolean isDragAcceptable(DropTargetDragEvent e){
			return editingMode;
		}
		private boolean isDropAcceptable(DropTargetDropEvent e){
			return editingMode;
		}
	
		public void dragEnter(DropTargetDragEvent dtde) {
			if ( ! isDragAcceptable(dtde))
				dtde.rejectDrag();			
		}

		public void dragOver(DropTargetDragEvent dtde) {
			
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
			
		}

		public void dragExit(DropTargetEvent dte) {
			
		}

		public void drop(DropTargetDropEvent dtde) {
			if ( ! isDropAcceptable(dtde)){
				dtde.rejectDrop();
				return;
			}
			
			// The drop is accepted as a copy before the transferable is read.
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
			
			Transferable transferable = dtde.getTransferable();
			DataFlavor[] flavors = transferable.getTransferDataFlavors();
			
			// Only the plain-string flavor is used, and its text is taken as the class name to
			// create.
			for ( int i=0; i < flavors.length; i++)
				if ( flavors[i].equals(DataFlavor.stringFlavor) ) {
					try {
						String s = ((String)transferable.getTransferData(flavors[i])).trim();
						System.out.println(s);
						// The name uses the counter before the add, matching the other creation
						// paths, and passes over names in use.
						while ( findEmbeddedObject("object_" + Integer.toString(uniqueObjectNumber)) != null ) uniqueObjectNumber++;
						EmbeddedObject eo = createObject(s, "object_" + Integer.toString(uniqueObjectNumber));
						if ( eo == null ) continue;
						// A new object is placed at the drop point with a fixed size of 150 by
						// 150.
						eo.setBounds(dtde.getLocation().x, dtde.getLocation().y, 150, 150);
						eo.getComponent().getParent().validate();
						eo.setEditMode();
						eo.activateEditMode();
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (UnsupportedFlavorException ex) {
						ex.printStackTrace();
					}
				}
			// The drop is reported complete even when no object could be created.
			dtde.dropComplete(true);
		}
	}

}
