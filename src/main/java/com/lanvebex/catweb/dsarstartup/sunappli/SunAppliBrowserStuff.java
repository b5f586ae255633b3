package com.lanvebex.catweb.dsarstartup.sunappli;

import com.lanvebex.catweb.dsarstartup.Java2.Java2BrowserStuff;

/**
 * BrowserStuff of the application mode (DSARStartup.main2) on a Sun or other
 * VM: the same as the Java2 one.
 */
public class SunAppliBrowserStuff extends Java2BrowserStuff
{
}
