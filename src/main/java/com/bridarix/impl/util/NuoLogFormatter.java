package com.bridarix.impl.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a log record as one line: time, level, the formatter's parameters when there are any,
 * the logger's name and the message. A thrown exception's stack trace follows the line.
 */
public class NuoLogFormatter extends Formatter {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
            .withZone(ZoneId.systemDefault());

    private final String params;

    public NuoLogFormatter() {
        this((String[]) null);
    }

    /**
     * @param params - shown in each line; null or empty for none
     */
    public NuoLogFormatter(String... params) {
        this.params = (params == null || params.length == 0) ? "" : " [" + String.join(" ", params) + "]";
    }

    @Override
    public String format(LogRecord record) {
        StringBuilder line = new StringBuilder();
        line.append(TIME.format(record.getInstant())).append(' ').append(record.getLevel().getName()).append(params)
                .append(' ').append(record.getLoggerName()).append(": ").append(formatMessage(record))
                .append(System.lineSeparator());
        if (record.getThrown() != null) {
            StringWriter trace = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(trace));
            line.append(trace);
        }
        return line.toString();
    }
}
