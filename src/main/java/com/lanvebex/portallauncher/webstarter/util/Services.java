/*
 * Static helpers for the launcher: running OS commands, downloading files, loading property files,
 * deleting directory trees and showing localized dialogs. initialize must run first, since it
 * stores the applet and finds the enclosing Frame used by dialogs, printMessage and showURL.
 * executeCommand runs a command at once on Windows; elsewhere it queues it in commandsStack until
 * flushCommands joins the queue into one shell line. doExecuteCommand then starts the process with
 * two StreamRedirector threads draining its output. It judges success by the exit code or by an
 * "endend" marker.
 */
package com.lanvebex.portallauncher.webstarter.util;

import com.lanvebex.portallauncher.webstarter.WebStarter;
import com.lanvebex.portallauncher.webstarter.awt.FileSelector;
import com.lanvebex.portallauncher.webstarter.awt.PopupWindow;
import com.lanvebex.portalnative.security.SecurityCalls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

/**
 *	The Services class implements the most basic service
 */
public class Services 
{
	private static Services singleton = null ;
    private static WebStarter fatherApplet ;

	/**
	 * Parent of every dialog below; it stays null until initialize has run.
	 */
	protected static Frame mainFrame ;
	private static boolean initialized = false ;
	
    public static final int WARNING_MESSAGE = 0 ;
    public static final int ERROR_MESSAGE = 1 ;
    public static final int INFO_MESSAGE = 2 ;

    public static Services getInstance()
    {
        if (singleton == null)
        {
            singleton = new Services() ;
        }
        return(singleton) ;
    }
	
    public static void initialize(WebStarter applet)
    {
		// Only the first call has effect; a later call with another applet keeps the first applet
		// and frame.
		if (initialized)
		{
			return ;
		}

		initialized = true ;
		getInstance() ; // create singleton
        fatherApplet = applet ;
			// The applet must sit inside a Frame: if getParent reaches null, the next step calls
			// getParent on null and throws a NullPointerException.
			Component c ;
			// walk up the component hierarchy to the enclosing frame
			for (c=fatherApplet ; !(c instanceof Frame) ; c=c.getParent())
			{
				;
			}
			mainFrame = (Frame) c ;
    }

	public static void trace(String mess)
	{
		System.out.println(mess) ;
	}

	public static Frame getMainFrame()
	{
		return(mainFrame) ;
	}

    public static void printMessage(String mess)
    {
        fatherApplet.printMessage(mess) ;
    }

	public static boolean executeCommandMinimized(String[] cmd, boolean wait, boolean now)
	{
        if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_UNIX)
        {
            // on unix, no minimization possible
            return(executeCommand(cmd, wait, now)) ;
        }
        
		String[] newCmd = null ;
        if (SecurityCalls.getInstance().getOsId() == SecurityCalls.OS_WINDOWS_NT)
        {
    		// On Windows NT, {"app.exe","-x"} becomes cmd.exe /C start /MIN /WAIT "internal"
    		// app.exe -x. start takes its first quoted argument as the window title, and /WAIT
    		// keeps cmd.exe alive until the program ends, so waiting still covers it.
    		newCmd = new String[cmd.length + 6] ;
    		newCmd[0] = "cmd.exe" ;
    		newCmd[1] = "/C" ;
    		newCmd[2] = "start" ;
    		newCmd[3] = "/MIN" ;
    		newCmd[4] = "/WAIT" ;
    		newCmd[5] = "\"internal\"" ;
    		System.arraycopy(cmd, 0, newCmd, 6, cmd.length) ;
		}
        else
        {
            newCmd = cmd ;
        }

		return(executeCommand(newCmd, wait, now)) ;
	}
    
    /**
     * Commands queued on non-Windows systems, in call order; flushCommands empties it.
     */
    private static Vector commandsStack = new Vector() ;

	public static boolean executeCommand(String[] cmd, boolean wait, boolean now)
	{
        if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS)
        {
            // on windows, execute the command directly
            return(doExecuteCommand(cmd, wait)) ;
        }
        // otherwise, add command to stack and flush it if 'now' = true
        commandsStack.addElement(cmd) ;
        // With now false the command is only queued and true is returned before anything runs; its
        // real outcome comes from a later flushCommands.
        if (now)
        {
            return(flushCommands(wait)) ;
        }
        return(true) ;
	}

    /**
     * Builds one shell line from an argument array. Each ';' becomes "\;" so the shell does not
     * read it as a separator, and each argument holding a space is wrapped in double quotes.
     * Example: {"a;b", "c d"} gives a\;b "c d". An empty array gives null.
     */
    private static String getLineCommand(String[] args)
    {
        String ret = null ;
        for (int i=0 ; i < args.length ; i++)
        {
			String curArg = args[i] ;
			int idx = -1 ;
			if ((idx = curArg.indexOf(';')) >= 0)
			{
				String newArg = curArg.substring(0, idx) ;
				int startIdx = 0 ;
				// startIdx is set inside the loop condition, so after the loop it points just past
				// the last ';' for the tail appended below.
				for ( ; (idx=curArg.indexOf(';', startIdx=idx+1)) >= 0 ; )
				{
					newArg = new StringBuffer(newArg)
									.append("\\;")
									.append(curArg.substring(startIdx, idx)).toString() ;
				} // for
				newArg = new StringBuffer(newArg)
								.append("\\;")
								.append(curArg.substring(startIdx)).toString() ;
				curArg = newArg ;
			}
            if (curArg.indexOf(" ") >= 0)
            {
                curArg = new StringBuffer("\"").append(curArg).append("\"").toString() ;
            }
            if (ret == null)
            {
                ret = curArg ;
            }
            else
            {
                ret = new StringBuffer(ret).append(" ").append(curArg).toString() ;
            }
        } // for
        return(ret) ;
    }

    public static boolean flushCommands(boolean wait)
    {
        if (commandsStack.size() == 0)
        {
            return(true) ;
        }
        // A single command runs with its own argument array, skipping the shell wrapping and
        // escaping.
        if (commandsStack.size() == 1)
        {
            // one command
            String[] fullCmd = (String[]) commandsStack.elementAt(0) ;
            commandsStack.removeAllElements() ;
            return(doExecuteCommand(fullCmd, wait)) ;
        }

        // Two or more commands are joined with "&&": {"chmod","+x","f"} and {"./f"} give chmod +x
        // f && ./f. Each later command runs only if the one before it succeeded, and the whole
        // line goes to a single shell.
        String sequentialCmds = getLineCommand((String[]) commandsStack.elementAt(0)) ;
        String cmdSep = "&&" ;
        
        // two or more commands
        String[] fullCmd = null ;
        for (int i=1 ; i < commandsStack.size() ; i++)
        {
            // flush all commands
            sequentialCmds = new StringBuffer().append(sequentialCmds)
                                        .append(" ")
                                        .append(cmdSep)
                                        .append(" ")
                                        .append(getLineCommand((String[]) commandsStack.elementAt(i))).toString() ;
        }
        if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_UNIX)
        {
            fullCmd = new String[] {"/usr/bin/sh", "-c",sequentialCmds} ;
        }
        else if (SecurityCalls.getInstance().getOsId() == SecurityCalls.OS_WINDOWS_NT)
        {
            fullCmd = new String[] {"cmd.exe", "/C", sequentialCmds} ;
        }
        else
        {
            fullCmd = new String[] {"command.com", "/C", sequentialCmds} ;
        }
        // The queue is cleared before running, so a failed run leaves nothing queued for the next
        // flush.
        commandsStack.removeAllElements() ;
        return(doExecuteCommand(fullCmd, wait)) ;
    }
    
	private static boolean doExecuteCommand(String[] cmd, boolean wait)
	{
        // The text built here is only traced; it starts with a space, and the array itself goes to
        // exec unchanged.
        String theCmd = "" ;
        for (int i=0 ; i < cmd.length ; i++)
        {
            theCmd = new StringBuffer(theCmd).append(" ").append(cmd[i]).toString() ;
        }
		trace(new StringBuffer("Execute [").append(theCmd).append("]").toString()) ;
		try
		{
            Process ps = SecurityCalls.getInstance().exec(cmd) ;
			
			// Both pipes are drained in their own threads so the child does not stall on a full
			// output buffer; both go to System.out.
			StreamRedirector outputGobbler = new StreamRedirector(ps.getInputStream(), System.out, "OUTPUT Gobbler") ; 
			StreamRedirector errorGobbler = new StreamRedirector(ps.getErrorStream(), System.out, "ERROR Gobbler") ; 
			outputGobbler.start() ;
			errorGobbler.start() ;

			if (wait)
			{
                if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS)
                {
                    int rc = ps.waitFor() ;
                    if (rc != 0)
                    {
                        return(false) ;
                    }
                    return(true) ;
                }
                
                // poll the process until it ends or an ending marker is seen
                int maxTries = 20 ;
                // Polling lasts at most 20 × 500 ms, about ten seconds.
                int delay = 500 ; // delay in millisecond
                // Still running and no marker when the tries are over: not finished, so false.
                int rc = -1 ;
                for (int i=0 ; i < maxTries ;i++)
                {
                    try
                    {
                        Thread.currentThread().sleep(delay) ;
                    }
                    catch (Exception e)
                    {
                    }
                    try
                    {
                        // exitValue throws while the process is still running, so a normal return
                        // means it has ended; otherwise the catch checks for the marker.
                        rc = ps.exitValue() ;
                        break ;
                    }
                    catch (Exception e2)
                    {
                        if (errorGobbler.isFinished() || outputGobbler.isFinished())
                        {
                            // a stream reported the ending marker: ps is considered as finished
                            trace("detected process ending marker") ;
                            return(true) ;
                        }
                    }
                } // for
                return(rc == 0) ;
			}
			else
			{
				return(true) ;
			}
		}
		catch (Exception e)
		{
			// Failure to start the process, or an interrupted waitFor, ends here and gives false.
			trace("Error") ;
			e.printStackTrace() ;
			return(false) ;
		}
	}

	public static boolean downloadHTTP(String sourceUrl, File file)
	{
		// Copies the URL's content into file in 1024-byte chunks; each opened stream is closed
		// before returning, with close errors ignored.
		InputStream is = null ;
		OutputStream os ;
		try
		{
			URL url = new URL(sourceUrl) ;
			is = url.openStream() ;
		}
		catch (Exception e)
		{
			e.printStackTrace() ;
			// false when the URL cannot be opened, the target file cannot be created, or the copy fails.
			return(false) ;
		}
		
		try
		{
			os = SecurityCalls.getInstance().newFileOutputStream(file) ;
		}
		catch (Exception e)
		{
			e.printStackTrace() ;
            try
            {
                is.close() ;
            }
            catch (Exception e2)
            {
            }
			return(false) ;
		}
	
		byte[] buffer = new byte[1024] ;
		boolean rc = true ;
	
		try
		{	
			int lengthRead = 0 ;
			// Stops at end of stream. A read or write error after this point is printed and gives
			// false: the file may be partial.
			for ( ;( lengthRead = is.read(buffer)) > 0 ; )
			{
				os.write(buffer, 0, lengthRead) ;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace() ;
			rc = false ;
		}
        try
        {
            is.close() ;
        }
        catch (Exception e2)
        {
        }
        try
        {
            os.close() ;
        }
        catch (Exception e2)
        {
        }
		return(rc) ;
	}

    public static Properties getPropertiesFromURL(String pptiesURL)
    {
		// Returns null, not an empty table, when the URL cannot be opened or parsed; Language
		// relies on this to fall back to keys.
		InputStream is = null ;
		try
		{
			URL url = new URL(pptiesURL) ;
			is = url.openStream() ;
		}
		catch (Exception e)
		{
			trace(new StringBuffer("Couldn't open [").append(pptiesURL).append("]").toString()) ;
			return(null) ;
		}
		
		Properties ppties = new Properties() ;
		try
		{
			ppties.load(is) ;
		}
		catch (IOException e)
		{
			trace(new StringBuffer("Couldn't load properties from [").append(pptiesURL).append("]").toString()) ;
			ppties = null ;
		}
        try
        {
            is.close() ;
        }
        catch (Exception e2)
        {
        }
		return(ppties) ;
    }

	public static boolean deleteDir(File fileOrDir)
	{
		// A missing path counts as deleted, so deleting twice still returns true.
		if (!fileOrDir.exists())
		{
			return(true) ;
		}
		if (fileOrDir.isFile())
		{
			return(fileOrDir.delete()) ;
		}
		boolean rc = true ;
		// list gives null when the directory cannot be read; failure is then reported with nothing
		// deleted.
		String[] subFilesAndDirs = fileOrDir.list() ;
		if (subFilesAndDirs == null)
		{
			return false ;
		}
		for (int i=0 ; i < subFilesAndDirs.length ; i++)
		{
			// Because && short-circuits, once one child fails the remaining children are not
			// attempted and the directory itself is kept.
			rc = rc && deleteDir(SecurityCalls.getInstance().newFile(fileOrDir, subFilesAndDirs[i])) ;
		}
		if (rc)
		{
			return(fileOrDir.delete()) ;
		}
		else
		{
			return false ;
		}			
	}

	public static boolean makeExecutable(File file, boolean now)
	{
        if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS)
        {
            return(true) ;
        }
        
		return(makeExecutable(new File[] {file}, now)) ;
	}
    
	public static boolean makeExecutable(File[] files, boolean now)
	{
        if (SecurityCalls.getInstance().getOsType() == SecurityCalls.OSTYPE_WINDOWS)
        {
            return(true) ;
        }
        
		// One chmod call covers all files: two files give chmod +x p1 p2. With now false it is
		// queued and runs at the next flush.
		String[] cmd = new String[files.length + 2] ;
		cmd[0] = "chmod" ;
		cmd[1] = "+x" ;
		for (int i=0 ; i < files.length ; i++)
		{
			cmd[i+2] = files[i].getPath() ;
		}
		return(executeCommandMinimized(cmd, true, now)) ;
	}

	public static void showURL(URL url)
	{
		// showDocument shows the URL in the browser window or frame named "JVM Download".
		fatherApplet.getAppletContext().showDocument(url, "JVM Download") ;
	}
    
	/**
		displays a non acknowledged message with the given type
	*/
    public static void printNonAckMessage(int type, String mess)
    {
        // Any type other than WARNING_MESSAGE or ERROR_MESSAGE gets the info title, not only
        // INFO_MESSAGE.
        String title = null ;
        switch(type)
        {
            case WARNING_MESSAGE : 
                title = Language.getInstance().getWidgetString("warning_title") ; 
                break ;
            case ERROR_MESSAGE : 
                title = Language.getInstance().getWidgetString("error_title") ; 
                break ;
            
            default : 
                title = Language.getInstance().getWidgetString("info_title") ;
                break ;
        }

		// Non-modal (false), so show returns at once while the message stays up.
		PopupWindow messWin = new PopupWindow(
									mainFrame, 
									title, 
									false,
									mess,
									new String[] {Language.getInstance().getWidgetString("basic.Ok")}) ;
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize() ;
		Dimension winDim = messWin.getSize() ;
		// Centres the window: a 300×200 window on a 1024×768 screen is placed at (362, 284).
		messWin.setLocation((screenDim.width - winDim.width) / 2, (screenDim.height - winDim.height) / 2) ;
        messWin.show() ;
    }

	public static void printAckMessage(int type, String mess)
    {
        String title = null ;
        switch(type)
        {
            case WARNING_MESSAGE : 
                title = Language.getInstance().getWidgetString("warning_title") ; 
                break ;
            case ERROR_MESSAGE : 
                title = Language.getInstance().getWidgetString("error_title") ; 
                break ;
            
            default : 
                title = Language.getInstance().getWidgetString("info_title") ;
                break ;
        }

		// Modal (true), so show blocks until the user closes the window.
		PopupWindow messWin = new PopupWindow(mainFrame, 
											title, 
											true, 
											mess,
											new String[] {Language.getInstance().getWidgetString("basic.Ok")}) ;
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize() ;
		Dimension winDim = messWin.getSize() ;
		messWin.setLocation((screenDim.width - winDim.width) / 2, (screenDim.height - winDim.height) / 2) ;
        messWin.show() ;
	}

	public static boolean askConfirmation(int type, String question)
    {
        String title = null ;
        switch(type)
        {
            case WARNING_MESSAGE : 
                title = Language.getInstance().getWidgetString("warning_title") ; 
                break ;
            case ERROR_MESSAGE : 
                title = Language.getInstance().getWidgetString("error_title") ; 
                break ;
            
            default : 
                title = Language.getInstance().getWidgetString("info_title") ;
                break ;
        }
        
		// question: boolean
		String yesStr = Language.getInstance().getWidgetString("basic.Yes") ;
		String noStr = Language.getInstance().getWidgetString("basic.No") ;
		PopupWindow questionWin = new PopupWindow(mainFrame, 
											title, 
											true, 
											question,
											new String[] {yesStr, noStr}) ;
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize() ;
		Dimension winDim = questionWin.getSize() ;
		questionWin.setLocation((screenDim.width - winDim.width) / 2, (screenDim.height - winDim.height) / 2) ;
        questionWin.show() ;
		// Only a click on the Yes label gives true; No, or closing the window with reply left
		// null, gives false.
		String reply = questionWin.getClickedButton() ;
		return((reply != null ) && reply.equals(yesStr)) ;
	}

    public static String askDirectory(String title, String defaultDir, String defaultDirName, int mode)
    {
        // Opens a modal chooser that shows directories only, through DirectoryFilter, preset to
        // defaultDir and defaultDirName.
        FileSelector fileDlg = new FileSelector(mainFrame, title, mode) ;
		fileDlg.setModal(true) ;
        fileDlg.setDirectory(defaultDir) ;
        fileDlg.setFile(defaultDirName) ;
        fileDlg.setFilenameFilter(new DirectoryFilter()) ;
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize() ;
        Dimension winDim = fileDlg.getSize() ;
		fileDlg.setLocation((screenDim.width - winDim.width) / 2, (screenDim.height - winDim.height) / 2) ;
        fileDlg.show() ;
        if (fileDlg.getFile() == null)
        {
            return(null) ;
        }
        // The result is the dialog's directory string followed directly by the file name; no
        // separator is added here.
        return(new StringBuffer().append(fileDlg.getDirectory()).append(fileDlg.getFile()).toString()) ;
    }
}
