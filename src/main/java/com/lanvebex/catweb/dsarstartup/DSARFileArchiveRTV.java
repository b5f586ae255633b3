/*
 * Lists the .dsar archives under the code base path and reads the entries of one of them,
 * delegating both to ArchiveHelper.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Manages a RunTime Version located in DSAR file.
 */
class DSARFileArchiveRTV
    extends ArchiveRTV
{

	DSARFileArchiveRTV() {
		super();
	}

	String[] getAllNames() throws IOException
	{
		String path = getCodebasePath();
		return ArchiveHelper.getAllNames(path, ".dsar");
	}

	Vector getAllEntries(String name) throws IOException
	{
		String path = getCodebasePath();
		// Joins the name to the code base path with the platform file separator.
		String filename = path + File.separatorChar + name;
		return ArchiveHelper.getDSarFileEntries(filename);
	}
}
