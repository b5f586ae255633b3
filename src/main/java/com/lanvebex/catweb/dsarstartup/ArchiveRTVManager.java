/*
 * Searches an ordered list of codebases, one at a time and only when needed, for the archive that
 * holds a named entry. createFromCodeBases must be called first. A deeper search loads codebases
 * one by one, resuming where the last search stopped, and returns as soon as the newly loaded
 * codebase resolves the name. The plain search only looks in codebases that are already loaded.
 * Once every codebase has been tried, further deeper searches return null.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

abstract class ArchiveRTVManager
{
	private static ArchiveRTV artvs[];

	static boolean on = false;

	static boolean dsarMode;

	private static boolean finished = false;

	private static int nHere = 0;
	private static int index = 0;

	private static URL[] codeBases;

	private static Hashtable archives;

	static void createFromCodeBases( URL[] _codeBases , boolean _dsarMode )
	{
		dsarMode = _dsarMode;
		codeBases = _codeBases;

		artvs = new ArchiveRTV[ codeBases.length ];
		archives = new Hashtable();
	}

	static URL doDeeper( String name )
	{
		while( index < codeBases.length )
		{
			URL codeBase = codeBases[index];
			++index;

			ArchiveRTV artv;

			// An http codebase always uses the HTTP lookup. Any other codebase reads DSAR or zip
			// archives, depending on dsarMode.
			if( "http".equals( codeBase.getProtocol() ))
				artv = new HTTPArchiveRTV( dsarMode );
			else
				if( dsarMode )
					artv = new DSARFileArchiveRTV();
				else
					artv = new ZipFileArchiveRTV();

			artv.init( codeBase );

			try
			{
				artv.load( archives );

				// Only codebases that loaded without an IOException are kept for the plain search
				// in findArchive.
				artvs[ nHere++ ] = artv;

				System.out.println( "Looking for " + name + " in codebase= "+ codeBase );

				try
				{
					URL archive = artv.getArchive( name );
					
					if( archive != null )
						return( archive );
				}
				catch( MalformedURLException mue ){}
			}
			catch( IOException ioe )
			{
				DSARTrace.printStackTrace( ioe );
				System.out.println( "Invalid archive codebase=" + codeBase );
			}
		}

		finished = true;
		archives = null;

		return( null );
	}

	static URL findArchive( String name , boolean deeper ) throws MalformedURLException
	{
		if( deeper )
		{
			if( finished )
				return( null );

			return( doDeeper( name ) );
		}

		for( int i=0 ; i<nHere ; i++ )
		{
			ArchiveRTV artv = artvs[i];

			URL archive = artv.getArchive( name );
			if( archive!=null )
				return( archive );
		}

		return( null );
	}
}
