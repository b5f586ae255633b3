/*
 * Static trace output to standard output, enabled by the public on flag; the "DSARStartup:" prefix
 * appears once at the start of each line, since print clears displayName and println and
 * printStackTrace set it again.
 */
package com.lanvebex.catweb.dsarstartup;

public class DSARTrace {
	
 	public static boolean on = false;
	public static boolean displayName = true;
	
	private static void printName()
	{
   		if( displayName )
       		System.out.print("DSARStartup:");
   		displayName = false;
  	}
	
	public static void println(String s)
	{
   		if( on )
   		{
       		printName();
       		System.out.println(s);
       		displayName = true;
		}
    }
	
	public static void println(Object o)
	{
		if( on )
			println( o.toString() );
	}
	
	public static void print(Object o)
	{
   		if( on )
       		print( o.toString() );
	}
	
	public static void print(String s)
	{
   		if( on )
   		{
       		printName();
       		System.out.print(s);
		}
    }
	
	public static void printStackTrace(Throwable t)
	{
   		if( on )
   		{
       		printName();
       		t.printStackTrace(System.out);
       		displayName = true;
		}
	}
}
