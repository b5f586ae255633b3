package com.lanvebex.catweb.dsarstartup.Java2;

import com.lanvebex.catweb.dsarstartup.BrowserStuff;
import com.lanvebex.catweb.dsarstartup.CacheRequest;
import com.lanvebex.catweb.vmnative.jni.Divers;
import com.lanvebex.portallauncher.webstarter.util.Services;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * Class with methods relative to java 2 status
 *
*/
public class Java2BrowserStuff extends BrowserStuff
{

	private String m_fileSeparator;
	private static String cs_downloadDest = null;
	private String m_downloadSource;
	private Properties m_downloadProps;
	private URL m_codebase;
	private static String m_codebaseStr = null; //applet codebase
	
	
	/**
	 * Constructor
	 */
	public Java2BrowserStuff()
	{
		AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2BrowserStuff.Java2BrowserStuff():Constructor-->");
			
		try
		{
		  m_fileSeparator = System.getProperty("file.separator");
		}
		catch (Exception e)
		{
		  AppletTrace.printTrace(AppletTrace.BASIC_LEVEL,"Java2BrowserStuff.Java2BrowserStuff(): ERROR: "+e.getMessage());
		  AppletTrace.printStack(e);
		}

		AppletTrace.printTrace(AppletTrace.BASIC_LEVEL, "Java2BrowserStuff.Java2BrowserStuff():Constructor<--");
	}

	/**
	 *  Gets the enviroment variable named in the parameter name
	 *
	 * @param name the name of the enviroment variable to be obtained
	 * @return a string containing the value of the enviroment variable named in <code>name</code>
	 * 
	 */
	public String getenv(String name) 
	{
		return (Divers.getenv(name));
	}

	/**
	 *  Creates a new <CODE>com.lanvebex.catweb.dsarstartup.Java2.Java2CacheRequest</CODE> object
	 *
	 *  @return A Java2 Cache Request object
	 *
	 */
	public CacheRequest newCacheRequest()
	{
		return new Java2CacheRequest(this);
	}

	/**
	 * Creates a new <CODE>com.lanvebex.catweb.dsarstartup.Java2.Java2ClassLoader</CODE> object
	 *
	 * @return Classloader
	 */
	public ClassLoader newClassLoader()
	{
		return new Java2ClassLoader();
	}

	/**
	 *  Method always return true 
	 *  
	 *
	 */
	public boolean verifyCertificate()
	{
		return true;
	}
	
	/**
	 *  Method to clean up, does nothing
	 *  
	 *
	 */
	public void uninstall()
	{

	}
	
	/**
	 * Method to load and init DSAR class with DSO name in parameter
	 *
	 * @param dsar_packages name of DSO
	 */
	public synchronized void loadDSAR(String dsar_packages)
	{
		super.loadDSAR(dsar_packages);
	}
	
	/**
	 * Method to load all binary library (i.e., dll, so etc) in cache folder
	 *
	 * @param none
	 */
	public void loadLibrary()
	{
        try
        {

       	 AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2BrowserStuff.loadLibrary : Entering -->");        	 
         int nbBins = Integer.parseInt(m_downloadProps.getProperty("binaries_"+ SecurityCalls.getInstance().getDSOs()));
         
         for(int i = 1; i <= nbBins; i++)
         {
        	 String lib = m_downloadProps.getProperty("bin_"+ SecurityCalls.getInstance().getDSOs()+"."+i+".dest");
	         String libToLoad = getDownloadDestLocation()+lib;

	         AppletTrace.printTrace(AppletTrace.BASIC_LEVEL, "Java2BrowserStuff.loadLibrary : Library to load : "+i+" : "+libToLoad);
	         
	         File libfile = new File(libToLoad);
		    	if(libfile.exists())           	 
				 {
		    		 AppletTrace.printTrace(AppletTrace.BASIC_LEVEL, "Java2BrowserStuff.loadLibrary : "+"\'"+lib+"\'"+" EXISTS.");
		    		 // make the library executable before loading it
					 Services.makeExecutable(libfile, true);
	        		 System.load(libToLoad);		    		
				 }
		    	 else
					 {
		    		 AppletTrace.printTrace(AppletTrace.BASIC_LEVEL, "Java2BrowserStuff.loadLibrary : "+"\'"+lib+"\'"+" IS DELETED!!!");
		    		 
		    		 downloadFile("bin_"+ SecurityCalls.getInstance().getDSOs(), m_downloadSource, cs_downloadDest, i, m_downloadProps);
		    		 Services.makeExecutable(libfile, true);
		        	 System.load(libToLoad);
					 }


	          AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2BrowserStuff.loadLibrary : Leaving <--");	 
           }                    	                        
        }
        catch (java.lang.UnsatisfiedLinkError ue)
        {
			AppletTrace.printTrace(AppletTrace.BASIC_LEVEL,"ERROR: Java2BrowserStuff.loadLibrary : UnsatisfiedLinkError : "+ue.getMessage());
			AppletTrace.printStack(ue);
        }
		catch (Exception e)
		{
			AppletTrace.printTrace(AppletTrace.BASIC_LEVEL,"ERROR: Java2BrowserStuff.loadLibrary : "+e.getMessage());
			AppletTrace.printStack(e);
		}
        
        AppletTrace.printTrace(AppletTrace.BASIC_LEVEL, "Java2BrowserStuff.loadLibrary : Leaving <--");

	}
	
	 /**
	 *  Method to download all DLL/SO from a web server pointed by codebase
	 *
	 * @param none
	 * @return true if download is successful, false otherwise
	 */                       
	 protected boolean DownloadStuff()
	{
		try
       {
 		 AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2BrowserStuff.DownloadStuff(): Entering -->");
 		 
        m_codebase = getCodeBase();
         m_codebaseStr = m_codebase.toString();


//         Url to point the properties file containing the download location for all binaries
         String downloadPropFile = m_codebase.toString()+"../plugin/download_J2.properties";
         
 //        Properties containing the path of all binaries
         m_downloadProps = getProperties(downloadPropFile);
         
         m_downloadSource = m_codebaseStr + "../webstarter/" + SecurityCalls.getInstance().getDSOs() + "/";         
		  AppletTrace.printTrace(AppletTrace.BASIC_LEVEL, "Java2BrowserStuff.DownloadStuff(): m_downloadSource = "+m_downloadSource);
         
		   String userhome = System.getProperty("user.home");
		   String downloaddir =  m_downloadProps.getProperty("destdir"); 
                      
//		   Getting location of version binary from native.properties file in codebase server 
	       String versionPropsFile = m_codebaseStr+"/native.properties";
	       Properties versionProps = getProperties(versionPropsFile);
		   String version = versionProps.getProperty("vmnative");          
                      
		   // default destination is .PortalStuff 
		   if(downloaddir.equals(""))
		   {
		    	downloaddir = ".PortalStuff";
		   }
		   
		   // Version folder in .PortalStuff
		   cs_downloadDest = userhome+m_fileSeparator+downloaddir+m_fileSeparator+version+m_fileSeparator+SecurityCalls.getInstance().getDSOs()+m_fileSeparator;
		   AppletTrace.printTrace(AppletTrace.BASIC_LEVEL, "Java2BrowserStuff.DownloadStuff(): cs_downloadDest = "+cs_downloadDest);
                      
           File downloadLocation = new File(cs_downloadDest);	        
           boolean isCreated = downloadLocation.mkdirs();
                        	                        
           
           if(isCreated == false)
           {
        	   AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "WARNING: Java2BrowserStuff.DownloadStuff(): " + cs_downloadDest + " is already created.");
        	   return isCreated;
           }
           else
           {
        	   	AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2BrowserStuff.DownloadStuff(): codebase is "+(m_codebase!=null?"not":"")+" null!!!");
                int nbBins = Integer.parseInt(m_downloadProps.getProperty("binaries_"+ SecurityCalls.getInstance().getDSOs()));
                for(int i = 1; i <= nbBins; i++)
                {
                	downloadFile("bin_"+SecurityCalls.getInstance().getDSOs(), m_downloadSource, cs_downloadDest, i, m_downloadProps);
                }
                 

           }

           AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2BrowserStuff.DownloadStuff(): Leaving <--");
           	return true;
       }            
 
       catch(Exception e)
       {
          AppletTrace.printTrace(AppletTrace.BASIC_LEVEL,"ERROR: Java2BrowserStuff.DownloadStuff(): " +e.getMessage());
          AppletTrace.printStack(e);
       }

	return false;

	}
	
	
	 /**
	 *  Method to read a properties file from a URL
	 *
	 * @param propFile URL of the properties file
	 * @return Properties, or null on error
	 */ 
	private Properties getProperties(String propFile)
	{
		try
	    {
	    	AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2BrowserStuff.getDownloadProperties(): Entering -->");

	    	URL downloadURL = new URL(propFile);
	    	InputStream is = downloadURL.openStream();
	    	Properties downloadProps = new Properties();
	    	downloadProps.load(is);
	    	is.close();
	    	
	    	AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2BrowserStuff.getDownloadProperties(): Leaving <--");
	    	
	    	return downloadProps;
	    }
	    
	    catch (java.net.MalformedURLException ue)
        {
			AppletTrace.printTrace(AppletTrace.BASIC_LEVEL,"ERROR: Java2BrowserStuff.getDownloadProperties(): MalformedURLException : "+ue.getMessage());
			AppletTrace.printStack(ue);
        }
        catch (Exception e)
        {
        	AppletTrace.printTrace(AppletTrace.BASIC_LEVEL,"ERROR: Java2BrowserStuff.getDownloadProperties(): " +e.getMessage());
			AppletTrace.printStack(e);
        }
        return null;
	}
	
	 /**
	 *  Method to download one file described in the download properties
	 *
	 * @param filetype property key prefix of the file
	 * @param sourcedir source URL directory
	 * @param destdir destination directory
	 * @param i index of the file
	 * @param m_downloadProps download properties
	 * @return true if download is successful, false otherwise
	 */ 
	private boolean downloadFile(String filetype, String sourcedir, String destdir, int i, Properties m_downloadProps)
	{
	    try
	    {
	    	AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2BrowserStuff.downloadFile(): Entering -->");

	    	String sourcefile = m_downloadProps.getProperty(filetype+"."+i+".source");
	    	String destfile = m_downloadProps.getProperty(filetype+"."+i+".dest");
            AppletTrace.printTrace(AppletTrace.BASIC_LEVEL,"Java2BrowserStuff.downloadFile(...): Download file <"+sourcedir+sourcefile+"> to <"+destdir+destfile+">");
	    	
	    	URL sourceURL = new URL(sourcedir+sourcefile);
	        InputStream sourceIS = sourceURL.openStream();

	        FileOutputStream destFOS = new FileOutputStream(destdir+m_fileSeparator+destfile);

	        byte[] data = new byte[20000];
	        int l;
	        while((l = sourceIS.read(data)) > 0)
	        {
	        	destFOS.write(data,0,l); 
	        }
	                            
	        destFOS.close();
	        sourceIS.close();

			AppletTrace.printTrace(AppletTrace.BASIC_LEVEL,"Java2BrowserStuff.downloadFile(...): Download Successful!!");
	        AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2BrowserStuff.downloadFile(): Leaving <--");
	    	return true;
	    }
	    
	    catch (java.net.MalformedURLException ue)
        {
			AppletTrace.printTrace(AppletTrace.BASIC_LEVEL,"ERROR: Java2BrowserStuff.downloadFile(...): MalformedURLException : "+ue.getMessage());
			AppletTrace.printStack(ue);
        }
        catch (Exception e)
        {
        	AppletTrace.printTrace(AppletTrace.BASIC_LEVEL,"ERROR: Java2BrowserStuff.downloadFile(...): " +e.getMessage());
			AppletTrace.printStack(e);
        }
        return false;
	}
	
	
	// getter method to get the location of Download URL 
    public String getDownloadSourceLocation()
    {
        if(! m_downloadSource.equals("")) 
        {
            return m_downloadSource;
         }
        return null;
     }
   
     // getter method to get the location of Downloaded file 
     public static String getDownloadDestLocation()
     {
        if(! cs_downloadDest.equals("")) 
        {
            return cs_downloadDest;
         }
         return null;
      }

     public static String getCodeBaseStr()
     {
    	 return m_codebaseStr;
     }
}
