/*
 * Fetches a zlib-compressed index from a CGI script on the code base's host and inflates it into a
 * growing buffer. It then splits the index into archive names and each archive's entry lines.
 * getAllNames must run first, since it fills the table that getAllEntries hands out.
 */
package com.lanvebex.catweb.dsarstartup;

import com.lanvebex.portalnative.proxy.ProxyConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

class HTTPArchiveRTV extends ArchiveRTV {
	/**
	 * Maps each archive name to the Vector of its entry lines; filled by getAllNames and emptied
	 * entry by entry by getAllEntries.
	 */
	private Hashtable list = new Hashtable();
	private String extension;
	private byte[] array;
	private int offset;

	HTTPArchiveRTV(boolean dsarMode) {
		extension = dsarMode ? ".dsar" : ".jar";
	}

	/**
	 * The caller has already consumed the line's first byte and passes it in. The rest is read up
	 * to the newline (byte 10), leaving offset just past it.
	 */
	private String getLine(int first) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append((char) first);
		int c;
		while ((c = array[offset++]) != 10) sb.append((char)c);
		return sb.toString();
	}
	
	String[] getAllNames() throws IOException {
		String hostName = codeBase.getHost();
		int port = codeBase.getPort();
		URL url = new URL("http", hostName, port, new StringBuffer().append("/cgi-bin/PLLindexClass.cgi?").append(extension).append(codeBase.getFile()).toString());
		InputStream is = ProxyConfiguration.getInstance().openStream(url);
		Inflater inflater = new Inflater();
		InflaterInputStream iis = new InflaterInputStream(is,inflater,4096);
		int read, off = 0, size = 1000000;
		array = new byte[size];
		while ((read = iis.read(array, off, size-off)) > 0) {
			off += read;
			// Grows once more than half full, to twice the bytes read, so off bytes stay free;
			// e.g. 600,000 bytes in a 1,000,000 buffer grows it to 1,200,000.
			if (off * 2 > size) {
				size = off * 2;
				byte[] oldArray = array;
				array = new byte[size];
				System.arraycopy(oldArray, 0, array, 0, off);
			}
		}
		iis.close();
		// Index format: archive name line, its entry lines, then an empty line; an empty line ends the index
		Vector names = new Vector();
		offset = 0;
		int c;
		while ((c = array[offset++]) != 10) {
			String aName = getLine(c);
			names.addElement(aName);
			Vector v = new Vector();
			while ((c = array[offset++]) != 10) {
				String value = getLine(c);
				v.addElement(value);
			}
			list.put(aName, v);
		}
		array = null;
		String[] ret = new String[names.size()];
		names.copyInto(ret);
		return ret;
	}

	Vector getAllEntries(String name) throws IOException {
		// Removal hands each list out once; a repeat call for a name returns null.
		return (Vector) list.remove(name);
	}
}
