package binary.fsi;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/* Java ClassLoader which can load classes and resources from Jar files.
 *
 * <p>Don't forget to close the Jar file!!
 */
public class JarLoader extends ClassLoader 
{
    /**
     * classList caches the classes this loader defined, keyed by name. jarFiles is searched in the
     * order the jars were added.
     */
    private Hashtable classList;
    private Vector jarFiles;
	private ZipFile systemClassFile;

    /**
     * The jar is opened at once, so a missing file fails here with IOException.
     */
    public JarLoader(String jarName)  throws IOException
    {
        super();

        classList = new Hashtable();
        jarFiles = new Vector();
        addJarFile(jarName);
    }

	
	/**
	 * Adds the jar to the search list and loads the class named in its service_class.txt. Returns
	 * null if that class is not found.
	 */
	public Class loadService(File servicesDirectory, String serviceName) throws IOException{
		Class serviceClass;
		ZipFile serviceJar;
		serviceJar = addJarFile(servicesDirectory,serviceName);
		serviceClass = this.getServiceClass(serviceJar);
		return serviceClass;
	}
	/*
	 * Adds another Jar File, relative to the current directory
	 * @returns the opened Jar file
	 */
    public ZipFile addJarFile(String jarName) throws IOException
    {
		ZipFile addedJar;
		// The name is relative to the working directory.
		File jar = new File(("./" + jarName));
		addedJar = new ZipFile(jar.getCanonicalPath());
        jarFiles.addElement(addedJar);
		return addedJar;
    }

	private ZipFile addJarFile(File directory,String jarName) throws IOException
	{
		return addJarFile(new File(directory,jarName));
	}

	private ZipFile addJarFile(File jar) throws IOException
	{
        ZipFile addedJar;
		addedJar = new ZipFile(jar);
        jarFiles.addElement(addedJar);
		return addedJar;
    }

    /**
     * Resolves a class using the given name
     *
     * @param className Name of the class to be loaded
     * @param resolve should resolveClass be called on the class
     * @return The loaded class or null if the class can't be found.
     */
    public synchronized Class loadClass(String className, boolean resolve)
    {
        Class newClass = null;
        //try still load the class first in case someone else requested it
        newClass = (Class) classList.get(className);

            if (newClass == null)
                {
                    try 
					{
                        // Either failure from the system loader falls through to the jar search.
                        newClass = findSystemClass(className);
                    }
                    catch (ClassNotFoundException cnfe)
                    {
                        if (newClass == null)
                        {
                            try
							{
                                newClass = searchJarsForClass(className);
							}
							catch (IOException ioe) 
							{
								// A read error counts the same as not found.
								newClass = null;
							}
                        }
					} catch (NoClassDefFoundError ncdfe) {
						if (newClass == null)
                        {
                            try
							{
                                newClass = searchJarsForClass(className);
							}
							catch (IOException ioe) 
							{
								newClass = null;
							}
                        }
					}
            }

			//Only resolve the class if some one has asked us to.
            if (resolve && newClass != null) resolveClass(newClass); 

        return newClass;
    }
    
    /**
     * Searches the jar files for the given class was called by loadClass
     * when we can't find it anywhere else
     */
    private Class searchJarsForClass(String className) throws IOException
    {
		Class newClass = null;
        byte data[] = searchJarsForData(replaceDotsWithSlashes(className));

        if (data != null && data.length > 0) 
        {
            newClass = defineClass(className, data, 0, data.length);
            // Cached right after defining, so later requests return this class; defining the same
            // name twice in one loader throws LinkageError.
            classList.put(className, newClass);
        }

        return newClass;
    }

	private byte[]	searchJarsForData(String shortClassFilename) throws IOException
    {   
        byte data[] = null;
		ZipEntry thisEntryInJar;
		ZipFile potentialHomeForClass = null;
		Enumeration moreJarFiles;
        
		moreJarFiles = this.jarFiles.elements();

        thisEntryInJar = null;

        // The first jar with a matching entry wins, and the search stops there.
        while (moreJarFiles.hasMoreElements() && thisEntryInJar == null)
		{
            potentialHomeForClass = (ZipFile)moreJarFiles.nextElement();
            thisEntryInJar = potentialHomeForClass.getEntry(shortClassFilename);
        }

        // A directory entry counts as not found and yields null.
        if (thisEntryInJar != null && !thisEntryInJar.isDirectory()) 
        {
            data = loadClassData(potentialHomeForClass,thisEntryInJar);
        }

        return data;
    }

    private byte[] loadClassData(ZipFile theJar, ZipEntry classEntry) throws IOException 
    {
		// The buffer is sized from the recorded entry size. An unknown size of -1 makes the array
		// allocation throw.
		byte[] data = new byte[(int) classEntry.getSize()];
		InputStream entrySource;

        entrySource = theJar.getInputStream(classEntry);
		new DataInputStream(entrySource).readFully(data);
		entrySource.close();
		return data;
    }

	private Class getServiceClass(ZipFile jarFile) throws IOException 
    {
		ZipEntry classNameFile = null;
		Class theClass;
		byte[] data = null;

        classNameFile = jarFile.getEntry("service_class.txt");
		// A jar without service_class.txt fails here with NullPointerException. The whole file,
		// less surrounding white space such as a trailing newline, becomes the class name,
		// decoded with the platform charset.
		data = loadClassData(jarFile, classNameFile);
	    theClass = loadClass(new String(data).trim(),true);
		return theClass;
    }

    /**
     * Examples: "a.b.C" becomes "a/b/C.class", and "a.b.C.class" also becomes "a/b/C.class".
     */
    private String replaceDotsWithSlashes(String originalClassName)
    {
		String fileName;
        String afterTheDot = "";

        if (originalClassName.endsWith(".class"))
		{
            int dotPosition = originalClassName.lastIndexOf('.');
            afterTheDot = originalClassName.substring(dotPosition);
            fileName = originalClassName.substring(0, dotPosition);
            fileName = fileName.replace('.','/');
            fileName = fileName.concat(afterTheDot);
        } 
		else
        {
            fileName = originalClassName.replace('.','/');
            fileName = fileName.concat(".class");
        }

        return fileName;
    }
    
    /**
     * If any close throws, the remaining jars stay open and the list is not cleared.
     */
    public void closeJars()
    {
		Enumeration moreJarFiles;
		
		try
		{
			moreJarFiles = this.jarFiles.elements();
			while (moreJarFiles.hasMoreElements())
			{
				((ZipFile)moreJarFiles.nextElement()).close();
			}
			jarFiles.removeAllElements();
		} catch (IOException e) {}
	}

    /**
     * Loads an image obtained from a jar file
     * @param theImageFile filename of the image to be loaded note that this should be 
     * relative to the JAR file as per getResourceAsStream
     */
    public Image getImage(String theImageFile)
    {
        byte imageData[];
        Image newImage;

        newImage = null;
        try
        {
            imageData = searchJarsForData(theImageFile);

            if (imageData != null && imageData.length > 0)
            {
                Toolkit t = Toolkit.getDefaultToolkit();
                newImage = t.createImage(imageData);
            }
        }
        catch (IOException oops)
        {
            /* the image couldn't be read - a null image is returned */
            newImage = null;
        }

        return newImage;
    }

    /**
     * This only works with jar files! If you need to access a general file
     * use FileInputStream instead.
     */
    public InputStream getResourceAsStream(String resourceName)
    {
        InputStream resourceStream = null;
        ZipEntry resourceEntry = null;
		ZipFile potentialHomeForResource = null;
		Enumeration moreJarFiles;

        moreJarFiles = this.jarFiles.elements();

        while (moreJarFiles.hasMoreElements() && resourceEntry == null)
		{
            potentialHomeForResource = (ZipFile)moreJarFiles.nextElement();
			System.out.println("checking file " + potentialHomeForResource.getName());
            resourceEntry = potentialHomeForResource.getEntry(resourceName);
        }

        if (resourceEntry != null)
        {
            try
            {
                resourceStream = potentialHomeForResource.getInputStream(resourceEntry);
            } 
            catch (IOException oops) 
            {
                resourceStream = null;
            }
        }

        return resourceStream;
    }

	/**
	 * The URL is a jar URL that opens the entry inside its archive. For example, "/app/./x.jar"
	 * with "img/a.png" gives "jar:file:/app/x.jar!/img/a.png".
	 */
	public URL getResource(String resourceName){
		
		System.out.println("in getresource looking for: " + resourceName);
		ZipEntry resourceEntry = null;
		ZipFile potentialHomeForResource = null;
		URL urlOfResource = null;
		String pathToResource;
		Enumeration moreJarFiles;
		moreJarFiles = this.jarFiles.elements();

        while (moreJarFiles.hasMoreElements() && resourceEntry == null)
		{
            potentialHomeForResource = (ZipFile)moreJarFiles.nextElement();
			System.out.println("checking file " + potentialHomeForResource.getName());
            resourceEntry = potentialHomeForResource.getEntry(resourceName);
        }

        if (resourceEntry != null)
        {
            try
            {
				pathToResource = this.removeDotSlash(potentialHomeForResource.getName());
				System.out.println("Going to try to create the URL for: " + pathToResource + "/" + resourceEntry.getName());
                urlOfResource = new URL("jar","",("file:" + pathToResource + "!/" + resourceEntry.getName()));
            } 
            catch (MalformedURLException oops) 
            {
                urlOfResource = null;
				oops.printStackTrace();
            }
		}
        
        return urlOfResource;
				
	}
	
	
	/**
	 * Only the first "/./" is collapsed, for example "/app/./x.jar" becomes "/app/x.jar". A match
	 * at position 0 is left unchanged.
	 */
	private String removeDotSlash(String fileName) {
		int slashDotSlashPos = -1;
		String shortenedFileName = null;
		slashDotSlashPos = fileName.indexOf("/./");
		if (slashDotSlashPos > 0){
			shortenedFileName = fileName.substring(0,slashDotSlashPos) + fileName.substring(slashDotSlashPos + 2, fileName.length());
		} else {
			shortenedFileName = fileName;
		}
		return shortenedFileName;
	}

}
