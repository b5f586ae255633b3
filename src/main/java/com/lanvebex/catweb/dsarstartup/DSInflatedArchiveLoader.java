package com.lanvebex.catweb.dsarstartup;

import java.io.DataInputStream;
import java.io.IOException;

class DSInflatedArchiveLoader extends DSArchiveLoader {
	
    public DSInflatedArchiveLoader()
    {						 
	}
    
	public void loadClassesData(DataInputStream input)
		throws IOException, DSARClassLoaderException
		{
		byte[] classes_data = new byte[totalClassesDataSize];
		input.readFully(classes_data);   
		// All the classes data is kept as one big chunk of bytes.
        
        for (int i=0; i<classes.size(); i++) { // references the big block with offsets
			DSData d = (DSData)classes.elementAt(i);
			d.data = classes_data;
            d.compressed = false;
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
