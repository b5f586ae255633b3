/*
 * Static wrapper passing a library name straight to System.loadLibrary.
 */
package com.lanvebex.catweb.portalnative.plnloadlib;

public class LoadLibrary
{
	public static void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException
	{
		System.loadLibrary(libName);
	}
}
