/*
 * Lists the archive files in a directory that end with a given suffix, and reports the entry names
 * inside one archive, either a plain zip or a DSAR. For a DSAR, getDSarFileEntries creates an
 * instance of this class only to reuse the inherited load routine, then reads the inherited
 * classes and resources vectors. The two data-loading overrides here do nothing. Class entries are
 * written as slash paths ending in .class, so both listing methods give names in the same
 * zip-style form.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiveHelper extends DSArchiveLoader
{
  static public String[] getAllNames( String path , final String ext )
  {
    File file = new File( path );
    String[] ret = file.list();

    // A path that is not a readable directory makes list() return null, so an empty array is
    // returned instead.
    if( ret == null )
      return( new String[0] );

    // Matching names are packed in place at the front of the array and l counts them. For example,
    // [a.zip, b.txt, c.zip] with ext .zip gives l=2, holding a.zip and c.zip.
    int l=0;
    for( int i=0 ; i<ret.length ; i++ )
      {
	String name = ret[i];
	
	if( name.endsWith( ext ))
	  ret[l++] = name;
      }

    String[] ret2 = new String[l];
    System.arraycopy( ret , 0 , ret2 , 0 , l );

    return( ret2 );
  }

  static public Vector getZipFileEntries( String name ) throws IOException
  {
    ZipFile zip = new ZipFile( name );

    Vector v = new Vector();

    Enumeration e = zip.entries();
    while( e.hasMoreElements() )
      {
	ZipEntry ze = (ZipEntry) e.nextElement();

	String entryName = ze.getName();

	v.addElement( entryName );
      }

    zip.close();

    return( v );
  }

  static public Vector getDSarFileEntries( String name ) throws IOException
  {
    Vector v = new Vector();

    FileInputStream fis = new FileInputStream( name );
    BufferedInputStream bis = new BufferedInputStream( fis );

    ArchiveHelper ah = new ArchiveHelper();
    Hashtable h = new Hashtable();
    ah.load( bis , h , false );

    int size = ah.classes.size();
    for( int i=0 ; i<size ; i++ )
      {
	DSData d = (DSData) ah.classes.elementAt( i );

	String entryName = d.name;

	// For example, class com.x.Foo is reported as com/x/Foo.class.
	v.addElement( entryName.replace( '.' , '/' ) + ".class" );
      }

    size = ah.resources.size();
    for( int i=0 ; i<size ; i++ )
      {
	DSData d = (DSData) ah.resources.elementAt( i );

	String entryName = d.name;

	v.addElement( entryName );
      }

    return( v );
  }

  protected void loadClassesData(DataInputStream dis)throws IOException, DSARClassLoaderException{}
  protected void loadResourcesData(DataInputStream dis)throws IOException, DSARClassLoaderException{}

}
