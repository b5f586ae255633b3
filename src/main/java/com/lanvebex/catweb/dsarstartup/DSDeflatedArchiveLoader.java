/*
 * Loads archive data and keeps classes compressed in memory: each class is read separately and
 * deflated into its own array, while resources stay as one shared uncompressed block addressed by
 * offset.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.Deflater;

class DSDeflatedArchiveLoader extends DSArchiveLoader {
	
    public DSDeflatedArchiveLoader()
    {						 
	}
    
	public void loadClassesData(DataInputStream input)
		throws IOException, DSARClassLoaderException
		{
					
            byte[] tmpin = new byte[1024];
            // Room for classes that do not compress: their deflated form is a little larger.
            byte[] tmpout = new byte[2048];
            // The Inflater(false) in DSClassLoaderHelper expects this zlib-wrapped form.
            Deflater deflater = new Deflater(Deflater.BEST_SPEED, false);

            for (int i=0; i<classes.size(); i++) { 
                DSData d = (DSData)classes.elementAt(i);
                // Buffers grow to fit a larger class, with output room of the size plus an eighth
                // plus 64; e.g. 4000 bytes gives 4564.
                if (d.size > tmpin.length) {
                    tmpin = new byte[d.size];
                    tmpout = new byte[d.size + d.size / 8 + 64];
                }
                input.readFully(tmpin, 0, d.size);
                deflater.reset();
                deflater.setInput(tmpin, 0, d.size);
                deflater.finish();
                deflater.deflate(tmpout, 0, tmpout.length);
                int nout = deflater.getTotalOut();
                d.data = new byte[nout];
                // Copies only the deflated bytes, so each class keeps an array of exact length.
                System.arraycopy(tmpout, 0, d.data, 0, nout);
                d.compressed = true;
			}
		}
	
	public void loadResourcesData(DataInputStream input)
		throws IOException, DSARClassLoaderException
		{
		byte[] res_data = new byte[totalResourcesDataSize];
		input.readFully(res_data);

        for (int i=0; i<resources.size(); i++) { // references the big block with offsets
			DSData d = (DSData)resources.elementAt(i);
			d.data = res_data;
            d.compressed = false;
		}
	}
    
}
