package coma;

import java.awt.Container;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * Instantiates components by class name through their no-argument constructor and returns null on
 * any failure.
 */
public class ObjectCreator {

	FileClassLoader classLoader;
	Object[] args = new Object[0];
	
	
	ObjectCreator(Container parent) {
		// With an empty root, class file paths are resolved against the system-dependent default
		// directory that java.io.File uses for an empty parent.
		classLoader = new FileClassLoader("");
	}
					
	public Object create(String objClassName) {
		Object o = null;
		Class c = null;

		try {
			c = classLoader.loadClass(objClassName);
		} catch (ClassNotFoundException e) {
			System.out.println("LoadableObject:create:" + e);
		}
		
		if (c == null) return null;
		
		Class[] cl = new Class[0];
		Constructor constr;
		try {
			// An empty parameter list selects the no-argument constructor. Any reflection failure
			// is printed and null is returned.
			constr = c.getDeclaredConstructor(cl);
			o = constr.newInstance(args);
		} catch (Exception e) {
			System.out.println("object \"" + objClassName + "\" creation exception:  " + e);
		}
		return o;
	}


	class FileClassLoader extends ClassLoader {

	    /**
	     * The root of the classes we load.
	     */
	    String classDir;

	    /**
	     * Constructs a new FileClassLoader which will try to load
	     * classes compiled under the given root directory.
	     */
	     public FileClassLoader(String classDir) {
	        super();
	        if (classDir != null)
	            this.classDir = classDir;
	        else
	            throw new IllegalArgumentException("Null root directory");
	    }


	    public synchronized Class loadClass(String name, boolean resolve)
	        throws ClassNotFoundException
	    {
	    	System.out.println("loadClass(): trying to find as loaded class: " + name);
	    	
	        // Lookup order: classes this loader already defined, then the system class loader,
	        // then a class file under classDir.
	        Class c = findLoadedClass(name);
	        if (c == null) {
	            try {
	                c = findSystemClass(name);
	            } catch (Exception e) {
	            	System.out.println("loadClass:" + e);
	            }
	        }
	        if (c == null) {
	        	System.out.println("class: " + name + " not loaded yet. Trying to load...");
	            try {
	                byte data[] = loadClassData(name);
	                c = defineClass(name, data, 0, data.length);
	            } catch (IOException e) {
	            	System.out.println("loadClass:" + e);
	            }
	            // A missing or unreadable class file ends up here as ClassNotFoundException.
	            if (c == null) 
	                throw new ClassNotFoundException(name);
	        }
	        
	        if (resolve)
	            resolveClass(c);

	        return c;
	    }



	    /**
	     * Loads the bytes that make up a class.
	     * The name is a fully qualified class name that can be used
	     * by defineClass to create a class.
	     * This method assumes that your classes are named
	     * following the Java naming convention eg class name FooBar will be
	     * in a file called FooBar.class:
	     *
	     * @param className  the fully qualified name of the class to load.
	     * @return      the bytes of the class file that define the class.
	     */
	    private byte[] loadClassData(String className)
	        throws IOException
	    {
	       String filename = className.replace('.', File.separatorChar) + ".class";
	       File f = new File(classDir, filename);
	       // The whole file is read in one call into a buffer sized from the file length.
	       int size = (int) f.length();
	       byte buff[] = new byte[size];
	       FileInputStream fis = new FileInputStream(f);
	       DataInputStream dis = new DataInputStream(fis);
	       try {
	           dis.readFully(buff);
	       } finally {
	           dis.close();
	       }
	       
	       return buff;
	    }
	
    }  // class FileClassLoader



}
