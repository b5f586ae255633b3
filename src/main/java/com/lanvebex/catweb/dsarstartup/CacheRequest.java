package com.lanvebex.catweb.dsarstartup;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Access to the disk cache folder, made by the BrowserStuff of each VM.
 */
public interface CacheRequest
{
	/**
	 * Returns null when the named file is not in the cache.
	 */
	public InputStream getInputStream(String name) throws IOException;

	public OutputStream newOutputStream(String name) throws IOException;

	public void remove(String name) throws IOException;

	public String[] list(String directory) throws IOException;

	public boolean isDir(String name) throws IOException;

	/**
	 * Returns false while another user holds the cache.
	 */
	public boolean lock();

	public void unlock();

	public int getNbKBytesAvailable();
}
