/*
 * Creates tags and parses XML text into them. parseTag builds a new DOM parser on each call and
 * reads the whole text. It then copies the root element into a Tag tree, attributes and child
 * elements only. Any parser failure is wrapped in an XmlException.
 */
package com.bridarix.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Creates tags, and parses XML text into them with the JDK's parser.
 */
public class TagFactory {

    public static Tag createTag(String name) {
        return new Tag(name);
    }

    /**
     * Parses the text's root element with its attributes and child elements; text content is not
     * kept.
     */
    public static Tag parseTag(String xml) throws XmlException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            // The parser has already decoded entity references, so &quot; or &#10; come back as
            // the characters Tag.escape replaced.
            return toTag(root);
        } catch (SAXException | IOException | ParserConfigurationException e) {
            // All three checked exceptions become one XmlException with the original as its cause;
            // an unclosed element is one example.
            throw new XmlException("malformed XML: " + e.getMessage(), e);
        }
    }

    private static Tag toTag(Element element) {
        Tag tag = createTag(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            tag.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
        }
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Only element nodes become children; text, comments and processing instructions are
            // skipped.
            if (nodes.item(i) instanceof Element)
                tag.addChild(toTag((Element) nodes.item(i)));
        }
        return tag;
    }
}
