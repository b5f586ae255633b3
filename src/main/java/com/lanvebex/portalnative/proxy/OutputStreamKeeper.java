/*
 * Collects written bytes in memory, doubling a 64-byte buffer whenever it fills, so that copyInto
 * can later write them all to another stream.
 */
package com.lanvebex.portalnative.proxy;

import java.io.IOException;
import java.io.OutputStream;

class OutputStreamKeeper extends OutputStream {
    private byte[] _buffer;
    private int curIdx = 0;
    public OutputStreamKeeper() {
        this._buffer = new byte[64];
    }

    public void write(int b) throws IOException {
        // When full, the bytes are copied into a buffer twice the size: 64 becomes 128, then 256.
        if (curIdx >= _buffer.length) {
            byte[] newBuffer = new byte[_buffer.length * 2];
            for (int i = 0; i < curIdx; i++) {
                newBuffer[i] = _buffer[i];
            }
            _buffer = newBuffer;
        }
        _buffer[curIdx++] = (byte) b;
    }

    public void copyInto(OutputStream iOS) throws IOException {
        iOS.write(_buffer, 0, curIdx);
    }
}
