package com.xml.parser;

import android.util.Xml;

import com.xml.parser.handler.ElementHandler;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an XML stream element by element and hands each element to every handler, in order.
 */
public class StreamParser<T> {

    /**
     * Set to false from another thread to stop a parse in progress after the current element.
     */
    public volatile boolean running = true;

    private final ElementHandler<T>[] handlers;

    @SafeVarargs
    public StreamParser(ElementHandler<T>... handlers) {
        // Every element reaches the handlers in this array's order.
        this.handlers = handlers;
    }

    /**
     * Parses the stream into the target until its end, or until running is cleared. The encoding
     * comes from the XML declaration, UTF-8 without one.
     *
     * @throws XmlParseException when the stream is not well-formed XML.
     */
    public void parse(InputStream in, T target) throws XmlParseException, IOException {
        Deque<String> paths = new ArrayDeque<String>();
        Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Names keep their prefixes, as the handlers' paths have them.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            int event = parser.next();
            // running is checked once per event. Clearing it ends the parse normally, without an
            // exception, and the target keeps what the handlers have already written.
            while (running && event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    // Each path extends its parent's: "/rss", then "/rss/channel", then
                    // "/rss/channel/item".
                    String path = (paths.isEmpty() ? "" : paths.peek()) + "/" + parser.getName();
                    Map<String, String> attributes = new HashMap<String, String>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        // Names keep their prefixes. If two attributes share a name, only the last
                        // one is kept.
                        attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    paths.push(path);
                    texts.push(new StringBuilder());
                    for (ElementHandler<T> handler : handlers) {
                        handler.startElement(path, attributes, target);
                    }
                } else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
                    // Text joins only the innermost open element. For "<a>x<b>y</b>z</a>", /a gets
                    // "xz" and /a/b gets "y".
                    texts.peek().append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    // In well-formed XML each end tag closes the element pushed last. Malformed
                    // input makes the parser throw before the stacks get out of step.
                    String path = paths.pop();
                    String text = texts.pop().toString();
                    for (ElementHandler<T> handler : handlers) {
                        handler.endElement(path, text, target);
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Only parser errors are wrapped; IOException passes through. In both cases the target
            // may already hold the elements read before the error.
            throw new XmlParseException(e.getMessage(), e);
        }
    }
}
