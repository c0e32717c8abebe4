/*
 * Base class for exchanging framed XML messages over a CryptoSocket. A socket comes from the
 * constructor, setSocket or connect, and each of these runs init to get the crypto streams and new
 * DataStream buffers, so one of them must run before any read or send. start launches a thread
 * that runs listener. The listener reads one message at a time into dataInput and passes the
 * parsed Tag to the overridable messageReceived, until a shutdown is requested or an I/O error
 * occurs. send is synchronized, so concurrent senders do not interleave in the shared dataOutput
 * buffer.
 */
package com.bridarix.impl.net;

import com.bridarix.impl.util.DataStream;
import com.bridarix.xml.Tag;
import com.bridarix.xml.TagFactory;
import com.bridarix.xml.XmlException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * This class is a base class for listening on a socket. It is able to
 * asynchronously send and receive, synchronously connect and disconnect from a server.
 */
public class SocketListener implements Runnable {

    protected CryptoSocket socket;

    protected CryptoInputStream inputStream;

    protected CryptoOutputStream outputStream;

    protected volatile Thread thread;

    protected volatile boolean shutdownRequested;

    /**
     * The same receive buffer is used for every message, by the listener thread and by getXml,
     * getXmlMessage and messageReceived.
     */
    protected DataStream dataInput;

    protected DataStream dataOutput;

    public SocketListener() {
    }

    public SocketListener(CryptoSocket socket) throws IOException {
        this.socket = socket;
        init();
    }

    private void init() throws IOException {
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
        dataInput = new DataStream();
        dataOutput = new DataStream();
    }

    public void setSocket(CryptoSocket socket) throws IOException {
        this.socket = socket;
        init();
    }

    // Open a connection to a server.
    public void connect(String address, int port) throws IOException {
        connect(InetAddress.getByName(address), port);
    }

    public void connect(InetAddress address, int port) throws IOException {
        connect(address, port, 0);
    }

    public void connect(InetAddress address, int port, int timeout) throws IOException {
        // Meant only for a listener that has no socket yet, and the check runs only when
        // assertions are enabled.
        assert socket == null;
        socket = new CryptoSocket(address, port, timeout);
        init();
    }

    public void close() {
        if (socket != null)
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    public void listener() {
        assert socket != null;
        for (;;) {
            // The flag is checked only between messages, so a shutdown takes effect only after the
            // current blocking read returns or fails.
            if (shutdownRequested)
                break;
            try {
                dataInput.getMessage(inputStream);
                messageReceived();
            } catch (IOException e) {
                // Any IOException ends the loop after connectionFailed, including an XmlException
                // that messageReceived has wrapped.
                connectionFailed(e);
                break;
            }
        }
        // Clearing the thread reference lets start be called again.
        thread = null;
    }

    // Override in the subclass.
    @Override
    public void run() {
        listener();
    }

    // Override in the subclass. The listener thread exits after
    // this call. Either re-establish the connection here or
    // create a new object.
    public void connectionFailed(IOException e) {
    }

    /**
     * Reads one message on the calling thread and parses it into a Tag. XML errors come back as
     * IOException.
     */
    public Tag getXmlMessage() throws IOException {
        dataInput.getMessage(inputStream);
        try {
            return TagFactory.parseTag(dataInput.readString());
        } catch (XmlException e) {
            throw new IOException(e);
        }
    }

    public void messageReceived() throws IOException {
        try {
            messageReceived(TagFactory.parseTag(dataInput.readString()));
        } catch (XmlException e) {
            throw new IOException(e);
        }
    }

    // Override in the subclass.
    public void messageReceived(Tag tag) {
    }

    public Tag getXml() throws IOException {
        try {
            dataInput.getMessage(inputStream);
            return TagFactory.parseTag(dataInput.readString());
        } catch (XmlException e) {
            throw new IOException(e);
        }
    }

    // Start listening on the socket.
    public void start() {
        // Only one listener thread may run at a time, so a second start while it runs throws.
        if (thread != null)
            throw new IllegalStateException("SocketLister is already active");
        shutdownRequested = false;
        thread = new Thread(this, "SocketListener");
        thread.start();
    }

    public void shutdown() {
        // Only sets the flag. It does not close the socket or interrupt a blocked read.
        shutdownRequested = true;
    }

    public synchronized void send(Tag tag) throws IOException {
        dataOutput.write(tag.toString());
        dataOutput.send(outputStream);
        dataOutput.reset();
    }

    public void setSoTimeout(int timeout) throws IOException {
        socket.setSoTimeout(timeout);
    }
    
    // Reads a length-prefixed message from the socket and copies its
    // contents to out. Returns the announced length.
    public long receiveMessage(OutputStream out) throws IOException {
        // Reads the length prefix first, then copies at most 4096 bytes per read. For example, a
        // length of 10000 is read as 4096, 4096 and 1808.
        int length = inputStream.readLength();
        byte[] buffer = new byte[4096];
        int received = 0;
        while (received < length) {
            int requestSize = Math.min(length - received, buffer.length);
            int actualSize = inputStream.read(buffer, 0, requestSize);
            if (-1 == actualSize) {
                // End of stream stops the copy early, and the method still returns the announced
                // length rather than the number of bytes copied.
                break;
            } else if (0 != actualSize) {
                received += actualSize;
                out.write(buffer, 0, actualSize);
            }
        }

        return length;
    }
}
