/*
 * Reads a DSAR archive stream into DSData entries keyed by name. load checks a four-byte signature
 * and a version and skips any extra header bytes. It then reads the rest through an inflating
 * stream: first a class directory and a resource directory giving names, sizes and offsets, then
 * the data blocks, which subclasses fill in through loadClassesData and loadResourcesData. Those
 * two methods rely on the directory totals and on the classes and resources lists built here.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.Inflater;

public abstract class DSArchiveLoader
{

 	protected int totalClassesDataSize = 0;
 	protected int nClasses = 0;
 	protected int totalResourcesDataSize = 0;
 	protected int nResources = 0;
  
 	protected Vector classes = new Vector();
 	protected Vector resources = new Vector();

	public DSArchiveLoader()
	{}
	
	public void load(InputStream inputStream, Hashtable table, boolean preDefine)
		throws IOException, DSARClassLoaderException
	{
	    final byte dsar_signature1 = 'D';
	    final byte dsar_signature2 = 'S';
	    final byte dsar_signature3 = 'A';
	    final byte dsar_signature4 = 'R';
		byte read_signature1 = (byte)inputStream.read();
		byte read_signature2 = (byte)inputStream.read();
		byte read_signature3 = (byte)inputStream.read();
		byte read_signature4 = (byte)inputStream.read();
		int toSkip;
		// A short stream also fails here, since read returns -1 at end of stream.
		if(	( read_signature1 != dsar_signature1 )
			|| (read_signature2 != dsar_signature2)
			|| (read_signature3 != dsar_signature3)
			|| (read_signature4 != dsar_signature4) )
				throw new DSARClassLoaderException(
					"Bad file type signature");
		byte major_version = (byte)inputStream.read();
		byte minor_version = (byte)inputStream.read();
		// Versions above 1.0, e.g. 1.1 or 2.0, carry a one-byte length followed by that many
		// header bytes, which are read and discarded; a length of -1 means the stream ended.
		if( (major_version > 1) || (minor_version > 0) )
   		{
	   		toSkip =  inputStream.read();
	   		if (toSkip < 0)
	   			throw new DSARClassLoaderException(
	   				"Bad file header");
    		byte[] bytes = new byte[toSkip];
	   		new DataInputStream(inputStream).readFully(bytes); //don't use bytes as we won't read the dsar version
   		}
		
		Inflater inflater = new Inflater();
		ImmediateInflaterInputStream in =
			new ImmediateInflaterInputStream(inputStream, inflater, 4096);
		DataInputStream input = new DataInputStream(in);
		
		// Class directory
		nClasses = input.readInt();
		totalClassesDataSize = 0;
		StringBuffer _className = new StringBuffer(); // to avoid allocating new objects
		
		for (int i=0; i<nClasses; i++) {
			// A name's length is one unsigned byte, 0 to 255, and each name character takes one
			// byte.
			int len = 0xff & input.readByte();
			_className.setLength(0);
			for (; len>0; len--)
				_className.append((char)input.readByte());
			
			// the directory entry
			int classSize = input.readInt();
			// Rejects negative sizes and any size that would push the running total past
			// Integer.MAX_VALUE.
			if (classSize < 0
				|| classSize > Integer.MAX_VALUE - totalClassesDataSize)
				throw new DSARClassLoaderException(
					"Bad class size");
			input.readLong(); // class stamp, unused
			// --
			
			DSData d = new DSData();
			d.name = _className.toString();
			// Offsets accumulate within one block; sizes 100 then 250 give offsets 0 and 100 and a
			// total of 350.
			d.offset = totalClassesDataSize;
			d.size = classSize;
			d.data = null;
			
			totalClassesDataSize += classSize;
			
			// A later entry with the same name, class or resource, replaces the earlier one in the
			// table.
			table.put(d.name, d);
			classes.addElement(d);
		}
		
		// Resources directory
		nResources = input.readInt();
		totalResourcesDataSize = 0;
		StringBuffer _resName = new StringBuffer(); // to avoid allocating new objects
		
		for (int i=0; i<nResources; i++) {
			int len = 0xff & input.readByte();
			_resName.setLength(0);
			for (; len>0; len--)
				_resName.append((char)input.readByte());
			
			// the directory entry
			int resSize = input.readInt();
			if (resSize < 0
				|| resSize > Integer.MAX_VALUE - totalResourcesDataSize)
				throw new DSARClassLoaderException(
					"Bad resource size");
			input.readLong(); // resource stamp, unused
			// --
			
			DSData d = new DSData();
			d.name = _resName.toString();
			d.offset = totalResourcesDataSize;
			d.size = resSize;
			d.data = null;
			
			totalResourcesDataSize += resSize;
			
			table.put(d.name, d);
			resources.addElement(d);
		}
		
		// Classes must be read before resources because both blocks follow the directories in this
		// order in one sequential stream.
		loadClassesData(input);
		       
        
		loadResourcesData(input);
        
        input.close();
		// Releases the inflater's native memory once the stream is done.
		inflater.end();
		
		// Help the garbage collector
		System.gc();
	}

	protected abstract void loadClassesData(DataInputStream input)
		throws IOException, DSARClassLoaderException;
	protected abstract void loadResourcesData(DataInputStream input)
		throws IOException, DSARClassLoaderException;

	public void load(InputStream inputStream, Hashtable table, boolean preDefine,
			String jarName, StringBuffer classURL)
        throws IOException, DSARClassLoaderException
    {
        load(inputStream, table, preDefine);
    }
}
