package com.lanvebex.catweb.dsarstartup;

/**
 * One entry (class or resource) of a loaded archive. Its bytes are
 * data[offset .. offset+size); when compressed, data holds the deflated
 * bytes, which inflate to size bytes.
 */
public class DSData
{
	public String name;
	public int offset;
	public int size;
	public byte[] data;
	public boolean compressed;
}
