package com.lanvebex.catweb.vmnative.dsar;

import java.io.InputStream;
import java.net.URL;

/**
 * The DSAR class loaders' access to resources and code bases.
 */
public interface IClassLoader {
    public InputStream getResourceAsStream(String name);

    public URL getResource(String name);

    public URL[] getCodeBases();
}
