package com.xml.parser.handler;

import java.util.Map;

/**
 * Receives the elements that a {@link com.xml.parser.StreamParser} reads.
 *
 * @param <T> what the handler writes the elements into.
 */
public interface ElementHandler<T> {

    /**
     * Called at an element's start tag.
     *
     * @param path the names of the element and its ancestors, from the root, each after a slash
     *             and with its prefix: "/rss/channel/item/media:content".
     * @param attributes the element's attributes, by name with prefix.
     */
    void startElement(String path, Map<String, String> attributes, T target);

    /**
     * Called at an element's end tag.
     *
     * @param text the text directly inside the element, entities and CDATA sections resolved.
     */
    void endElement(String path, String text, T target);
}
