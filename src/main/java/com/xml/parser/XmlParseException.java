package com.xml.parser;

/**
 * Thrown when a document is not well-formed XML.
 */
public class XmlParseException extends Exception {

    /**
     * The cause is kept, so the parser's own message and stack trace stay available.
     */
    public XmlParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
