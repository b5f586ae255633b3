package com.lanvebex.catweb.dsarstartup;

import com.lanvebex.portalnative.proxy.ProxyConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Holds the list of code bases the DSAR files are loaded from.
 */
public class CodeBases {

    private static CodeBases instance;
    private URL[] codeBases;
    private boolean filesEnabled = false;

    /**
     * Creates the code bases from the RTV list. A "+" entry in the list marks
     * the position of the given codeBase; without it the codeBase comes first.
     */
    private CodeBases(URL codeBase, String rtvs) {

	// This one-element array returns the index of the "+" slot. A value of -1 means there is no
	// "+".
	int[] posCodeBase = new int[1];
	posCodeBase[0] = -1;

	URL[] urls = getURLs(rtvs, posCodeBase);

	if (posCodeBase[0] != -1) {
	    // The "+" slot already exists in urls, so codeBase fills it in place.
	    urls[posCodeBase[0]] = codeBase;
	    codeBases = urls;

	} else {
	    // Example: "a;b" with no "+" gives [codeBase, a, b] before compact.
	    codeBases = new URL[urls.length + 1];
	    codeBases[0] = codeBase;
	    System.arraycopy(urls, 0, codeBases, 1, urls.length);
	}
	compact();
    }

    URL[] getCodeBases() {
	return codeBases;
    }

    private void compact() {
	// Look for duplicate
	Hashtable codeBaseTable = new Hashtable();
	int index = 0;
	for (int i = 0; i < codeBases.length; i++) {
	    URL codeBase = codeBases[i];
	    // put returns the previous value, so a non-null result means a duplicate. The first
	    // occurrence wins and order is kept.
	    if (codeBase != null && codeBaseTable.put(codeBase, codeBase) == null) {
		// This codeBase is not already seen.
		// keep it !
		codeBases[index++] = codeBase;
	    }
	}

	URL[] oldCodeBases = codeBases;
	codeBases = new URL[index];
	System.arraycopy(oldCodeBases, 0, codeBases, 0, index);
    }

    private URL[] getURLs(String rtvs, int[] posCodeBase) {
	if (rtvs == null)
	    return new URL[0];

	// Scans the RTVs and creates the codeBases
	StringTokenizer tokenizer = new StringTokenizer(rtvs,
		File.pathSeparator);
	// The array is sized for every token. Tokens that are not protected readable directories take
	// no slot and are trimmed below.
	int count = tokenizer.countTokens();
	URL[] codeBaseArray = new URL[count];
	int index = 0;

	boolean fix13Needed = false;
	if (JavaVersion.IsGreaterOrEqualThan(1, 3, 0) == 1) {
	    fix13Needed = true;
	}

	for (int i = 0; i < count; i++) {
	    String codeFilename = tokenizer.nextToken();
	    if ("+".equals(codeFilename)) {
		filesEnabled = true;
		// Reserve the slot filled later with the applet codeBase
		posCodeBase[0] = index++;
	    } else {
		// Is this file a readable directory ? Is this directory
		// protected ?
		File file = new File(codeFilename);
		if (BrowserStuff.isProtectedReadableDir(file)) {
		    String absolutePath = file.getAbsolutePath();

		    // UNC paths (\\host\share) need extra leading slashes to
		    // form a valid file URL
		    if (fix13Needed && (absolutePath.length() > 2)) {
			if ((absolutePath.charAt(0) == '\\') && (absolutePath.charAt(1) == '\\')) {
			    absolutePath = "//" + absolutePath;
			}
		    }

		    // The trailing separator makes new URL(codeBase, name) resolve name inside the
		    // directory instead of replacing its last segment.
		    String fileCodeBase = "file:" + absolutePath
			    + File.separatorChar;
		    DSARTrace.println("File codebase[" + index + "]="
			    + fileCodeBase);
		    try {
			// index is incremented before new URL runs, so a malformed URL leaves a null slot,
			// which compact drops.
			codeBaseArray[index++] = new URL(fileCodeBase);
		    } catch (MalformedURLException mue) {
			DSARTrace.printStackTrace(mue);
		    }
		}
	    }
	}

	// Cleans up the unused URLs
	URL[] trimmedCodeBases = new URL[index];
	System.arraycopy(codeBaseArray, 0, trimmedCodeBases, 0, index);

	return trimmedCodeBases;
    }

    /**
     * Puts the URLs of the given RTVs in front of the existing code bases and
     * enables file access
     */
    void addRTVs(String rtvs) {
	// A "+" here only leaves an empty slot, which compact drops: the code base is already listed.
	URL[] rtvUrls = getURLs(rtvs, new int[1]);
	URL[] existingUrls = codeBases;
	// The new RTV URLs go first and so take precedence. compact then keeps the first copy of any
	// duplicate.
	codeBases = new URL[rtvUrls.length + existingUrls.length];
	System.arraycopy(rtvUrls, 0, codeBases, 0, rtvUrls.length);
	System.arraycopy(existingUrls, 0, codeBases, rtvUrls.length,
		existingUrls.length);
	filesEnabled = true;
	compact();
    }

    /**
     * Gets the singleton
     */
    public static CodeBases get() {
	return instance;
    }

    /**
     * Opens a stream to a file which has the given name
     */
    public InputStream openStream(String name) throws IOException {
	IOException lastException = null;
	// Code bases are tried in order and the first that opens wins. The last IOException is
	// rethrown if none do.
	for (int i = 0; i < codeBases.length; i++) {
	    URL codeBase = codeBases[i];
	    if (codeBase != null) {
		URL url = null;
		try {
		    url = new URL(codeBase, name);

		    // Until the BrowserStuff exists (startup.properties, messages, version), files are
		    // read as any other code base is.
		    BrowserStuff browserStuff = BrowserStuff.get();
		    if (filesEnabled && browserStuff != null) {
			InputStream ins = browserStuff.getInputStream(url);
			System.out.println("Loading from: [" + url+ "]");
			return ins;
		    } else {
			return ProxyConfiguration.getInstance().openStream(
					url);
		    }
		} catch (IOException mue) {
		    lastException = mue;
		}
	    }
	}
	if (lastException == null) {
	    lastException = new IOException("File " + name
		    + "in CodeBases not found");
	}
	throw lastException;
    }

    /**
     * Singleton boring methods
     */
    static CodeBases create(URL codeBase, String rtvs) {
	// Each call replaces the previous instance. get returns null until create has run.
	instance = new CodeBases(codeBase, rtvs);
	return instance;
    }

    /**
     * Returns the URL of a resource given its name.
     */
    URL getResource(String name) {
	BrowserStuff browserStuff = BrowserStuff.get();
	for (int i = 0; i < codeBases.length; i++) {
	    try {
		URL codeBase = codeBases[i];
		URL url = new URL(codeBase, name);
		// Existence is tested by opening and then closing a stream.
		InputStream inputStream = browserStuff.getInputStream(url);
		inputStream.close();
		return url;
	    } catch (IOException ioe) {
		// Go to next codeBase...
	    }
	}
	return null;
    }
}
