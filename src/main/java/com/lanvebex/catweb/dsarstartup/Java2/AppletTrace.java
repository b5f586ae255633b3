package com.lanvebex.catweb.dsarstartup.Java2;

/**
 * Class to manage the Java2 Applet console trace
 *
*/
public class AppletTrace
{
	//Defining different level of MIL debugging console
	// Level 1 is used for important steps message
	public static int BASIC_LEVEL = 1;
	// Level 2 is used for tracing stages of operation
	public static int MEDIUM_LEVEL = 2;
	// Level 3 is used for tracing each instruction
	public static int ADVANCED_LEVEL = 3;

	//Defining Level of Console debug messages
	private static int traceLevel = ADVANCED_LEVEL;
	//Defining state of Console (ON/OFF)
	private static boolean traceOn = false ; 

	
	/**
	 * Method to handle the printing of the trace
	 *
	 * @param level level of the message to be printed
	 * @param trace message to be printed in the console 
	 */
	public static void printTrace(int level, String trace) 
	{
		if (traceOn && (level <= traceLevel) )
		{
		 System.out.println(trace);
		}
	}

	/**
	 * Method to handle the printing of the Exception stack trace
	 *
	 * @param t Throwable object corresponding to the Exception for which Call stack is to be printed
	 */
	public static void printStack(Throwable t)
	{
		if (traceOn && (traceLevel == ADVANCED_LEVEL))
			t.printStackTrace();
	}

}
