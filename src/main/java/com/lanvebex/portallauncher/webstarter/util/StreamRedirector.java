/*
 * Runs as its own thread, copying a process stream to another stream in 32-byte chunks until end
 * of stream. It raises a volatile flag, read by the polling thread in Services, once a chunk
 * contains "endend".
 */
package com.lanvebex.portallauncher.webstarter.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 *	The StreamRedirector class is used to start a stream redirection thread
 */
class StreamRedirector extends Thread
{
    InputStream is ;
    OutputStream os ;
    byte[] buffer = new byte[32] ;
	volatile boolean isFinished = false ;

    public StreamRedirector(InputStream is, OutputStream os, String name)
    {
        super(name) ;
        this.is = is ;
        this.os = os ;
    }
	
	public boolean isFinished()
	{
		return(isFinished) ;
	}

    public void run()
    {		
        try
        {
            int lengthRead = 0 ;
            while ( ( lengthRead = is.read(buffer)) > 0 )
            {
				os.write(buffer, 0, lengthRead) ;
				// The chunk is decoded with the platform default charset, and the marker is
				// searched within this chunk only.
				String str = new String(buffer, 0, lengthRead) ;
				if (str.indexOf("endend") >= 0)
				{
					isFinished = true ;
				}
            }
        }
        catch (Exception e)
        {
            e.printStackTrace() ;
        }
    }
}
