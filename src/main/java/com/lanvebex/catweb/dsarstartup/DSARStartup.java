/*
 * Public entry class whose two static entry points forward unchanged to DSARStartup2.
 */
package com.lanvebex.catweb.dsarstartup;

public class DSARStartup extends DSARStartup2 {
	public static void main2(String[] args) {
		DSARStartup2.main2(args);
	}

	public static void main(String args[]) {
		DSARStartup2.main(args);
	}
}
