package com.lanvebex.catweb.dsarstartup.Java2;

import com.lanvebex.catweb.dsarstartup.BrowserStuff;
import com.lanvebex.catweb.dsarstartup.DSClassLoaderHelper;
import com.lanvebex.catweb.vmnative.dsar.ClassData;
import com.lanvebex.catweb.vmnative.dsar.IClassLoader;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

/**
 * Class to specific ClassLoader
 *
*/
public class Java2ClassLoader extends ClassLoader implements IClassLoader
{
	private DSClassLoaderHelper m_helper;
	private ClassLoader m_appletClassLoader;
	private Hashtable m_allClasses;
	
    /**
    *  Constructor
    */
    public Java2ClassLoader()
    {
			AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2ClassLoader.Java2ClassLoader() : Entering -->");

			m_allClasses = new Hashtable();
			
        	m_helper = new DSClassLoaderHelper(BrowserStuff.get());
									
			Class signedClass = m_helper.getClass();

			AppletTrace.printTrace(AppletTrace.BASIC_LEVEL, "Java2ClassLoader.Java2ClassLoader() : signedClass : "+signedClass.toString());			

			m_appletClassLoader = signedClass.getClassLoader();
			
			AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2ClassLoader.Java2ClassLoader() : Leaving <--");	
    }

    /**
     * Method to load class for input name
     *
     * @param name Class name 
     * @param resolve indicating class should be resolved or not
     * @return c loaded class
     * @exception ClassNotFoundException
     */	
	public synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2ClassLoader.loadClass: Entering -->");
				
		AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2ClassLoader.loadClass: loadClass ["+ name +"] "+resolve);

		Object o = m_allClasses.get(name);
		if (o != null) 
		{
			AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2ClassLoader.loadClass: "+name+" is found in hashtable.");
		    	  
			Class c = (Class)o;
			if (resolve)
			{
			   resolveClass(c);
			}
			  return c; 
		}
		else
		{
			Class c = null;
			try
			{              
	  		  c = super.findSystemClass(name);
			  AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2ClassLoader.loadClass: "+name+" in findSystemClass " + c);
		    }
		    catch (Exception e)
		    {
		    	AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2ClassLoader.loadClass: WARNING : "+e.getMessage());
		    	
			   ClassData d = m_helper.getClassData(name);
			   AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2ClassLoader.loadClass: ClassData d is "+(d==null?"":"NOT")+"NULL.");
			   
			   
			   if(d != null)
				{
					 AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2ClassLoader.loadClass: ClassData d.inStartupJar is: "+d.inStartupJar);
					 if(d.inStartupJar)
					{
					   	//Class shipped in the startup jar: delegate to the applet class loader
					   if(m_appletClassLoader!= null)
					    {
						    return m_appletClassLoader.loadClass(name);
					    }
					   AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2ClassLoader.loadClass: "+name+" not loaded in startup Jar ");
					}					
					else
					{
 					    c = defineClass(d.name, d.bytes, d.offset, d.length);
					    AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2ClassLoader.loadClass: "+name+" in defineClass " + c);
					}
				  }

				if (c!=null)
				{
					m_allClasses.put(name,c);
					AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2ClassLoader.loadClass: "+name+" put in all classes. " + c);
					if (resolve)
					{
						resolveClass(c);
					}
					return c;
				}
				else
				{
					AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2ClassLoader.loadClass: "+name+" Class not found!!!");
					throw new ClassNotFoundException(name + " is not found.");
				}
			}

			if (c != null)
			{
				AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2ClassLoader.loadClass: c is not null");
				return c;
			}
			return null;
		}		  
	   }
	
/**
 * Method to get a input stream for requested resource name
 *
 * @param name resource name
 * @return InputStream InputStream for requested resource name  
 */ 	
	public InputStream getResourceAsStream(String name)
	{
		return m_helper.getResourceAsStream(name);
	}
		
/**
 * Method to get URL for the requested resource name
 *
 * @param name resource name
 * @return resource URL
 */ 		
	public URL getResource(String name)
	{
		return m_helper.getResource(name);
	}

/**
 * Method to get a array of URLs pointing to code bases
 *
 * @return URL []
 */ 	
	public URL[] getCodeBases()
	{
		return m_helper.getCodeBases();
	}
}
