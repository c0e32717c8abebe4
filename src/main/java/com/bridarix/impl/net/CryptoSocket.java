/*
 * A Socket subclass whose stream getters wrap the raw streams in CryptoInputStream and
 * CryptoOutputStream. It either connects to a network address, or it is built from a stream pair,
 * in which case it wraps those streams and never connects.
 */
package com.bridarix.impl.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A decorator for a socket that can encrypt/decrypt all data sent using 
 * the socket.
 */
public class CryptoSocket extends Socket {
    
    /**
     * The stream-pair constructor sets these, and the getters then wrap them instead of the
     * socket's own streams.
     */
    InputStream inputStream;
    OutputStream outputStream;

    public CryptoSocket() {
    }

    public CryptoSocket(String hostAddr, int port) throws IOException,
            UnknownHostException {
        // A timeout of 0 makes the connect wait without limit.
        this(generateSocketAddr(hostAddr, port), 0);
    }

    public CryptoSocket(InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    public CryptoSocket(InetAddress address, int port, int timeout) throws IOException {
        this(new InetSocketAddress(address, port), timeout);
    }

    public CryptoSocket(InetSocketAddress socketAddr, int timeout) throws IOException {
        try {
            connect(socketAddr, timeout);
        } catch (IOException e) {
            // Rethrown as a plain IOException whose message has the target address appended.
            throw new IOException(e.getMessage() + ", " + socketAddr.toString());
        }
    }

    // An address of the form "host:port" overrides the given port.
    private static InetSocketAddress generateSocketAddr(String hostAddr, int port) throws UnknownHostException {
        // Splits at the first colon, so "db1:48005" gives host "db1" and port 48005 and the port
        // argument is ignored. A non-numeric port throws NumberFormatException.
        int pos = hostAddr.indexOf(':');
        if (pos == -1)
            return new InetSocketAddress(hostAddr, port);
        return new InetSocketAddress(hostAddr.substring(0, pos), Integer.valueOf(hostAddr.substring(pos + 1)));
    }

    @Override
    public CryptoInputStream getInputStream() throws IOException {
        if (inputStream != null)
            return new CryptoInputStream(inputStream);
        // Each call returns a new wrapper, and passing the socket ties the stream to it.
        return new CryptoInputStream(this, super.getInputStream());
    }

    @Override
    public CryptoOutputStream getOutputStream() throws IOException {
        if (outputStream != null)
            return new CryptoOutputStream(outputStream);
        return new CryptoOutputStream(this, super.getOutputStream());
    }
}
