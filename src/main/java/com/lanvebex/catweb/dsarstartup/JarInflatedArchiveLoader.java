/*
 * Reads a zip stream entry by entry and copies each non-directory entry into an exact-size byte
 * array. Each array goes into the caller's table as a DSData, keyed by name, with class paths
 * turned into dotted class names. The second load does the same and also registers each entry's
 * URL, built from classURL, with BrowserStuff.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class JarInflatedArchiveLoader extends DSArchiveLoader {

    // Nothing to do: entries are read directly in load
    protected void loadClassesData(DataInputStream input)
        throws IOException, DSARClassLoaderException {
        
    }

    // Nothing to do: entries are read directly in load
    protected void loadResourcesData(DataInputStream input)
        throws IOException, DSARClassLoaderException {
        
    }

    public void load(InputStream inputStream, Hashtable table, boolean preDefine)
        throws IOException, DSARClassLoaderException {

            ZipInputStream zin=new ZipInputStream(inputStream);
                      
        ZipEntry entry;
        int size;
        byte[] bytes;
        
        // One read buffer, starting at 2048 bytes, is reused for every entry, so across the stream
        // it only grows.
        int lBytes = 2048;
        bytes = new byte [lBytes];
                 
        while(( entry = zin.getNextEntry())!=null ) {
           String name = entry.getName();
            boolean isDir = entry.isDirectory();
           
           if(! isDir ) {   
               size=0;
               int read;
               //-- build the byte array for one file
               while( (read = zin.read(bytes,size,lBytes-size))>0 ){   
                   size = size + read;
                   // Doubling when the buffer is exactly full keeps lBytes-size above zero for the
                   // next read; e.g. a 5000-byte entry read in full chunks grows the buffer from
                   // 2048 to 4096 to 8192.
                   if (size==lBytes) {
                       lBytes = lBytes*2;
                       byte[] newBytes = new byte[lBytes];
                       System.arraycopy(bytes,0,newBytes,0,size);
                       bytes = newBytes;
                   }
                   
               }
               // Trimming to size gives each DSData its own array, so offset is 0 and the shared
               // buffer can be overwritten by the next entry.
               byte[] finishBytes = new byte[size];
               System.arraycopy(bytes, 0, finishBytes, 0, size);
               DSData dsData=new DSData();
               // An entry such as com/x/A.class is keyed as com.x.A; other resources keep their
               // path as the key.
               if( name.endsWith(".class") ) {
                   name = name.substring(0,name.length()-6);
                   name = name.replace('/','.');
               }
               dsData.name   = name;
               dsData.offset = 0;
               dsData.data = finishBytes;
               dsData.size = size;
                     
               // A later entry with the same key replaces the earlier one in the table.
               table.put(name,dsData);               
           }
        }

        // Closing the ZipInputStream also closes the caller's inputStream.
        zin.close();

    }             
    
    public void load(InputStream inputStream, Hashtable table, boolean preDefine, String jarName, StringBuffer classURL)
        throws IOException, DSARClassLoaderException {
	        	
            ZipInputStream zin=new ZipInputStream(inputStream);
            
        ZipEntry entry;
        int size;
        byte[] bytes;
        
        int lBytes = 2048;
        bytes = new byte [lBytes];
        BrowserStuff bs = BrowserStuff.get();
        String classURLStr = classURL.toString();
                 
        while(( entry = zin.getNextEntry())!=null ) {
           String name = entry.getName();
            boolean isDir = entry.isDirectory();
           
           if(! isDir ) {   
               size=0;
               int read;
               //-- build the byte array for one file
               while( (read = zin.read(bytes,size,lBytes-size))>0 ){   
                   size = size + read;
                   if (size==lBytes) {
                       lBytes = lBytes*2;
                       byte[] newBytes = new byte[lBytes];
                       System.arraycopy(bytes,0,newBytes,0,size);
                       bytes = newBytes;
                   }
                   
               }
               byte[] finishBytes = new byte[size];
               System.arraycopy(bytes, 0, finishBytes, 0, size);
               DSData dsData=new DSData();
// className becomes / plus the entry path for classes, so com/x/A.class maps to classURL +
// /com/x/A.class; any other entry maps to classURL + / alone.
String className = "/";
if( name.endsWith(".class") ) {
className = className + name;
	   name = name.substring(0,name.length()-6);
	   name = name.replace('/','.');
            }
               dsData.name   = name;
               dsData.offset = 0;
               dsData.data = finishBytes;
               dsData.size = size;
                     
               table.put(name,dsData);
    	       // Registered after table.put, using the dotted name as the key and the per-entry
    	       // URL built above.
    	       bs.populateIlogHashTable(name, classURLStr + className);
           }
        }

        zin.close();

    }
}
