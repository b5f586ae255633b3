package com.lanvebex.catweb.dsarstartup;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
*  An ImmediateInflaterInputStream is an inflater input stream whose
*  parameterized read keeps reading until the requested number of
*  bytes has been obtained.
*/
public
class ImmediateInflaterInputStream extends InflaterInputStream {

    public ImmediateInflaterInputStream(InputStream inputStream, Inflater inflater, int size) {
        super(inputStream, inflater, size);
    }
    public ImmediateInflaterInputStream(InputStream inputStream, Inflater inflater) {
        super(inputStream, inflater);
    }
    public ImmediateInflaterInputStream(InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Reads more bytes from the file, until the requested number of bytes are returned
     * @param buffer the buffer to write to
     * @param off the start offset
     * @param len the number of bytes to read
     * @return the number of bytes returned - -1 returned in case of premature end of file
     * @exception IOException if an I/O error occurs.
     */
    public int read(byte[] buffer,int off,int len) throws IOException 
    {

	int bytesread=0;
	int count;
	// With len 0 the loop is skipped and 0 is returned without reading.
	while (bytesread < len)
	    {
		count = super.read(buffer,off+bytesread,len-bytesread);
		// End of data before len bytes gives -1 even though some bytes may already be stored in
		// buffer.
		if (count == -1) return -1;
		bytesread += count;
	    }
	return len;
    }

    private byte[] oneByteArray = new byte[1];

    public int read() throws IOException
    {
      // Calls the inherited array read, not the looping one above; the mask maps the byte to
      // 0..255 so a 0xFF byte is not mistaken for end of stream.
      return (super.read(oneByteArray, 0, 1) == -1) ? -1 : oneByteArray[0] & 0xFF;
    }

}
