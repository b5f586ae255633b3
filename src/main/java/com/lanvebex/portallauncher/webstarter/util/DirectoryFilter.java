/*
 * Accepts a name only when it resolves to a directory, so a file dialog given this filter lists
 * folders alone. The File is built through SecurityCalls rather than with new File.
 */
package com.lanvebex.portallauncher.webstarter.util;

import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.File;
import java.io.FilenameFilter;

//--------------------------------------------------------------------------------------------------

/**
 * The DirectoryFilter Class is a simple filter class to filter directories only
 */

public class DirectoryFilter implements java.io.FilenameFilter 
{
    public boolean accept(java.io.File dir, String name) 
    {
        File sel = SecurityCalls.getInstance().newFile(dir, name);
        return(sel.isDirectory());
    }
}

//--------------------------------------------------------------------------------------------------
