/*
 * Routes a feed's parse events to FeedWriter columns. Each ItemHandler is given the path of the
 * item element: the start of that element opens an item, its end closes it, and every element
 * below it is passed to start or end by its path relative to the item. The subclasses differ in
 * that path and in which child names they map, Atom using its own names and attributes. addHandler
 * sets the media and summary switches before adding a handler to the list.
 */
package com.mivorio.dev805384.app930949;

import android.text.Html;

import com.xml.parser.handler.ElementHandler;

import java.util.List;
import java.util.Map;

/**
 * The element handlers that turn the items of RSS, RDF and Atom feeds into FeedWriter items.
 */
public class FeedParser {

    /**
     * Adds the handler to the list. With mediaSupport the handler also takes the items' media
     * elements; with summaries it fills each item's summary from its description's text.
     */
    public void addHandler(List<ElementHandler> handlers, ElementHandler handler,
                           boolean mediaSupport, boolean summaries) {
        // The cast throws ClassCastException for a handler not derived from ItemHandler.
        ItemHandler itemHandler = (ItemHandler) handler;
        // This overwrites the value an RssParser got in its constructor.
        itemHandler.mediaSupport = mediaSupport;
        itemHandler.summaries = summaries;
        handlers.add(handler);
    }

    /**
     * Handles the elements of the items found at one path; the RSS names by default.
     */
    public abstract static class ItemHandler implements ElementHandler<FeedWriter> {
        boolean mediaSupport;
        boolean summaries;
        private final String itemPath;

        ItemHandler(String itemPath) {
            this.itemPath = itemPath;
        }

        @Override
        public final void startElement(String path, Map<String, String> attributes, FeedWriter writer) {
            // For the path /rss/channel/item, the child /rss/channel/item/title arrives in start
            // as title.
            if (path.equals(itemPath)) {
                writer.startItem();
            } else if (path.startsWith(itemPath + "/")) {
                start(path.substring(itemPath.length() + 1), attributes, writer);
            }
        }

        @Override
        public final void endElement(String path, String text, FeedWriter writer) {
            if (path.equals(itemPath)) {
                writer.endItem();
            } else if (path.startsWith(itemPath + "/")) {
                // The text is trimmed here, so every end override gets trimmed text.
                end(path.substring(itemPath.length() + 1), text.trim(), writer);
            }
        }

        /**
         * Takes the Media RSS pictures, also inside media:group, when media is supported.
         */
        void start(String name, Map<String, String> attributes, FeedWriter writer) {
            if (!mediaSupport) {
                return;
            }
            // endsWith matches both media:thumbnail and media:group/media:thumbnail.
            if (name.endsWith("media:thumbnail")) {
                writer.put("thumb", attributes.get("url"));
            } else if (name.endsWith("media:content") && isImage(attributes)) {
                writer.put("media_link", attributes.get("url"));
            }
        }

        void end(String name, String text, FeedWriter writer) {
            // FeedWriter.put keeps the first value per column, so an item with both pubDate and
            // dc:date stores whichever element ends first.
            if (name.equals("title")) {
                writer.put("title", text);
            } else if (name.equals("link")) {
                writer.put("link", text);
            } else if (name.equals("description")) {
                description(text, writer);
            } else if (name.equals("content:encoded")) {
                writer.put("content", text);
            } else if (name.equals("pubDate") || name.equals("dc:date")) {
                writer.put("pubdate", text);
            } else if (name.equals("guid")) {
                writer.put("guid", text);
            }
        }

        final void description(String text, FeedWriter writer) {
            writer.put("description", text);
            if (summaries) {
                // Html.fromHtml turns the markup into plain text; U+FFFC, the object replacement
                // character left where an image stood, becomes a space before trimming.
                writer.put("summary", Html.fromHtml(text).toString().replace('\uFFFC', ' ').trim());
            }
        }

        static boolean isImage(Map<String, String> attributes) {
            String type = attributes.get("type");
            String medium = attributes.get("medium");
            // A medium attribute, when present, decides alone; without one, a missing type counts
            // as an image, so a media:content with only a url is taken.
            if (medium != null) {
                return medium.equals("image");
            }
            return type == null || type.startsWith("image/");
        }
    }

    /** Items nested in the channel of an RDF feed. */
    public static class RdfParser extends ItemHandler {
        public RdfParser() {
            super("/rdf:RDF/channel/item");
        }
    }

    /** Items beside the channel, as RSS 1.0 has them. */
    public static class RdfItemParser extends ItemHandler {
        public RdfItemParser() {
            super("/rdf:RDF/item");
        }
    }

    /** RSS 0.9x and 2.0 items; with media support also an image enclosure. */
    public static class RssParser extends ItemHandler {
        public RssParser(boolean mediaSupport) {
            super("/rss/channel/item");
            this.mediaSupport = mediaSupport;
        }

        @Override
        void start(String name, Map<String, String> attributes, FeedWriter writer) {
            super.start(name, attributes, writer);
            String type = attributes.get("type");
            // An enclosure needs an explicit image/ type, unlike media:content, where a missing
            // type counts as an image.
            if (mediaSupport && name.equals("enclosure") && type != null && type.startsWith("image/")) {
                writer.put("media_link", attributes.get("url"));
            }
        }
    }

    /** Atom entries. */
    public static class AtomParser extends ItemHandler {
        public AtomParser() {
            super("/feed/entry");
        }

        @Override
        void start(String name, Map<String, String> attributes, FeedWriter writer) {
            super.start(name, attributes, writer);
            String rel = attributes.get("rel");
            // An Atom link without rel means alternate; the first such link stays, because put
            // keeps the first value.
            if (name.equals("link") && (rel == null || rel.equals("alternate"))) {
                writer.put("link", attributes.get("href"));
            }
        }

        @Override
        void end(String name, String text, FeedWriter writer) {
            // Atom names replace the RSS ones, so super.end is not called; summary goes through
            // description so that it can also fill the summary column.
            if (name.equals("title")) {
                writer.put("title", text);
            } else if (name.equals("summary")) {
                description(text, writer);
            } else if (name.equals("content")) {
                writer.put("content", text);
            } else if (name.equals("published") || name.equals("updated")) {
                writer.put("pubdate", text);
            } else if (name.equals("id")) {
                writer.put("guid", text);
            }
        }
    }
}
