/*
 * Stand-in for the feed's web host, which is not part of this app: a small HTTP server on this
 * machine (JDK com.sun.net.httpserver) that answers every GET with one feed file, gzip-encoded
 * when setGzip asks for it.
 */
package feedhost;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

public final class FeedHost {

    private final HttpServer server;
    private volatile byte[] feed;
    private volatile boolean gzip;

    /** Serves the given bytes on the port, on the loopback address; port 0 picks a free one. */
    public FeedHost(int port, byte[] feed) throws IOException {
        this.feed = feed;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = this.feed;
            if (gzip) {
                java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
                    out.write(body);
                }
                body = packed.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public FeedHost(int port, Path feedFile) throws IOException {
        this(port, Files.readAllBytes(feedFile));
    }

    public void setFeed(byte[] feed) {
        this.feed = feed;
    }

    /** Sends the feed gzip-compressed with a Content-Encoding header. */
    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
