/*
 * Runs security-sensitive operations (thread control, native library loading, system properties,
 * printing, file streams, process launch, URL connections, sockets, name lookup and native handles
 * of an AWT Canvas) inside AccessController.doPrivileged, so the code that calls in need not hold
 * those permissions itself. Each static method wraps one call in an anonymous action and boxes a
 * primitive result into Object. PrivilegedAction variants log any Exception and return null. The
 * I/O variants use PrivilegedExceptionAction, log and rethrow, then unwrap
 * PrivilegedActionException back to the declared checked type. The class holds no state.
 */
package com.lanvebex.portalnative.security;

import com.lanvebex.catweb.vmnative.awt.JAWTDrawingSurface;
import com.lanvebex.catweb.vmnative.awt.JAWTDrawingSurfaceInfo;
import com.lanvebex.catweb.vmnative.awt.MJAWT;
import com.lanvebex.catweb.vmnative.awt.win32.JAWTWin32DrawingSurfaceInfo;
import com.lanvebex.catweb.vmnative.awt.x11.JAWTX11DrawingSurfaceInfo;

import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

public final class Java2SecuredCalls
{
    /**
     * Private and empty, so the class is never instantiated and all entry points are static.
     */
    private Java2SecuredCalls()
    {
    }

    /**
     * Changes a thread's priority with this class's permissions, so a caller not allowed to modify
     * that thread can still do it. A priority outside Thread.MIN_PRIORITY to Thread.MAX_PRIORITY,
     * for example 11, makes setPriority throw IllegalArgumentException, which is logged and
     * swallowed and leaves the thread unchanged. A value above the thread group's maximum is
     * lowered to that maximum.
     */
    public static void setThreadPriority(final Thread t, final int priority)
    {
        java.security.AccessController.doPrivileged( new java.security.PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    t.setPriority(priority);

                    return null;
                }
                catch(Exception e)
                {
                    // Failures are only printed. The caller gets no signal, because the action's
                    // null result is discarded.
                    System.out.println("ERROR: Java2SecuredCalls.setThreadPriority(): "+e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Stops the given thread under this class's permissions. t.stop makes the target thread throw
     * ThreadDeath wherever it is executing, and monitors it holds are released as that propagates.
     * Only Exceptions thrown by the call in the current thread are caught and logged.
     */
    public static void stopThread(final Thread t)
    {
        java.security.AccessController.doPrivileged( new java.security.PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    t.stop();

                    return null;
                }
                catch(Exception e)
                {
                    System.out.println("ERROR: Java2SecuredCalls.stopThread(thread): "+e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    public static void stopThread(final Thread t, final Throwable throwable)
    {
        java.security.AccessController.doPrivileged( new java.security.PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    t.stop();

                    return null;
                }
                catch(Exception e)
                {
                    System.out.println("ERROR: Java2SecuredCalls.stopThread(thread,throwable): "+e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Reports whether t is the thread running this call. A null t always gives false, since
     * Thread.currentThread is never null.
     */
    public static boolean isCurrentThread(final Thread t)
    {
        Boolean res = (Boolean)java.security.AccessController.doPrivileged( new java.security.PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    boolean res = (Thread.currentThread() == t);

                    // run must return an Object, so the result is boxed here and unboxed again
                    // after doPrivileged returns.
                    return new Boolean(res);
                }
                catch(Exception e)
                {
                    System.out.println("ERROR: Java2SecuredCalls.isCurrentThread(): "+e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
        });

        return res.booleanValue();
    }

    /**
     * Loads a native library by bare name. The JVM maps the name to the platform file name, for
     * example foo to libfoo.so or foo.dll, and searches java.library.path. Running privileged
     * means only this class needs the permission to load it.
     */
    public static void loadLibrary(final String library)
    {
        java.security.AccessController.doPrivileged( new java.security.PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                	System.loadLibrary(library);
                	return null;
                }
                catch(Exception e)
                {
                    // A missing or unloadable library raises UnsatisfiedLinkError. That is an
                    // Error rather than an Exception, so it passes this catch and reaches the
                    // caller. Only exceptions such as the NullPointerException from a null name
                    // are logged and swallowed.
                    System.out.println("ERROR: Java2SecuredCalls.loadLibrary(): "+e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }
    
    /**
     * Same as loadLibrary, except that System.load expects a complete absolute file path rather
     * than a bare name. A relative path makes it throw UnsatisfiedLinkError, which is an Error and
     * so is not caught here.
     */
    public static void load(final String library)
    {
        java.security.AccessController.doPrivileged( new java.security.PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                	System.load(library);
                	return null;
                }
                catch(Exception e)
                {
                    System.out.println("ERROR: Java2SecuredCalls.load(): "+e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }
    /**
     * Reads one system property privileged, so callers without read permission still get the
     * value. It returns null when the property is unset and also when the lookup fails, for
     * example a null name (NullPointerException) or an empty name (IllegalArgumentException).
     * Callers therefore cannot tell these cases apart.
     */
    public static String getSystemProperty(final String name)
    {
        return (String)java.security.AccessController.doPrivileged( new java.security.PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    return System.getProperty(name);
                }
                catch(Exception e)
                {
                    System.out.println("ERROR: Java2SecuredCalls.getSystemProperty(): "+e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Returns the JVM's own Properties object as System.getProperties gives it, so changes made to
     * the result alter the system properties everywhere. The result is null only if the lookup
     * throws.
     */
    public static Properties getSystemProperties()
    {
        return (Properties)java.security.AccessController.doPrivileged( new java.security.PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    return System.getProperties();
                }
                catch(Exception e)
                {
                    System.out.println("ERROR: Java2SecuredCalls.getSystemProperties(): "+e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Replaces the whole system property set with props. Passing null makes System.setProperties
     * rebuild the default set rather than leave it empty.
     */
    public static void setSystemProperties(final Properties props)
    {
        java.security.AccessController.doPrivileged( new java.security.PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    System.setProperties(props);

                    return null;
                }
                catch(Exception e)
                {
                    System.out.println("ERROR: Java2SecuredCalls.setSystemProperties(): "+e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Opens a print job through the default toolkit. The result is null when the user cancels the
     * print dialog and also when an exception such as HeadlessException is logged, so callers must
     * check for null before printing.
     */
    public static java.awt.PrintJob getPrintJob(final Frame frame, final String jobtitle, final Properties props)
    {
        return (java.awt.PrintJob)java.security.AccessController.doPrivileged( new java.security.PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    return Toolkit.getDefaultToolkit().getPrintJob(frame,jobtitle,props);
                }
                catch(Exception e)
                {
                    System.out.println("ERROR: Java2SecuredCalls.getPrintJob(): "+e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Same as the other getPrintJob, but job and page settings come as attribute objects instead
     * of a Properties table, with the same null-on-cancel or failure result.
     */
    public static java.awt.PrintJob getPrintJob(final Frame frame, final String jobtitle, final JobAttributes jobAttributes, final PageAttributes pageAttributes)
    {
        return (java.awt.PrintJob)java.security.AccessController.doPrivileged( new java.security.PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    return Toolkit.getDefaultToolkit().getPrintJob(frame,jobtitle,jobAttributes,pageAttributes);
                }
                catch(Exception e)
                {
                    System.out.println("ERROR: Java2SecuredCalls.getPrintJob(): "+e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Opens a file for reading privileged. A missing or unreadable file gives
     * FileNotFoundException inside run. doPrivileged wraps that checked exception in
     * PrivilegedActionException, and the catch below unwraps it, so the caller sees the original
     * IOException.
     */
    public static java.io.FileInputStream newFileInputStream(final File file) throws IOException
    {
        try
        {
            return (java.io.FileInputStream)java.security.AccessController.doPrivileged( new java.security.PrivilegedExceptionAction()
            {
                public Object run() throws IOException
                {
                    try
                    {
                        return new java.io.FileInputStream(file);
                    }
                    catch(Exception e)
                    {
                        System.out.println("ERROR: Java2SecuredCalls.newFileInputStream(): "+e.getMessage());
                        e.printStackTrace();
                        // The try body can throw only IOException or unchecked exceptions, so this
                        // rethrow fits the run method's throws clause. Unchecked ones leave
                        // doPrivileged without being wrapped.
                        throw e;
                    }
                }
            });
        }
        catch(java.security.PrivilegedActionException e)
        {
            // The cast holds because doPrivileged wraps only checked exceptions, and IOException
            // is the only checked exception run can throw.
            throw (IOException)e.getException();
        }
    }

    /**
     * Opens the file for writing, creating it if absent and truncating existing content to zero
     * length. Errors follow the same log, wrap and unwrap path as in newFileInputStream.
     */
    public static java.io.FileOutputStream newFileOutputStream(final File file) throws IOException
    {
        try
        {
            return (java.io.FileOutputStream)java.security.AccessController.doPrivileged( new java.security.PrivilegedExceptionAction()
            {
                public Object run() throws IOException
                {
                    try
                    {
                        return new java.io.FileOutputStream(file);
                    }
                    catch(Exception e)
                    {
                        System.out.println("ERROR: Java2SecuredCalls.newFileOutputStream(): "+e.getMessage());
                        e.printStackTrace();
                        throw e;
                    }
                }
            });
        }
        catch(java.security.PrivilegedActionException e)
        {
            throw (IOException)e.getException();
        }
    }

    /**
     * Builds a File object privileged; constructing it does not touch the disk. A null path makes
     * the File constructor throw NullPointerException, which is logged and turned into a null
     * result.
     */
    public static File getFile(final String path)
    {
        return (File)java.security.AccessController.doPrivileged( new java.security.PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    return new File(path);
                }
                catch(Exception e)
                {
                    System.out.println("ERROR: Java2SecuredCalls.getFile(): "+e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Starts a process from the command array and environment. A null envp makes the child inherit
     * the current environment. An IOException, for instance when the program cannot be found,
     * reaches the caller unwrapped. An empty cmdarray throws IndexOutOfBoundsException, which is
     * unchecked and so leaves doPrivileged directly after being logged.
     */
    public static Process exec(final String[] cmdarray, final String[] envp) throws IOException
    {
        try
        {
            return (Process)java.security.AccessController.doPrivileged( new java.security.PrivilegedExceptionAction()
            {
                public Object run() throws IOException
                {
                    try
                    {
                        return Runtime.getRuntime().exec(cmdarray,envp);
                    }
                    catch(Exception e)
                    {
                        System.out.println("ERROR: Java2SecuredCalls.exec(): "+e.getMessage());
                        e.printStackTrace();
                        throw e;
                    }
                }
            });
        }
        catch(java.security.PrivilegedActionException e)
        {
            throw (IOException)e.getException();
        }
    }

    /**
     * Gets the connection's input stream privileged. URLConnection.getInputStream connects first
     * if needed, so the network permission check runs under this class's domain. I/O failures
     * reach the caller as the original IOException.
     */
    public static java.io.InputStream getInputStream(final URLConnection _urlConnection) throws IOException
    {
        try
        {
            return (java.io.InputStream)java.security.AccessController.doPrivileged( new java.security.PrivilegedExceptionAction()
            {
                public Object run() throws IOException
                {
                    try
                    {
                        return _urlConnection.getInputStream();
                    }
                    catch(Exception e)
                    {
                        System.out.println("ERROR: Java2SecuredCalls.getInputStream(): "+e.getMessage());
                        e.printStackTrace();
                        throw e;
                    }
                }

            });
        }
        catch(java.security.PrivilegedActionException e)
        {
            throw (IOException)e.getException();
        }
    }

    /**
     * Same error path as getInputStream: any IOException from getOutputStream is logged, wrapped
     * by doPrivileged and unwrapped again for the caller.
     */
    public static java.io.OutputStream getOutputStream(final URLConnection _urlConnection) throws IOException
    {
        try
        {
            return (java.io.OutputStream)java.security.AccessController.doPrivileged( new java.security.PrivilegedExceptionAction()
            {
                public Object run() throws IOException
                {
                    try
                    {
                        return _urlConnection.getOutputStream();
                    }
                    catch(Exception e)
                    {
                        System.out.println("ERROR: Java2SecuredCalls.getOutputStream(): "+e.getMessage());
                        e.printStackTrace();
                        throw e;
                    }
                }
            });
        }
        catch(java.security.PrivilegedActionException e)
        {
            throw (IOException)e.getException();
        }
    }

    /**
     * Returns the AWT system event queue, a lookup that is permission-checked when a security
     * manager is installed. The result is null only if the lookup throws.
     */
    public static EventQueue getSystemEventQueue()
    {
        return (EventQueue)java.security.AccessController.doPrivileged( new java.security.PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    Toolkit tk = Toolkit.getDefaultToolkit();
                    return tk.getSystemEventQueue();
                }
                catch(Exception e)
                {
                    System.out.println("ERROR: Java2SecuredCalls.getSystemEventQueue(): "+e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Opens the connection privileged. URLConnection ignores connect on an already opened
     * connection, so calling it again before getInputStream or getOutputStream has no further
     * effect.
     */
    public static void connect(final URLConnection  connection) throws IOException
    {
        try
        {
            java.security.AccessController.doPrivileged( new java.security.PrivilegedExceptionAction()
            {
                public Object run() throws IOException
                {
                    try
                    {
                        connection.connect();

                        return null;
                    }
                    catch(Exception e)
                    {
                        System.out.println("ERROR: Java2SecuredCalls.connect(): "+e.getMessage());
                        e.printStackTrace();
                        throw e;
                    }
                }
            });
        }
        catch(java.security.PrivilegedActionException e)
        {
            throw (IOException)e.getException();
        }
    }

    /**
     * Opens a TCP socket to ia on port, with the connect permission checked against this class. A
     * port outside 0 to 65535 gives IllegalArgumentException, which is unchecked and reaches the
     * caller unwrapped after logging. A refused connection arrives as the original IOException.
     */
    public static Socket newSocket(final InetAddress ia, final int port) throws IOException
    {
        try
        {
            return (Socket)java.security.AccessController.doPrivileged( new java.security.PrivilegedExceptionAction()
            {
                public Object run() throws IOException
                {
                    try
                    {
                        return new Socket(ia,port);
                    }
                    catch(Exception e)
                    {
                        System.out.println("ERROR: Java2SecuredCalls.newSocket(): "+e.getMessage());
                        e.printStackTrace();
                        throw e;
                    }
                }

            });
        }
        catch(java.security.PrivilegedActionException e)
        {
            throw (IOException)e.getException();
        }
    }

    /**
     * Blocks in ss.accept until a client connects. It runs privileged, so the accept permission
     * check for the remote address uses this class's domain.
     */
    public static Socket accept(final ServerSocket ss) throws IOException
    {
        try
        {
            return (Socket)java.security.AccessController.doPrivileged( new java.security.PrivilegedExceptionAction()
            {
                public Object run() throws IOException
                {
                    try
                    {
                        return ss.accept();
                    }
                    catch(Exception e)
                    {
                        System.out.println("ERROR: Java2SecuredCalls.accept(): "+e.getMessage());
                        e.printStackTrace();
                        throw e;
                    }
                }
            });
        }
        catch(java.security.PrivilegedActionException e)
        {
            throw (IOException)e.getException();
        }
    }
    
    /**
     * Resolves a host name or literal address. UnknownHostException, a subclass of IOException, is
     * the only checked exception here, which is why the catch below can cast to it. A null host
     * resolves to the loopback address rather than failing.
     */
    public static InetAddress getInetAddressByName(final String host) throws UnknownHostException
    {
        try
        {
            return (InetAddress)java.security.AccessController.doPrivileged( new java.security.PrivilegedExceptionAction()
            {
                public Object run() throws UnknownHostException
                {
                    try
                    {
                        return InetAddress.getByName(host);
                    }
                    catch(Exception e)
                    {
                        System.out.println("ERROR: Java2SecuredCalls.getInetAddressByName(): "+e.getMessage());
                        e.printStackTrace();
                        throw e;
                    }
                }
            });
        }
        catch(java.security.PrivilegedActionException e)
        {
            throw (UnknownHostException)e.getException();
        }
    }
    
    /**
     * Returns the host name for ia, possibly through a reverse lookup. InetAddress.getHostName
     * falls back to the textual address when the lookup fails or is not permitted, so a non-null
     * result does not mean a name was found.
     */
    public static String getHostName(final InetAddress ia)
    {
        return (String)java.security.AccessController.doPrivileged( new java.security.PrivilegedAction()
        {
            public Object run()
            {
            	try
                {
                   
                    return ia.getHostName();
                }
                catch(Exception e)
                {
                    System.out.println("ERROR: Java2SecuredCalls.getHostName(): "+e.getMessage());
                    e.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Returns the native window handle of a Canvas from the Windows drawing surface info. On
     * another platform the cast to the Win32 info fails with ClassCastException, which is logged,
     * so run returns null and the method returns 0. Any other failure also yields 0, so callers
     * treat 0 as no handle.
     */
    public static long getWindowHandleW(final Canvas canvas)
    {
        Long val = (Long)java.security.AccessController.doPrivileged
        (
            new java.security.PrivilegedAction()
            {
                public Object run()
                {
                    try
                    {
                    	JAWTDrawingSurface d = MJAWT.GetAWT().getDrawingSurface(canvas);
                    	JAWTWin32DrawingSurfaceInfo wdsi = (JAWTWin32DrawingSurfaceInfo) d.getDSI();
                       	
                    	// The handle is read only between lock and unlock on the same surface info
                    	// object.
                    	wdsi.lock(); 
                    	// Get the window's handle
                    	long hWnd = wdsi.getHWnd();
                    	wdsi.unlock();


                    	return new Long(hWnd);
                    }
                    catch(Exception e)
                    {
                        System.out.println("ERROR: Java2SecuredCalls.loadClass(): "+e.getMessage());
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        );
        return val==null?0:val.longValue();
    }
    
    /**
     * X11 counterpart of getWindowHandleW that returns the drawable. Unlike it, no lock is taken
     * here; lock and unlock are separate public entry points. On a non-X11 surface the cast
     * throws, run returns null and the result is 0.
     */
    public static long getWindowHandleX(final Canvas canvas)
    {
        Long val = (Long)java.security.AccessController.doPrivileged
        (
            new java.security.PrivilegedAction()
            {
                public Object run()
                {
                    try
                    {
                    	JAWTDrawingSurface d = MJAWT.GetAWT().getDrawingSurface(canvas);
                    	JAWTX11DrawingSurfaceInfo xdsi = (JAWTX11DrawingSurfaceInfo) d.getDSI();
                       	
                    	// Get the drawable
                    	long drawable = xdsi.getDrawable();

                    	return new Long(drawable);
                    }
                    catch(Exception e)
                    {
                        System.out.println("ERROR: Java2SecuredCalls.loadClass(): "+e.getMessage());
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        );
        return val==null?0:val.longValue();
    }
    
    /**
     * Returns the X11 display from the canvas's drawing surface info, with the same rule as
     * getWindowHandleX: 0 whenever any step throws.
     */
    public static long getDisplay(final Canvas canvas)
    {
        Long val = (Long)java.security.AccessController.doPrivileged
        (
            new java.security.PrivilegedAction()
            {
                public Object run()
                {
                    try
                    {
                    	JAWTDrawingSurface d = MJAWT.GetAWT().getDrawingSurface(canvas);
                    	JAWTX11DrawingSurfaceInfo xdsi = (JAWTX11DrawingSurfaceInfo) d.getDSI();
                       	                    	
                    	long display = xdsi.getDisplay();
                    	                    	
                    	return new Long(display);
                    }
                    catch(Exception e)
                    {
                        System.out.println("ERROR: Java2SecuredCalls.loadClass(): "+e.getMessage());
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        );
        return val==null?0:val.longValue();
    }
    
    /**
     * Returns the X11 visual ID for the canvas, again 0 when the surface info is not X11 or any
     * step throws.
     */
    public static long getVisualID(final Canvas canvas)
    {
        Long val = (Long)java.security.AccessController.doPrivileged
        (
            new java.security.PrivilegedAction()
            {
                public Object run()
                {
                    try
                    {
                    	JAWTDrawingSurface d = MJAWT.GetAWT().getDrawingSurface(canvas);
                    	JAWTX11DrawingSurfaceInfo xdsi = (JAWTX11DrawingSurfaceInfo) d.getDSI();
                       	
                    	long visualID = xdsi.getVisualID();

                    	return new Long(visualID);
                    }
                    catch(Exception e)
                    {
                        System.out.println("ERROR: Java2SecuredCalls.loadClass(): "+e.getMessage());
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        );
        
        return val==null?0:val.longValue();
    }

    
    /**
     * Locks the canvas's drawing surface info, fetched through a new getDrawingSurface lookup on
     * every call. Any failure is only logged, so the caller cannot tell whether the lock was
     * taken.
     */
    public static void lock(final Canvas canvas)
    {
        java.security.AccessController.doPrivileged
        (
            new java.security.PrivilegedAction()
            {
                public Object run()
                {
                    try
                    {
                    	JAWTDrawingSurface d = MJAWT.GetAWT().getDrawingSurface(canvas);
                    	JAWTDrawingSurfaceInfo dsi = d.getDSI();
                       	
                    	dsi.lock();                    	                        

                    	return null;
                    }
                    catch(Exception e)
                    {
                        System.out.println("ERROR: Java2SecuredCalls.loadClass(): "+e.getMessage());
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        );
    }
    
    /**
     * Counterpart of lock: it looks the surface info up again and unlocks it. Failures are only
     * logged, just as in lock.
     */
    public static void unlock(final Canvas canvas)
    {
        java.security.AccessController.doPrivileged
        (
            new java.security.PrivilegedAction()
            {
                public Object run()
                {
                    try
                    {
                    	JAWTDrawingSurface d = MJAWT.GetAWT().getDrawingSurface(canvas);                    	
                    	JAWTDrawingSurfaceInfo dsi = d.getDSI();   
                    	
                    	dsi.unlock();

                    	return null;
                    }
                    catch(Exception e)
                    {
                        System.out.println("ERROR: Java2SecuredCalls.loadClass(): "+e.getMessage());
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        );
    }

}
