package com.bridarix.impl.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A CryptoSocket's output stream. No cipher is set up for it, so bytes go to the wrapped stream
 * as they are.
 */
public class CryptoOutputStream extends FilterOutputStream {

    public CryptoOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * @param socket - the socket that the stream belongs to
     * @param out - the socket's own stream
     */
    public CryptoOutputStream(CryptoSocket socket, OutputStream out) {
        this(out);
    }

    // FilterOutputStream would write the array a byte at a time.
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
