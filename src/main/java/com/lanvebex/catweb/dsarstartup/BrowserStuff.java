/*
 * Single per-process adapter that loads DSAR, jar and zip archives into one shared table of entry
 * name → DSData and answers lookups from it. create builds the instance once, picking a subclass
 * by JVM vendor and application mode and setting the cache level; init then loads the native
 * library. loadArchive and doLoadDSAR open each archive either through the disk Cache, under the
 * cache request lock, or directly, and pass it to a loader chosen by mode. getData reads the table
 * and, when a data index exists, loads the listed archive for a missing name.
 */
package com.lanvebex.catweb.dsarstartup;

import com.lanvebex.catweb.portalnative.plnloadlib.LoadLibrary;
import com.lanvebex.portalnative.proxy.ProxyConfiguration;

import java.applet.AppletContext;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipException;

public abstract class BrowserStuff
{
  private Object dsarHook;

  /**
   * Set by create from the vendor and mode. Together these two fields name the subclass to
   * instantiate.
   */
  private static String bsPrefix;
  private static String paSuffix;

  // maps entry name to data array (i.e name="/players/axel.gif")
  private Hashtable table = new Hashtable(4000);

  private static boolean isWindows;
  private static boolean isMac;
  private Class signedClazz;

  /**
   * The single instance. Once it is set, create returns it and ignores its arguments.
   */
  private static BrowserStuff bs;

  private URL codeBase;
  private String cacheLocation;

  private Cache cache;
  /**
   * Starts as DISABLED; only create raises it, to READONLY or ENABLED.
   */
  private byte cacheLevel = Cache.DISABLED;

  protected static String networkVersion;
  protected static String networkNativeVersion;
  /**
   * Keys are archive URLs from loadArchive and package names from doLoadDSAR; each key marks that
   * archive as already loaded.
   */
  private Hashtable dsarsLoaded = new Hashtable();
  /**
   * Set when reading a DSAR fails with a ZipException.
   */
  boolean dsarCorrupt = false;

  /**
   * Maps ILog class names to their class URLs.
   */
  Hashtable iLogClassesTab = new Hashtable();
  Properties iLogExceptionProperties = null;
  
  /**
   * Non-null only when create gets a statistics file name. It makes doLoadDSAR build a new table
   * per archive and makes getData record which names are used.
   */
  DSARStatistics dsarStats = null;
  
  /**
   * Maps entry name → DSAR name, filled by initializeDataIndex. When it is non-null, loadDSAR
   * loads nothing and getData loads archives on demand.
   */
  Hashtable dataIndex;
  
  /**
   * When true, the DSAR loader that inflates into memory is used instead of the one that keeps
   * data deflated.
   */
  private static boolean dsarFastMemory = false;
  
  public String getenv( String var ) { return( null ); }
  
  public InputStream getInputStream( URL url )
    throws IOException
    {
      InputStream ins;

      // A file URL served by the JDK's FTP connection class is read as a UNC path through
      // FileInputStream. Every other URL is opened through the proxy configuration.
      if( url.getProtocol() != null && url.getProtocol().equals("file") ) {
        URLConnection conn = url.openConnection();

        String classname = conn.getClass().getName();

        if (classname.equals("sun.net.www.protocol.ftp.FtpURLConnection")) {
          File validFile;

          // For example, host srv with file /d/x.dsar gives \\srv\d\x.dsar.
          validFile = new File(new StringBuffer().append("\\\\").append(url.getHost())
                               .append(url.getFile().replace('/', '\\')).toString());

          ins = new FileInputStream(validFile);
        }
        else {
          ins = ProxyConfiguration.getInstance().openStream(url);
        }
      }
      else {
        ins = ProxyConfiguration.getInstance().openStream(url);
      }
      return ins;
    }

    boolean hasLoadingPanel()
    {
        // The loading panel is shown only when the cache is fully ENABLED, not when it is
        // READONLY.
        return cacheLevel == Cache.ENABLED;
    }

    public boolean isItWindows()
    {
	return( isWindows );
    }

    public boolean isItMac()
    {
	return( isMac );
    }

  public static BrowserStuff get()
    {
      return( bs );
    }

  public Class getSignedClass()
    {
      return( signedClazz );
    }

  static String getVendor()
    {
      return( System.getProperty( "java.vendor" ));
    }

  private static String getOSName()
    {
      return( System.getProperty( "os.name" ));
    }

  public static BrowserStuff create( URL _codeBase ,
				     byte _cacheLevel  ,
                                    boolean _dsarFastMemory,
                                    String _cacheLocation,
				     String _statsFileName,
				     String _dataIndexStr)
    {
      if( bs != null )
	return( bs );

      dsarFastMemory = _dsarFastMemory;
      
      String vendor = getVendor();

      // The vendor and application mode choose the subclass package and name prefix. Any vendor
      // that does not match falls back to the Java2 or SunAppli variant.
      if( vendor.indexOf("Microsoft") != -1 )
	{
	  if( DSARStartup.APPLICATION_MODE )
	    {
	      bsPrefix = "MSAppli";
	      paSuffix = "msappli";
	    }
	  else
	    {
	      bsPrefix = "MS";
	      paSuffix = "ms";
	    }
	}
	else
      if( vendor.indexOf("Netscape") != -1 )
	{
	  bsPrefix = "NS";
	  paSuffix = "ns";
	}
	else
	    {
		String javaVersion = System.getProperty( "java.version" );
		DSARTrace.print(  "Java version=" );
		DSARTrace.println(  javaVersion );

	    if( DSARStartup.APPLICATION_MODE )
		{
		    bsPrefix = "SunAppli";
		    paSuffix = "sunappli";
		}
	    else
		{
		    bsPrefix = "Java2";
		    paSuffix = "Java2";
		}
	}

      String osname = getOSName();
      isWindows = osname.indexOf("Windows") != -1;
      isMac = osname.startsWith("MacOS") | osname.startsWith("Mac OS");
      // On Mac the cache level is forced to DISABLED.
      if (isMac)
        _cacheLevel = Cache.DISABLED;
      try
	{
	  // E.g. a vendor other than Microsoft or Netscape, not in application mode, gives
	  // "com.lanvebex.catweb.dsarstartup.Java2.Java2BrowserStuff".
	  String lookUpClass = "com.lanvebex.catweb.dsarstartup." + paSuffix + '.' + bsPrefix + "BrowserStuff";

	  DSARTrace.print( "Looking up for [" );
	  DSARTrace.print( lookUpClass );
	  DSARTrace.println( "]" );
	  // If Class.forName or newInstance fails, for example because the subclass is missing, the
	  // catch below makes create return null.
	  Class clazz = Class.forName( lookUpClass );
	  DSARTrace.print( "Done for " );
	  DSARTrace.println( lookUpClass );
	  bs = (BrowserStuff) clazz.newInstance();
	  bs.cacheLocation = _cacheLocation;
	  bs.codeBase = _codeBase;

          // The Java2 variants (applet and application mode) install their native libraries at this step.
          if (paSuffix == "Java2" || paSuffix == "sunappli")
          {
            boolean isDownloaded = bs.DownloadStuff();
            if (!isDownloaded)
            {
              DSARTrace.println("FAILED to download native libraries.");
            }
          }

	  // Levels other than READONLY and ENABLED keep the default DISABLED. ENABLED also needs canHaveCache.
	  switch( _cacheLevel )
	    {
	    case Cache.READONLY :
	      bs.cacheLevel = Cache.READONLY;
	      break;

	    case Cache.ENABLED :
	      // canHaveCache returns true here; a subclass may refuse the cache, and the level then
	      // stays DISABLED.
	      if( bs.canHaveCache() )
		bs.cacheLevel = Cache.ENABLED;
	      else
		DSARTrace.println( "Unable to create cache. Disabling it." );

	      break;
	    }
	    
      if (_statsFileName != null) {
        bs.dsarStats = new DSARStatistics(_statsFileName);
      }
	    
      if (_dataIndexStr != null) {
        bs.dataIndex = bs.initializeDataIndex(_dataIndexStr);
      }

	  return( bs );
	}
      catch( Exception e )
	{
	  DSARTrace.printStackTrace( e );
	  return( null );
	}
    }

  public abstract CacheRequest newCacheRequest();

  /**
   * Stores the signed class and loads the native library; this base version always returns true.
   */
  public boolean init( Class _signedClazz )
    {
	signedClazz = _signedClazz;
	loadLibrary();
	return( true );
    }

  private void doLock()
    {
      CacheRequest cr = cache.getCacheRequest();
	try
	{
	    // Polls the cache request lock once per second until it is acquired. An interrupt ends the
	    // loop without the lock.
	    while( !cr.lock() )
	    {
		DSARTrace.println( "Waiting..." );

		// A fresh object serves only as a timed pause; nothing else waits on it or notifies it.
		Object lock = new Object();
		synchronized( lock )
		    {
			lock.wait( 1000 );
		    }
	    }
	}
	catch( InterruptedException ie ){}
    }

  private void doUnlock()
    {
      CacheRequest cr = cache.getCacheRequest();
      cr.unlock();
    }

  /**
   * Creates a new Cache, takes the lock and loads the cache. If the stored global version differs
   * from networkVersion, the cache is destroyed and the version entry fetched again, then
   * everything is stamped with networkVersion. The lock is still held on return; callers release
   * it with doUnlock in a finally block.
   */
  private void initCache() throws IOException
    {
      cache = new Cache( this , cacheLevel );

      doLock();

      boolean cacheAlreadyHere = cache.load();

      CacheEntry version = cache.getEntry( Cache.NAME_VERSION );

      if( cacheAlreadyHere )
	{
	  String globalVersion = cache.getGlobalVersion();

	  if( !globalVersion.equals( networkVersion ))
	    {
	      cache.destroy();
	      version = cache.getEntry( Cache.NAME_VERSION );
	    }
	}

      cache.setGlobalVersion( networkVersion );
      version.setVersion( networkVersion );
    }

    public void loadLibrary()
    {
	LoadLibrary.loadLibrary( "CATwebnative" );
    }

  synchronized void loadArchive( URL archive ) throws IOException
    {
      // put returns the previous value, so a URL that is already present returns at once and the
      // archive is not loaded twice.
      if( dsarsLoaded.put( archive , archive ) != null )
	return;

      DSArchiveLoader cl;

      if( !ArchiveRTVManager.dsarMode )
        cl = new JarInflatedArchiveLoader(); // MODE JAR pur
      else
        if( dsarFastMemory )
          cl = new DSInflatedArchiveLoader(); // MODE DSAR inflate en memoire
        else
          cl = new DSDeflatedArchiveLoader(); // MODE DSAR deflate en memoire

      InputStream ins;

      if( cacheLevel == Cache.ENABLED ||
 	  cacheLevel == Cache.READONLY )
	{
          try
            {
              initCache();

              String sarchive = archive.toString();

                      // The cache entry is named after the last path segment following / or \, so
                      // .../a/core.dsar gives core.dsar. With no separator, index is 0 and the
                      // whole string is used.
                      int index1  = sarchive.lastIndexOf('/');
                      int index2  = sarchive.lastIndexOf('\\');
                      int index   = Math.max(index1, index2)+1;

              String dsarName = sarchive.substring(index);

              CacheEntry dsar = cache.getEntry( dsarName );
              // The entry gets the cache's current global version and its source URL before its
              // stream is opened.
              dsar.setVersion( cache.getGlobalVersion() );
              dsar.setSource( archive );

              ins = dsar.openStream();
            }
          finally
            {
              doUnlock();
            }
        }
      else
        ins = getInputStream( archive );

      // getData and unloadData lock on the same table while it is being filled.
      synchronized( table )
        {
          cl.load( ins , table , false );
        }
    }

    public void loadDSAR(String dsar_packages)
    {
	if ( dataIndex == null )  {
		// Never use data index file
		doLoadDSAR( dsar_packages );
	}

    }

    private synchronized void doLoadDSAR( String dsar_packages )
    {
      // Once ArchiveRTVManager.on is set, no package is loaded here.
      if( ArchiveRTVManager.on ) return;

      // Names may be separated by spaces or commas; for example, "a.dsar,b.jar c.dsar" gives three
      // packages.
      StringTokenizer tokenizer = new StringTokenizer( dsar_packages , " ," );

      while( tokenizer.hasMoreTokens() )
	{
	  String dsar_package = tokenizer.nextToken();

	// A package is marked as loaded before it is read, so one that fails is not tried again on a
	// later call.
	if( dsarsLoaded.get(dsar_package) != null )
	  continue;
	  else
	      dsarsLoaded.put(dsar_package, dsar_package);

	try
	  {
	      DSArchiveLoader cl;
        StringBuffer classURL = null;

        // A jar or zip uses the jar loader plus a jar: URL prefix for its classes; any other name
        // is treated as a DSAR.
        if (dsar_package.endsWith(".jar") || dsar_package.endsWith(".zip"))
        {
          cl = new JarInflatedArchiveLoader(); // MODE JAR pur
          classURL = buildClassURLFromJar(dsar_package);
        }
        else if (dsarFastMemory)
        {
          cl = new DSInflatedArchiveLoader(); // MODE DSAR inflate en memoire
        }
        else
        {
		      cl = new DSDeflatedArchiveLoader(); // MODE DSAR deflate en memoire
        }
		  InputStream ins;
		
		  if( cacheLevel == Cache.ENABLED ||
		      cacheLevel == Cache.READONLY )
      	{
		  try
			  {
			      initCache();

	     		  CacheEntry dsar = cache.getEntry( dsar_package );
			      dsar.setVersion( cache.getGlobalVersion() );

			      ins = dsar.openStream();
			  }
		      finally
			  {
			      doUnlock();
			  }
		  }
		      else
      		{
		    // With no cache, the package is opened by name through the codebase list.
		    CodeBases codeBases = CodeBases.get();
			  ins = codeBases.openStream( dsar_package );
			}
			
		// If we want a data's DSAR name -> DSAR's data table mapping,
		// we should append new DSARs data into a new table and then
		// push new entries from old table to the new one.
		if ( dsarStats == null )  {
			synchronized( table )
			{
		        cl.load( ins , table , false, dsar_package, classURL );
			}
		} else {
			// With statistics on, the package is loaded into a new table registered under its
			// name, then the older entries are copied in. An older entry with the same name
			// replaces the new one, and the new table then becomes table.
			Hashtable newTable = new Hashtable();
			cl.load(ins, newTable, false);
			dsarStats.addDSAR(dsar_package, newTable);
			Enumeration e = table.keys();
			while ( e.hasMoreElements() )  {
				Object key = e.nextElement();
				Object val = table.get(key);
				newTable.put(key, val);
			}
			table = newTable;	
		}
      }
	  catch( IOException e )
	    {
	        // The package's cache entry is removed, and the return skips any packages still left
	        // in the list.
	        if( cache != null )
		    cache.removeEntry( dsar_package );

            DSARTrace.println( "While reading " + codeBase + "/" + dsar_package + " : " + e);
		DSARTrace.printStackTrace( e );

		// A ZipException marks the DSAR as corrupt.
		if( e instanceof ZipException )
		    {
			DSARTrace.println( "DSAR " + dsar_package + " corrupted" );
			dsarCorrupt = true;
		    }

		return;
	    }
	}
    }

  public abstract ClassLoader newClassLoader();

  public DSData getData( String name )
    {
      DSData ret = null;

      synchronized( table )
        {
          ret = (DSData) table.get( name );
        }
	  
	  // A name that is missing from the table makes its indexed DSAR load on demand.
	  if (ret == null && dataIndex != null) {
	  	ret = getDataFromDataIndex(name);
	  }

      // Only entries that were found are recorded as used.
      if (ret != null && dsarStats != null) {
      	dsarStats.setDataIsUsed(name);
      }
		
      return(ret);
    }
  

  private DSData getDataFromDataIndex(String name) {
		String dsarName = (String) dataIndex.get(name);
		// A name that is not in the index gives null and loads nothing. doLoadDSAR skips a DSAR
		// that is already loaded, so repeated misses cost only lookups.
		if (dsarName == null) {
	  		return null;						
        }
        // Loading DSAR
        doLoadDSAR(dsarName);
		DSData ret = null;
		synchronized( table )
		{
			ret = (DSData) table.get( name );
		}
		return (ret);	  
  }


  private Hashtable initializeDataIndex(String urlToDataIndexFile) {
    System.out.println("BrowserStuff: initializeDataIndex("+urlToDataIndexFile+")");
    BufferedReader br = null;
    try { 
      CodeBases codeBases = CodeBases.get();
      br = new BufferedReader(new InputStreamReader(codeBases.openStream(urlToDataIndexFile)));
    } catch (Exception e) {
      System.out.println(" --> error while opening data index file");
      e.printStackTrace();
      // A null return leaves dataIndex null, so loadDSAR keeps loading packages up front.
      return null;
    }
    
    Hashtable ret = new Hashtable();
    String curDSAR = null;
	try {
		String curLine;
		// A line "ARCHIVE:name" starts a section, and each line after it is an entry name mapped
		// to that archive. For example, "ARCHIVE:core.dsar" followed by "img/a.gif" maps img/a.gif
		// to core.dsar. Lines before the first header are ignored, and a name listed twice keeps
		// the later archive.
		while ((curLine = br.readLine()) != null) {
    	if (curLine.startsWith("ARCHIVE:")) {
      		curDSAR = curLine.substring("ARCHIVE:".length());
    	} else if (curDSAR != null) {
      		ret.put(curLine, curDSAR);
    	}
  	}
  System.out.println(" --> data index file correctly read ("+ret.size()+" entries).");
	} catch (Exception e) {
  	System.out.println(" --> error while loading data index file");
  	e.printStackTrace();
  	try {
  		br.close();
  	} catch (Exception e2) {}
  	return null;
	}
	
	try {
		br.close();
	} catch (Exception e) {}

	return ret;
  }

  /*
   * Delete from DSAR map the entry whose key is "name".
   *
   * Should be used in case of resources for exemple. Once loaded, their data are
   * not needed anymore so they can be deleted to free some JVM memory.
   */
  public void unloadData( String name )
    {
      synchronized( table )
        {
          table.remove( name );
        }
    }

  public URL getCodeBase()
    {
      return( codeBase );
    }

  public abstract boolean verifyCertificate();

  public abstract void uninstall();

    public boolean isDllCorrect()
    {
	return( true );
    }

  public boolean hasEnoughSpace()
    {
      long nbKBytes;

      // Without an ENABLED cache no disk space is needed.
      if( cacheLevel != Cache.ENABLED )
	return( true );

      CacheRequest cr = newCacheRequest();
      
      nbKBytes = cr.getNbKBytesAvailable();
      
      DSARTrace.print(  "Kbytes available:" );
      DSARTrace.println(  Long.toString( nbKBytes ) );
      // More than 3000 KB must be free; for example, exactly 3000 fails.
      return( nbKBytes > 3000 );
    }

  public boolean canHaveCache()
    {
      return( true );
    }

  public boolean isAWTThread( Thread thread )
    {
      // The thread is recognized only by the usual event-dispatch thread name prefix.
      return( thread.getName().startsWith( "AWT-EventQueue" ));
    }

  protected AppletContext getAppletContext()
    {
      return( null );
    }

  protected boolean hasCORBARedirect()
    {
      return( false );
    }

  public String getCacheLocation()
    {
      return( cacheLocation );
    }

  public void setDSARHook( Object _dsarHook )
    {
      dsarHook = _dsarHook;
    }

  Object getDSARHook()
    {
      return( dsarHook );
    }

    private static boolean isReadableDirImpl( File file )
	{
	    return( file.canRead() && file.isDirectory() );
	}

    public static boolean isProtectedReadableDir( File file )
	{
	    // Before create has made an instance, the plain check is used; after that, the subclass's
	    // isReadableDir decides.
	    BrowserStuff bs = BrowserStuff.get();

	    if( bs == null )
		return( isReadableDirImpl(file) );

	    return( bs.isReadableDir( file ) );
	}

    protected boolean isReadableDir( File file )
	{
	    return( isReadableDirImpl(file) );
	}

    protected boolean DownloadStuff()
	{
	    return( true );
	}

    private StringBuffer buildClassURLFromJar(String jarName) {
      // Builds "jar:" + the jar's URL + "!", ready for an entry path to be appended, or returns
      // null when no codebase holds the jar.
      StringBuffer classURL = new StringBuffer();
      classURL.append("jar:");

      CodeBases cb = CodeBases.get();
      URL jarURL = cb.getResource(jarName);

      if (null != jarURL) {

        classURL.append(jarURL.toExternalForm());
        classURL.append("!");

        return classURL;
      }
      else {
        return null;
      }
    }

    public URL getResource(String name) {
      URL classURL = null;

      try {
        // Strips the six-character .class suffix and turns slashes into dots, so com/x/Foo.class
        // becomes com.x.Foo, which is the key that populateIlogHashTable stored.
        name = name.substring(0, name.length()-6);
        name = name.replace('/', '.'); //DSAR to class name convertion

        String classURLStr = null;
        if (this.iLogClassesTab != null) {
          classURLStr = (String) iLogClassesTab.get(name);

          classURL = new URL(classURLStr);

          // Each recorded URL is handed out once, because its mapping is removed after the lookup.
          this.iLogClassesTab.remove(name);
        }

        return classURL;
      }
      catch (Exception e) {
        // Any failure, such as a class with no recorded URL, is logged and gives null.
        System.out.println("Error : " + e.getMessage());

        return null;
      }
    }

    static long inloadILogExceptionProperties = 0;
  /**
   * Reads IlogException.properties from the codebases once per instance. The Properties object is
   * assigned before the read, so a failed read leaves it empty and the read is not tried again.
   */
  private void loadILogExceptionProperties()
  {
    inloadILogExceptionProperties++;
    if (null == this.iLogExceptionProperties) {
      try {
        iLogExceptionProperties = new Properties();

        CodeBases cb = CodeBases.get();
        URL iLogPropertiesFile = cb.getResource("IlogException.properties");
        // No code base holds the file: read as an unreadable one
        if (iLogPropertiesFile == null)
          throw new IOException("IlogException.properties not found");

        InputStream is = ProxyConfiguration.getInstance().openStream(iLogPropertiesFile);
        iLogExceptionProperties.load(is);
        is.close();
      }
      catch (IOException ioe) {
        System.out.println("ERROR: " + ioe.getMessage());
      }
    }
  }

  static long inisIlogExceptionClass = 0;
  static long inisIlogExceptionJar = 0;
  boolean isIlogExceptionClass(String clasName)
  {
    inisIlogExceptionClass++;
    this.loadILogExceptionProperties();

    String totalClasses = iLogExceptionProperties.getProperty("totalClasses");
    // Without the file, or without the count, no class is listed.
    if (totalClasses == null)
      return false;
    // totalClasses=N means the properties class.1 to class.N are compared; for example,
    // totalClasses=2 checks class.1 and class.2.
    int totClasses = Integer.parseInt(totalClasses);

    /* Property indices start at 1. */
    for (int i = 1; i <= totClasses; i++) {
      String className = iLogExceptionProperties.getProperty("class."+i);
      if (className.equals(clasName))
        return true;
    }

    return false;
  }

    static long inpopulateIlogHashTable = 0;
  /**
   *
   * @param className String, the fully qualified class name
   * @param classURL String, the class URL
   */
  void populateIlogHashTable(String className, String classURL)
  {
    inpopulateIlogHashTable++;
    // Only classes listed in the exception properties are recorded; the table lock also covers the
    // first lazy load of those properties.
    synchronized(this.iLogClassesTab) {
      if (isIlogExceptionClass(className)) {
        this.iLogClassesTab.put(className, classURL);
      }
    }
  }
}
