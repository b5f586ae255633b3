package com.lanvebex.catweb.dsarstartup;

/**
 * Entry class of the application mode: forwards to DSARStartup.main2.
 */
public class DSARStartupApplication {
	public static void main(String args[]) {
		DSARStartup.main2(args);
	}
}
