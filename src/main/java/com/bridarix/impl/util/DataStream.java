package com.bridarix.impl.util;

import com.bridarix.impl.net.CryptoInputStream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One message's buffer. On the wire a message is its length (4 bytes, big-endian) followed by
 * that many bytes.
 */
public class DataStream extends ByteArrayOutputStream {

    /**
     * Appends the text as UTF-8.
     */
    public void write(String text) {
        writeBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes the length prefix, then the buffer, and flushes.
     */
    public void send(OutputStream out) throws IOException {
        out.write(new byte[] { (byte) (count >>> 24), (byte) (count >>> 16), (byte) (count >>> 8), (byte) count });
        writeTo(out);
        out.flush();
    }

    /**
     * Replaces the buffer with the next whole message read from the stream.
     */
    public void getMessage(CryptoInputStream in) throws IOException {
        int length = in.readLength();
        byte[] message = in.readNBytes(length);
        if (message.length < length)
            throw new EOFException(String.format("message ended after %d of %d bytes", message.length, length));
        reset();
        writeBytes(message);
    }

    public String readString() {
        return toString(StandardCharsets.UTF_8);
    }
}
