/*
 * Base class for looking up archives on one codebase. load asks the subclass for the archive names
 * at the codebase and for each archive's entry list. It records entry name → archive name in a
 * private index, which getArchive turns into a URL relative to the codebase. init must run first,
 * because it sets the codebase and creates the index. The archives table passed to load is shared
 * across codebases, so an archive that an earlier codebase already indexed is skipped here.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

abstract class ArchiveRTV
{
	URL codeBase;

	String classname = null;

	String codeBasePath = null;

	private Hashtable  index;

	void init( URL _codeBase )
	{
		codeBase = _codeBase ;

		index = new Hashtable();
	}


	abstract String[] getAllNames() throws IOException;
	abstract Vector getAllEntries( String archName ) throws IOException;

	URL getArchive( String name ) throws MalformedURLException
	{
		URL archive = null;

		Object val;

		val = index.get( name );
		if( val!=null )
		{
			String s = (String) val;

			archive = new URL( codeBase , s );
		}

		return( archive );
	}

	String getCodebasePath() throws IOException
	{
		// The path is worked out once and then cached.
		if( codeBasePath != null )
			return( codeBasePath );

		if( codeBase.getProtocol() != null && codeBase.getProtocol().equals( "file" ) )
		{
			if( classname==null )
			{
				URLConnection conn = codeBase.openConnection();
				classname = conn.getClass().getName();
			}

			// A file URL served by the JDK's FTP connection class becomes a UNC path. For example,
			// host srv with file /a/b gives \\srv\a\b.
			if( classname.equals( "sun.net.www.protocol.ftp.FtpURLConnection" ))
				codeBasePath = "\\\\" + codeBase.getHost() + codeBase.getFile().replace( '/', '\\' );
			else
				codeBasePath = codeBase.getFile();

			return( codeBasePath );
		}

		codeBasePath = codeBase.getFile();

		return( codeBasePath );
	}

	void load( Hashtable archives ) throws IOException
	{
		String[] allNames = getAllNames();

		for( int i=0 ; i<allNames.length ; i++ )
		{
			String name = allNames[i];

			if( archives.containsKey( name ) )
				continue;

			try
			{
				Vector v = getAllEntries( name );

				if( v!=null )
				{
					int size = v.size();
					for( int j=0 ; j<size ; j++ )
					{
						Object elem = v.elementAt( j );

						// If a later archive shares an entry name, it overwrites that entry's
						// mapping.
						index.put( elem , name );
					}

					archives.put( name , name );
				}
			}
			catch( IOException ioe )
			{
				// A failed archive is logged and never put in archives, so a later codebase may
				// still index it.
				DSARTrace.printStackTrace( ioe );
				System.out.println( "IOException "  +  ioe + " on archive " + name + " on url " + codeBase );
			}
		}
	}
}
