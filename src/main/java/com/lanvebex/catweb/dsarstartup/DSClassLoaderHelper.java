/*
 * Supplies class bytes and resources from loaded DSARs to the native class loader. Lookups go
 * first to the data already held by BrowserStuff. On a miss, tryToGetDSars fetches the archives
 * that hold the name, through the DSAR hook when one is set or through ArchiveRTVManager when it
 * is on, and the lookup is repeated. getClassData fills one shared ClassData object, so callers
 * must use it before the next call.
 */
package com.lanvebex.catweb.dsarstartup;

import com.lanvebex.catweb.vmnative.dsar.ClassData;
import com.lanvebex.catweb.vmnative.dsar.ClassLoaderHelper;
import com.lanvebex.catweb.vmnative.dsar.DSARHook;
import com.lanvebex.catweb.vmnative.dsar.IClassLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class DSClassLoaderHelper
	implements ClassLoaderHelper, IClassLoader {
    
	private Inflater inflater = new Inflater(false);
    private BrowserStuff bs;
	
	public DSClassLoaderHelper(BrowserStuff _bs) {
		bs = _bs;
	}
	
	/**
	 * With a hook, only the shallow pass (deeper false) does any work; each listed DSAR is loaded
	 * in turn, a failing one is traced and skipped, and true is returned once the list has been
	 * walked.
	 */
	private boolean tryToGetDSars(String name, boolean deeper) {
		Object hook = bs.getDSARHook();
		if (hook != null) {
			if (deeper) return false; // nothing to do
			
			try {
				DSARHook dsarHook = (DSARHook)hook;
				
				// Ask the hook which DSARs hold the name and register each of them.
				
				String dsars[] = dsarHook.getDSars(name);
				if (dsars == null) return false;
				for (int i=0; i<dsars.length; i++) {
					String dsar = dsars[i];
					if (dsar != null) {
						try {
							bs.loadDSAR(dsar);
						} catch(Exception e) {
							DSARTrace.printStackTrace(e);
						}
					}
				}
				return true;
			} catch (Exception e) {
			}
			return false;
		} else if (ArchiveRTVManager.on) {
			
		    // Directly asking the ArchiveRTVManager
			
			try {
				URL archive = ArchiveRTVManager.findArchive(name, deeper);
				if (archive == null) return false;
                                System.out.println("Loading archive " + archive);
				bs.loadArchive(archive);
			} catch(IOException ioe) {
				DSARTrace.printStackTrace(ioe);
				return false;
			}
			return true;
		}
		
		return false;
	}

	private DSData getData(String name) {
		return getData(name, false); // false, unload
	}

	private DSData getData(String name, boolean unload) {
        DSData d = bs.getData(name);
		if (d == null) {
			// ArchiveRTVManager looks archives up by path form, e.g. "a.b.C" becomes
			// "a/b/C.class", while the held data stays keyed by the dotted name.
			String newName =
                ArchiveRTVManager.on ? name.replace('.', '/')+".class" : name;
			// After a miss, both the shallow and the deeper pass run, each followed by a fresh
			// lookup.
			if (tryToGetDSars(newName, false))
				d = bs.getData(name);
			if (tryToGetDSars(newName, true))
				d = bs.getData(name);
		}
		if (d != null && unload)
			bs.unloadData(name);
		return d;
	}
	
	public ClassData getClassData(String name) {
		return getClassData(name, true); // true, unload
	}
	
	private final ClassData ncd = new ClassData();
	
	/**
	 * Synchronized because the returned ClassData and the inflater are shared by all callers.
	 */
	public synchronized ClassData getClassData(String name, boolean unload) {
        
		ncd.name = name;

		// Classes under these prefixes come from the startup jar, so no archive is fetched for
		// them.
		if (
			name.startsWith("com.ms.awt.") ||
			name.startsWith("com.lanvebex.catweb.dsarstartup.") ||
			name.startsWith("com.lanvebex.catweb.vmnative.") ||
			name.startsWith("com.lanvebex.catweb.ice.") ||
			name.startsWith("com.lanvebex.portalnative.") ||
			name.startsWith("com.lanvebex.catweb.runmode.") ||
			name.startsWith("sun.awt.")
			)
        {
			
			      	ncd.inStartupJar = true;
            
            // Known not to be stored in any downloaded archive
            // ==> no DSARs to download..
            
            return ncd;
        }
        
        DSData d = getData(name, unload);
        if (d != null) {
		
			      	ncd.inStartupJar = false;
            
            // We got the data! It'll be decompressed if needed.
            
            if (d.compressed) {
                try {
                  // Compressed entries are inflated into a fresh array of the original size;
                  // malformed data yields null.
                  byte[] tmp_inflated = new byte[d.size];
                  inflater.reset();
                  inflater.setInput(d.data, 0, d.data.length);
                  inflater.inflate(tmp_inflated, 0, d.size);
				  ncd.bytes = tmp_inflated;
				  ncd.offset = 0;
				  ncd.length = d.size;
                } catch (DataFormatException dfe) {
                    return null;
                }
            } else {
			  // Uncompressed entries share one archive block, so the offset locates the class
			  // within it.
			  ncd.bytes = d.data;
			  ncd.offset = d.offset;
			  ncd.length = d.size;
            }
		return ncd;
        } else {
            
            // The class is not in any known archive.
            
		  	return null;
        }
        
	}
	
	public URL getCodeBase() {
		return bs.getCodeBase();
	}
	
	public InputStream getResourceAsStream(String name) {
		DSData d = bs.getData(name);
		if (d == null) {
			// Resources try the held data, then a shallow archive fetch, then the code bases, and
			// only if that throws a deeper archive fetch.
			if (tryToGetDSars(name, false))
				d = bs.getData(name);
		}
		if (d == null) {
			try {
				return CodeBases.get().openStream(name);
			} catch(IOException ioe) {
				DSARTrace.printStackTrace(ioe);
				if (tryToGetDSars(name, true))
					d = bs.getData(name);
			}
		}
		return (d != null) ? new ByteArrayInputStream(d.data, d.offset, d.size) : null;
	}
    
	public URL getResource(String name) {
		CodeBases cb = CodeBases.get();
            
        return cb.getResource(name);
	}
    
    public URL[] getCodeBases() {
        CodeBases cb = CodeBases.get();
        
        return cb.getCodeBases();
    }
}
