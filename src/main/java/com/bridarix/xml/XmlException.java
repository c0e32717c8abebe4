package com.bridarix.xml;

/**
 * Thrown when XML text cannot be parsed or a tag lacks what its reader needs.
 */
public class XmlException extends Exception {

    public XmlException(String message) {
        super(message);
    }

    public XmlException(String message, Throwable cause) {
        super(message, cause);
    }
}
