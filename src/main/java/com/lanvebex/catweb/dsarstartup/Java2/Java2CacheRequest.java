/*
 * Provides a file-backed cache: each operation resolves a name against one root folder that
 * getRoot creates on first use and then reuses. The root is the owning Java2BrowserStuff's cache
 * location or, when that is null, a "cache" folder beside the static download destination. If that
 * destination is still null, the exception is only traced and getRoot returns null. Locking always
 * succeeds and the free-space figure is fixed.
 */
package com.lanvebex.catweb.dsarstartup.Java2;

import com.lanvebex.catweb.dsarstartup.CacheRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Java2CacheRequest implements CacheRequest
{
	private Java2BrowserStuff m_j2bs;
	private File m_rootFile;  //The cache folder
	private String m_fileSeparator;
	
	Java2CacheRequest(Java2BrowserStuff _j2bs)
	{
		m_j2bs = _j2bs;
		m_fileSeparator = System.getProperty("file.separator");
	}

	private java.io.File getRoot()
	{
		AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2CacheRequest.getRoot : Entering -->");

		try
		{
			// The root is worked out once, so later calls return the same File even if the cache
			// location changes.
			if (null == m_rootFile)
			{
               String cacheLocation = m_j2bs.getCacheLocation();

               if(null ==cacheLocation)  //No cache location set: use the default one next to the download folder
               {
				  // For example, a destination ending in "<dso>/" gives "<dso>/../cache/", a
				  // folder next to the DSO folder.
				  cacheLocation = Java2BrowserStuff.getDownloadDestLocation()+".."+m_fileSeparator+"cache"+ m_fileSeparator;
                  }

				AppletTrace.printTrace(AppletTrace.BASIC_LEVEL, "Java2CacheRequest.getRoot():Cache Location: "+cacheLocation);

               //Create the actual cache directory and return the file object corresponding to this cache directory
				m_rootFile = new File(cacheLocation);
				m_rootFile.mkdirs();
			}
		}
		catch (Exception e)
		{
			AppletTrace.printTrace(AppletTrace.BASIC_LEVEL,"ERROR: Java2CacheRequest.getRoot : "+e.getMessage());
			AppletTrace.printStack(e);
		}
		
        AppletTrace.printTrace(AppletTrace.MEDIUM_LEVEL, "Java2CacheRequest.getRoot : Leaving <--");
		return m_rootFile;
	}

	public InputStream getInputStream(String name) throws IOException
	{
		File root = getRoot();
		File file = new File(root, name);
		try
		{
			return new FileInputStream(file);
		}
		catch (java.io.FileNotFoundException fnfe)
		{
			// A missing file gives null rather than an exception, so callers must check for null.
			return null;
		}
	}

	public OutputStream newOutputStream(String name) throws IOException
	{
		File root = getRoot();
		File file = new File(root, name);

		return new FileOutputStream(file);
	}

	public void remove(String name) throws IOException
	{
		File root = getRoot();
		File file = new File(root, name);
		// The result of delete is ignored, so a missing file is skipped without notice.
		file.delete();
	}
	
	public String[] list(String directory) throws IOException
	{
		File root = getRoot();
		File file = new File(root, directory);
		
		// File.list returns null when the path does not exist or is not a directory.
		return file.list();
	}
	
	public boolean isDir(String name) throws IOException
	{
		File root = getRoot();
		File file  = new File(root, name);
		
		return file.isDirectory();
	}

	public boolean lock()
	{
		return true;
	}

	public void unlock()
	{
	}

	public int getNbKBytesAvailable()
	{
		return 1000000;
	}
}
