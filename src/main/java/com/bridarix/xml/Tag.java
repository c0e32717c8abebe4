/*
 * Holds an element as a name, insertion-ordered attributes and a list of child tags, and turns
 * itself back into XML text. Attributes are read in three ways: required, with a default, or as a
 * long. Serialisation walks the tree depth-first into one shared builder, escaping each attribute
 * value on the way.
 */
package com.bridarix.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One XML element: a name, its attributes in the order they were set, and its child tags.
 */
public class Tag {

    private final String name;

    /**
     * Insertion order keeps toString output stable; setting an existing attribute replaces its
     * value but keeps its first position.
     */
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    private final List<Tag> children = new ArrayList<Tag>();

    /**
     * Package-private, so code elsewhere makes tags through TagFactory.createTag.
     */
    Tag(String name) {
        this.name = name;
    }

    /**
     * A required attribute: XmlException when it is absent.
     */
    public String getAttribute(String attribute) throws XmlException {
        String value = attributes.get(attribute);
        // A stored null counts as absent here, the same as a missing key.
        if (value == null)
            throw new XmlException(String.format("<%s> has no attribute %s", name, attribute));
        return value;
    }

    public String getAttribute(String attribute, String defaultValue) {
        String value = attributes.get(attribute);
        return (value == null) ? defaultValue : value;
    }

    public long getLongAttribute(String attribute, long defaultValue) throws XmlException {
        String value = attributes.get(attribute);
        // Absent gives the default; a present but non-numeric value such as "soon" throws, with
        // the NumberFormatException as its cause.
        if (value == null)
            return defaultValue;
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new XmlException(String.format("<%s> attribute %s is not a number: %s", name, attribute, value), e);
        }
    }

    public void setAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void setAttribute(String attribute, long value) {
        setAttribute(attribute, Long.toString(value));
    }

    public void addChild(Tag child) {
        children.add(child);
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /**
     * The iterator runs over the live list, not over a copy.
     */
    public Iterator<Tag> children() {
        return children.iterator();
    }

    /**
     * The element and its children as XML text, which TagFactory.parseTag reads back.
     */
    @Override
    public String toString() {
        StringBuilder xml = new StringBuilder();
        append(xml);
        return xml.toString();
    }

    private void append(StringBuilder xml) {
        xml.append('<').append(name);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            xml.append(' ').append(attribute.getKey()).append("=\"");
            escape(xml, attribute.getValue());
            xml.append('"');
        }
        // A childless element is written self-closing, such as <M value="1"/>; text content is
        // never written.
        if (children.isEmpty()) {
            xml.append("/>");
            return;
        }
        xml.append('>');
        // Each child appends into the same builder, so nesting follows the tree.
        for (Tag child : children)
            child.append(xml);
        xml.append("</").append(name).append('>');
    }

    // White space is escaped too, since a parser turns a literal tab or line break in an
    // attribute value into a space.
    private static void escape(StringBuilder xml, String value) {
        // Apostrophes pass through unchanged because every value is written inside double quotes.
        for (char c : value.toCharArray()) {
            switch (c) {
            case '&':
                xml.append("&amp;");
                break;
            case '<':
                xml.append("&lt;");
                break;
            case '>':
                xml.append("&gt;");
                break;
            case '"':
                xml.append("&quot;");
                break;
            case '\t':
            case '\n':
            case '\r':
                // A tab is written as &#9;, a line feed as &#10; and a carriage return as &#13;.
                xml.append("&#").append((int) c).append(';');
                break;
            default:
                xml.append(c);
            }
        }
    }
}
