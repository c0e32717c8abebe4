/*
 * Reads an XML file of alarm definitions, sends it from one SocketListener to another over a
 * loopback connection, decodes what arrives and logs each definition. Both sides run on this one
 * thread, so the order matters: connect, then accept, then send, then read. Sockets are closed
 * before decoding starts. An IllegalArgumentException from decoding ends the run with exit status
 * 1; other exceptions leave main.
 */
import com.bridarix.impl.Configuration;
import com.bridarix.impl.logging.Logging;
import com.bridarix.impl.net.CryptoSocket;
import com.bridarix.impl.net.SocketListener;
import com.bridarix.impl.stats.AlarmDef;
import com.bridarix.xml.Tag;
import com.bridarix.xml.TagFactory;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

/**
 * Sends the alarm definitions of an XML file from one SocketListener to another over loopback,
 * and logs each definition that the receiving side decodes.
 *
 * Usage: java -cp target/classes example/AlarmExample.java ALARMS.xml [LEVEL]
 */
public class AlarmExample {

    private static final Logger logger = Logger.getLogger(AlarmExample.class.getName());

    public static void main(String[] args) throws Exception {
        // The level argument is optional; null is passed when only the file is given.
        Logging.setupLogging(args.length > 1 ? args[1] : null, AlarmExample.class);
        logger.info("Server version " + Configuration.SERVER_VERSION);
        Tag alarms = TagFactory.parseTag(Files.readString(Path.of(args[0])));

        Tag received;
        // Port 0 lets the system pick a free port; the backlog of 1 holds the single pending
        // connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketListener sender = new SocketListener();
            // The connection must be made before accept, which blocks this thread until a
            // connection is pending.
            sender.connect(server.getInetAddress(), server.getLocalPort());
            try (Socket accepted = server.accept()) {
                SocketListener receiver = new SocketListener(
                        new CryptoSocket(accepted.getInputStream(), accepted.getOutputStream()));
                sender.send(alarms);
                received = receiver.getXmlMessage();
            } finally {
                // The sending side is closed in the finally even when receiving throws.
                sender.close();
            }
        }

        // Only IllegalArgumentException is caught here, so an XmlException from decoding
        // propagates out of main.
        try {
            for (AlarmDef def : AlarmDef.decode(received))
                logger.info(def.toString());
        } catch (IllegalArgumentException e) {
            logger.severe("Alarm definition refused: " + e.getMessage());
            System.exit(1);
        }
    }
}
