package com.lanvebex.catweb.dsarstartup;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Represents a document in the cache. Its status is either EMPTY (not in
 * cache, initial state) or IN_CACHE.
 */
class CacheEntry {

    private String name, version;
    private Cache cache;
    /**
     * New entries start EMPTY. Cache.load marks the names it reads as IN_CACHE.
     */
    private byte status = EMPTY;
    static final byte EMPTY = 1;
    static final byte IN_CACHE = 2;
    private URL source = null;

    /**
     * Constructor of CacheEntry.
     * 
     * @param cache
     *            Cache containing this entry
     * @param name
     *            Name of the entry
     */
    CacheEntry(Cache cache, String name) {
	this.name = name;
	this.cache = cache;
    }

    /**
     * Reads the status
     */
    byte getStatus() {
	return status;
    }

    /**
     * Positions the status
     */
    void setStatus(byte status) {

	this.status = status;
    }

    /**
     * Sets the URL this entry is loaded from instead of the code bases.
     */
    void setSource(URL source) {
	this.source = source;
    }

    /**
     * Sets the version of the entry.
     */
    public void setVersion(String version) {
	this.version = version;
    }

    /**
     * Get the version of the entry.
     */
    String getVersion() {
	return version;
    }

    /**
     * Gets an OutputStream linked to the entry.
     */
    private OutputStream newOutputStream() throws IOException {
	CacheRequest cr = cache.getCacheRequest();
	return cr.newOutputStream(name);
    }

    private void loadAndWriteTillTheEnd() throws IOException {
	BrowserStuff browserStuff = BrowserStuff.get();
	LoadingPanel loadingPanel;
	// The progress panel is used only on the AWT thread and only when one is configured.
	if (browserStuff.hasLoadingPanel()
		&& browserStuff.isAWTThread(Thread.currentThread()))
	    loadingPanel = new LoadingPanel(name);
	else
	    loadingPanel = null;
	int bufferSize = 1024 * 16;
	byte[] bytes = new byte[bufferSize];
	InputStream inputStream = openStreamViaURL();
	if (loadingPanel != null)
	    loadingPanel.init(inputStream.available());
	OutputStream outputStream = newOutputStream();
	int count = 0;
	// The loop ends when read returns -1. That final -1 is still passed to addBytes.
	do {
	    count = inputStream.read(bytes);
	    if (count > 0)
		outputStream.write(bytes, 0, count);
	    if (loadingPanel != null)
		loadingPanel.addBytes(count);
	} while (count >= 0);
	inputStream.close();
	outputStream.close();
	// The description is rewritten after each download. The version is not changed here.
	cache.save();
	if (loadingPanel != null)
	    loadingPanel.destroy();

    }

    private InputStream openStreamViaCache() throws IOException {
	CacheRequest cr = cache.getCacheRequest();
	return cr.getInputStream(name);

    }

    private InputStream openStreamViaURL() throws IOException {
	if (source == null) {
	    CodeBases codeBases = CodeBases.get();
	    return codeBases.openStream(name);
	} else
	    return BrowserStuff.get().getInputStream(source);

    }

    public synchronized InputStream openStream() throws IOException {
	byte level = cache.level;
	// READONLY prefers the cached file and falls back to the network on null or IOException. It
	// never writes to disk.
	if (level == Cache.READONLY) {
	    try {
		InputStream ins = openStreamViaCache();
		if (ins != null)
		    return ins;
	    } catch (IOException ioe) {
		DSARTrace.printStackTrace(ioe);
	    }
	    return openStreamViaURL();
	} else
	    if (status == EMPTY) {
		loadAndWriteTillTheEnd();
		status = IN_CACHE;
		return openStreamViaCache();
	    } else {
		InputStream ins = openStreamViaCache();
		// The entry is marked IN_CACHE but its file is gone, so it is downloaded again.
		if (ins == null) {
		    loadAndWriteTillTheEnd();
		    return openStreamViaCache();
		} else {
		    return ins;
		}
	    }
    }

    void setLoaded() throws IOException {
	this.status = IN_CACHE;
	cache.save();
    }

}
