package com.bridarix.impl.net;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A CryptoSocket's input stream. No cipher is set up for it, so the bytes of the wrapped stream
 * are read as they are.
 */
public class CryptoInputStream extends FilterInputStream {

    public CryptoInputStream(InputStream in) {
        super(in);
    }

    /**
     * @param socket - the socket that the stream belongs to
     * @param in - the socket's own stream
     */
    public CryptoInputStream(CryptoSocket socket, InputStream in) {
        this(in);
    }

    /**
     * Reads a message's length prefix: 4 bytes, big-endian. EOFException when the stream has
     * ended.
     */
    public int readLength() throws IOException {
        return new DataInputStream(in).readInt();
    }
}
