package com.lanvebex.catweb.vmnative.dsar;

/**
 * Set through BrowserStuff.setDSARHook: tells which DSARs hold a name.
 */
public interface DSARHook {
    /**
     * The DSARs holding the class or resource name, or null when none does.
     */
    public String[] getDSars(String name);
}
