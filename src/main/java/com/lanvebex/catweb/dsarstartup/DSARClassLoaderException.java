/*
 * Adds no state to IOException; callers catch it as any IOException.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.IOException;

public class DSARClassLoaderException
    extends IOException
{
	public DSARClassLoaderException()
	{
		super();
	}

	public DSARClassLoaderException(String s)
	{
		super(s);
	}
}
