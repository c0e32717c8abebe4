/*
 * Exercises SocketListener and CryptoSocket against a real ServerSocket on loopback. The cases
 * cover connecting, XML messages in both directions, a listener thread, a refused non-XML body and
 * a raw body read into a stream. connectPair gives every case but the first a client and a server
 * side. Each test sets the shared fields, and the @After method closes them.
 */
package com.bridarix.impl.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bridarix.impl.util.DataStream;
import com.bridarix.xml.Tag;
import com.bridarix.xml.TagFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SocketListenerTest {

    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

    private ServerSocket server;

    private SocketListener client;

    private Socket accepted;

    @Before
    public void listen() throws IOException {
        // Port 0 picks a free port; the backlog lets pending connections wait until accept runs.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // A failed connection makes accept throw after ten seconds instead of hanging the test.
        server.setSoTimeout(10000);
    }

    @After
    public void close() throws IOException {
        // These may be null because the connecting test never calls connectPair.
        if (client != null)
            client.close();
        if (accepted != null)
            accepted.close();
        server.close();
    }

    // Connects the client, and wraps the accepted socket's streams for the server side.
    private SocketListener connectPair(SocketListener serverSide) throws IOException {
        client = new SocketListener();
        // Connect happens before accept on this one thread; the pending connection waits in the
        // backlog.
        client.connect(HOST, server.getLocalPort());
        accepted = server.accept();
        serverSide.setSocket(new CryptoSocket(accepted.getInputStream(), accepted.getOutputStream()));
        return serverSide;
    }

    private static Tag tag(String name, String value) {
        Tag tag = TagFactory.createTag(name);
        tag.setAttribute("value", value);
        return tag;
    }

    @Test
    public void connecting() throws IOException {
        try (CryptoSocket socket = new CryptoSocket(HOST + ":" + server.getLocalPort(), 1);
                Socket peer = server.accept()) {
            assertEquals(server.getLocalPort(), socket.getPort());
        }

        // A port is bound and then released, so connecting to it is expected to fail; the error
        // message must name host:port.
        int closedPort;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = closed.getLocalPort();
        }
        IOException e = assertThrows(IOException.class, () -> new SocketListener().connect(HOST, closedPort));
        assertTrue(e.getMessage(), e.getMessage().contains(HOST + ":" + closedPort));
    }

    @Test
    public void messagesBothWaysOverExistingStreams() throws IOException {
        SocketListener serverSide = connectPair(new SocketListener());
        // Quotes, angle brackets and an ampersand check that escaping survives the trip through
        // the wire.
        Tag hello = tag("Hello", "a \"quoted\" <value> & more");
        client.send(hello);
        assertEquals(hello.toString(), serverSide.getXmlMessage().toString());
        serverSide.send(tag("Reply", "ok"));
        assertEquals(tag("Reply", "ok").toString(), client.getXml().toString());
    }

    @Test
    public void listenerThreadReceivesInOrderUntilThePeerCloses() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        CountDownLatch failed = new CountDownLatch(1);
        // The subclass reports each received tag to a queue and a connection failure to a latch,
        // so the test can wait on both.
        SocketListener serverSide = connectPair(new SocketListener() {
            @Override
            public void messageReceived(Tag tag) {
                received.add(tag.toString());
            }

            @Override
            public void connectionFailed(IOException e) {
                failed.countDown();
            }
        });
        serverSide.start();
        // The package-private thread field is kept so the test can join it later; calling start a
        // second time must throw IllegalStateException.
        Thread thread = serverSide.thread;
        assertThrows(IllegalStateException.class, serverSide::start);

        client.send(tag("M", "1"));
        client.send(tag("M", "2"));
        assertEquals(tag("M", "1").toString(), received.poll(10, TimeUnit.SECONDS));
        assertEquals(tag("M", "2").toString(), received.poll(10, TimeUnit.SECONDS));

        // Closing the client ends the server side's input; this should reach connectionFailed and
        // end the thread.
        client.close();
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        thread.join(10000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void aMessageThatIsNotXmlIsRefused() throws IOException {
        SocketListener serverSide = connectPair(new SocketListener());
        DataStream notXml = new DataStream();
        notXml.write("not xml");
        // The length-prefixed body goes straight to the client's stream, so only XML parsing can
        // fail on the server side.
        notXml.send(client.outputStream);
        assertThrows(IOException.class, serverSide::getXmlMessage);
    }

    @Test
    public void receivingIntoAStream() throws IOException {
        SocketListener serverSide = connectPair(new SocketListener());
        byte[] body = new byte[10000];
        // (byte) i wraps every 256 values, giving a repeating pattern across 10000 bytes.
        for (int i = 0; i < body.length; i++)
            body[i] = (byte) i;
        DataStream message = new DataStream();
        message.write(body, 0, body.length);
        message.send(client.outputStream);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // receiveMessage returns the number of body bytes it copied into the stream.
        assertEquals(body.length, serverSide.receiveMessage(out));
        assertArrayEquals(body, out.toByteArray());
    }
}
