/*
 * Tests how Logging sets up java.util.logging. Configuration can come from a config file, a level
 * argument or the defaults, and the test checks which of these wins. It also checks the console
 * line format produced through NuoLogFormatter. Each test changes global logging state, which the
 * @After method resets.
 */
package com.bridarix.impl.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bridarix.impl.util.NuoLogFormatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

public class LoggingTest {

    private static final String JUL_CONF = "java.util.logging.config.file";

    private final Logger root = Logger.getLogger("");

    /**
     * Clearing the property before rereading makes LogManager fall back to the JDK default
     * configuration for the next test.
     */
    @After
    public void restore() throws Exception {
        System.clearProperty(JUL_CONF);
        LogManager.getLogManager().readConfiguration();
    }

    /**
     * Asserts that the root logger has exactly one handler and that it is a ConsoleHandler.
     */
    private Handler onlyConsoleHandler() {
        Handler[] handlers = root.getHandlers();
        assertEquals(1, handlers.length);
        assertTrue(handlers[0] instanceof ConsoleHandler);
        return handlers[0];
    }

    @Test
    public void setupFollowsItsOrderOfPrecedence() throws Exception {
        // An existing config file takes precedence: with the property pointing at one,
        // setupLogging("fine") leaves the root at the WARNING set just before.
        Logging.setLogging("warning");
        File conf = File.createTempFile("logging", ".properties");
        conf.deleteOnExit();
        System.setProperty(JUL_CONF, conf.getPath());
        Logging.setupLogging("fine", LoggingTest.class);
        assertEquals(Level.WARNING, root.getLevel());

        // With the property naming a file that does not exist, the given level reaches both the
        // root logger and its console handler.
        System.setProperty(JUL_CONF, conf.getPath() + ".missing");
        Logging.setupLogging("fine", LoggingTest.class);
        assertEquals(Level.FINE, root.getLevel());
        assertEquals(Level.FINE, onlyConsoleHandler().getLevel());

        // With neither a file nor a level, the root ends at INFO and the handler uses
        // NuoLogFormatter.
        System.clearProperty(JUL_CONF);
        Logging.setupLogging(null, LoggingTest.class);
        assertEquals(Level.INFO, root.getLevel());
        assertTrue(onlyConsoleHandler().getFormatter() instanceof NuoLogFormatter);
    }

    @Test
    public void consoleLoggingWithParameters() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // System.err is replaced before setLogging, since a ConsoleHandler writes to the
            // System.err current when it is built.
            System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
            Logging.setLogging("fine", "node-1", "db");
            Logger.getLogger("test.logger").log(Level.FINE, "started {0}", "now");
            Logger.getLogger("test.logger").log(Level.INFO, "failed", new IllegalStateException("boom"));
            // Flushing pushes buffered output into the byte array before it is read.
            onlyConsoleHandler().flush();
        } finally {
            System.setErr(err);
        }
        String[] lines = out.toString(StandardCharsets.UTF_8).split("\\R");
        assertTrue(lines[0], lines[0].matches(".* FINE \\[node-1 db\\] test.logger: started now"));
        assertTrue(lines[1], lines[1].endsWith(" INFO [node-1 db] test.logger: failed"));
        assertEquals("java.lang.IllegalStateException: boom", lines[2]);

        // A level name that is not recognised is refused.
        assertThrows(IllegalArgumentException.class, () -> Logging.setLogging("loud"));
    }
}
