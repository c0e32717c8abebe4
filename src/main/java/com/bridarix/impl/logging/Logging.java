package com.bridarix.impl.logging;

import com.bridarix.impl.util.NuoLogFormatter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * This class sets up JUL logging, either from a configuration file or to the console
 * using a NuoLogFormatter.
 */
public class Logging {

    private static final String JUL_CONF = "java.util.logging.config.file";

    static final private Logger logger = Logger.getLogger(Logging.class.getName());

    static final private Formatter defaultFormatter = new NuoLogFormatter();

    /**
     * Configure JUL logging using logging.properties file if it exists, otherwise
     * configure JUL logging to console with loglevel.
     * 
     * @param logLevel - null if loglevel is not specified.
     * @param loadingClass - class used to load the bundled logging.properties resource
     */
    public static void setupLogging(String logLevel, Class<?> loadingClass) {
        // The cast makes params itself null, rather than an array holding one null element.
        setupLogging(logLevel, loadingClass, (String[]) null);
    }

    /**
     * Configure JUL logging using logging.properties file if it exists, otherwise
     * configure JUL logging to console with loglevel, and format text using
     * optional parameters.
     * 
     * @param logLevel  - null if loglevel is not specified.
     * @param loadingClass - class used to load the bundled logging.properties resource
     * @param params - parameters passed to the formatter
     */
    public static void setupLogging(String logLevel, Class<?> loadingClass, String... params) {

        // Default to using configuration file if one exists.
        String conf = System.getProperty(JUL_CONF);
        // Order of precedence: an existing config file first, then an explicit level, then the
        // bundled logging.properties. JUL reads the file named by this property itself when
        // LogManager initializes, so nothing more is done here.
        if (conf != null) {
            // Fall through to the log level or the bundled configuration if the file is not found.
            if (new File(conf).exists()) {
                logger.info(String.format("Using %s=%s", JUL_CONF, conf));
                return;
            } else
                System.out.println(String.format("Ignoring %s=%s, file doesn't exist", JUL_CONF, conf));
        }

        // An explicit level wins over the bundled configuration.
        if (logLevel != null) {
            setLogging(logLevel, new NuoLogFormatter(params));
            return;
        }

        // Use the bundled logging.properties, or fall back to console logging at level INFO
        // if it cannot be read.
        InputStream configStream = loadingClass.getResourceAsStream("/logging.properties");
        // When the resource is absent, nothing is changed and the JUL defaults stay in place.
        if (configStream != null) {
            try {
                try {
                    LogManager.getLogManager().readConfiguration(configStream);
                } finally {
                    // Closed in an inner finally so the stream is released even when
                    // readConfiguration throws. A failing close also ends up in the catch below.
                    configStream.close();
                }
            } catch (IOException e) {
                System.err.println("default logging configured: " + e.getMessage());
                // setLogging resets the LogManager, so a partly applied configuration is
                // discarded.
                setLogging("INFO", new NuoLogFormatter(params));
            }
        }
    }

    /**
     * Configure JUL logging to console with loglevel, using the default formatter.
     * 
     * @param logLevel JUL logging level
     */
    public static void setLogging(String logLevel) {

        // All callers of this overload share the one default formatter instance.
        setLogging(logLevel, defaultFormatter);

    }

    /**
     * set logging to the console with specified log level and formatter.
     * 
     * @param logLevel JUL log level, case insensitive
     */
    public static synchronized void setLogging(String logLevel, Formatter formatter) {
        // A null level leaves logging untouched. Level.parse throws IllegalArgumentException for a
        // name it does not know, and it also accepts numeric values. Uppercasing lets "info" match
        // INFO.
        if (logLevel != null) {
            Level level = Level.parse(logLevel.toUpperCase());
            // reset drops the handlers of every logger, including any from a config file, so
            // repeated calls do not stack console handlers.
            LogManager.getLogManager().reset();
            Logger globalLogger = Logger.getLogger("");
            globalLogger.setLevel(level);
            ConsoleHandler handler = new ConsoleHandler();
            // ConsoleHandler defaults to INFO, so without this, records finer than INFO would be
            // dropped even with the logger at FINE.
            handler.setLevel(level);
            handler.setFormatter(formatter);
            globalLogger.addHandler(handler);
        }
    }

    /**
     * Configure JUL logging to console with loglevel, and format text using
     * optional parameters.
     * 
     * @param logLevel  - null if loglevel is not specified.
     * @param params    - optional parameters passed to the formatter
     */
    public static void setLogging(String logLevel, String... params) {
        setLogging(logLevel, new NuoLogFormatter(params));
    }
}
