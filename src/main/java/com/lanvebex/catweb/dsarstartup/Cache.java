package com.lanvebex.catweb.dsarstartup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The cache mechanism is as follows :
 * <ul>
 * <li> ENABLED : cache mechanism is enabled for this applet.
 * <ul>
 * <li>The cache.properties file describes which DSARs (or ZIP files) are in the
 * cache and up to which version.
 * <li>The Cache information is read from the cache.properties file when the
 * Cache is loaded. No check is made to ensure that the files are newer on the
 * server side. The versions given in cache.properties are considered right.
 * <li>The cache.properties file contains also the global version.
 * </ul>
 * <li> READONLY : cache mechanism is enabled for this applet, but changes are
 * not saved on disk.
 * <li> DISABLED : cache is ignored.
 * </ul>
 */
class Cache {

    /** File and Directory names */
    private static final String NAME_DESCRIPTION_CACHE = "cache.properties";
    /** The name of the global version file */
    static final String NAME_VERSION = "version.properties";

    /**
     * Keys are entry names and values are CacheEntry objects. getEntry creates entries on demand.
     */
    private Hashtable entries;
    private BrowserStuff browserStuff;
    private CacheRequest cacheRequest;
    private String globalVersion; // the global version of the stuff
                                    // on disk

    /** Cache levels */
    byte level;
    static final byte DISABLED = 1;
    static final byte READONLY = 2;
    static final byte ENABLED = 3; // cache mechanism enabled

    Cache(BrowserStuff browserStuff, byte cacheLevel) {
	this.level = cacheLevel;
	entries = new Hashtable(200);
	this.browserStuff = browserStuff;
	cacheRequest = browserStuff.newCacheRequest();
    }

    /**
     * Returns the version of the global file (cache or local directory)
     */
    public String getGlobalVersion() {
	return globalVersion;
    }

    /**
     * Set the version of the local global file
     */
    void setGlobalVersion(String version) {
	this.globalVersion = version;
    }

    /**
     * Empties the cache and resets the global version
     */
    private void emptyCache() throws IOException {
	destroy();
	// This placeholder global version is set whenever the cache is emptied, so a failed load still
	// leaves a non-null global version.
	globalVersion = "V0.0.0.0.NONE";
    }

    /**
     * Load the cache description file. If it failed empties the cache
     */
    boolean load() throws IOException {
	// A DISABLED cache is never read. READONLY reads the description; emptying it then only
	// forgets the entries, as destroy keeps the files.
	if (this.level == DISABLED)
	    return false;
	InputStream inputStream = cacheRequest
		.getInputStream(NAME_DESCRIPTION_CACHE);
	if (inputStream == null) {
	    // The file doesn't exist
	    emptyCache();
	    return false;
	}
	Properties props = new Properties();
	BufferedInputStream bufferedInputStream = new BufferedInputStream(
		inputStream);
	try {
	    props.load(bufferedInputStream);
	} finally {
	    bufferedInputStream.close();
	}
	// Entries are cleared only after parsing succeeds. If props.load throws, the previous entries
	// remain.
	clear();
	for (Enumeration names = props.propertyNames(); names
		.hasMoreElements();) {
	    // Every property becomes an IN_CACHE entry, including the "version.properties" key that
	    // holds the global version, so save writes it back with the rest.
	    String name = (String) names.nextElement();
	    String version = props.getProperty(name);
	    CacheEntry cacheEntry = getEntry(name);
	    cacheEntry.setVersion(version);
	    cacheEntry.setStatus(CacheEntry.IN_CACHE);
	}
	globalVersion = props.getProperty(Cache.NAME_VERSION);
	// A description without the global version key counts as invalid and wipes the files on disk
	// too.
	if (globalVersion == null) {
	    // The file exists but there is no global version in it
	    emptyCache();
	    return false;
	}
	return true;
    }

    /**
     * Saves the cache description file
     */
    public synchronized void save() throws IOException {
	if (this.level == READONLY)
	    return;
	// Saves the cache description
	Properties props = new Properties();
	// Every entry is written whatever its status. Each one needs a non-null version, since
	// Properties rejects null values.
	for (Enumeration names = entries.keys(); names.hasMoreElements();) {
	    String name = (String) names.nextElement();
	    CacheEntry cacheEntry = getEntry(name);
	    String version = cacheEntry.getVersion();
	    props.put(name, version);
	}
	OutputStream outputStream = cacheRequest
		.newOutputStream(NAME_DESCRIPTION_CACHE);
	BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
		outputStream);
	props.store(bufferedOutputStream, "This is " + NAME_DESCRIPTION_CACHE);
	bufferedOutputStream.close();
    }

    /**
     * Destroys the cache
     */
    void destroy() throws IOException {
	clear();
	// READONLY only forgets the in-memory entries and keeps the files.
	if (level == READONLY)
	    return;
	String[] names = cacheRequest.list(".");
	for (int i = 0; i < names.length; i++) {
	    String name = names[i];
	    // Only names for which isDir is false are removed, so subdirectories survive.
	    if (!cacheRequest.isDir(name))
		cacheRequest.remove(name);
	}
    }

    /**
     * Returns the associated CacheRequest
     */
    public CacheRequest getCacheRequest() {
	return cacheRequest;
    }

    /**
     * Returns the cache entry under the given name. Creates an
     * entry if it does not exist
     */
    public synchronized CacheEntry getEntry(String name) {
	// Synchronized, so concurrent callers asking for the same name share one entry.
	Object obj = entries.get(name);
	if (obj == null) {
	    CacheEntry entry = new CacheEntry(this, name);
	    entries.put(name, entry);
	    return entry;
	}
	return (CacheEntry) obj;
    }

    /**
     * Removes an entry
     */
    public synchronized void removeEntry(String name) {
	entries.remove(name);
    }

    private void clear() {
	entries.clear();
    }

    /**
     * Returns the URL base of the application
     */
    URL getCodeBase() {
	return browserStuff.getCodeBase();
    }

}
