/*
 * Background service that downloads one feed per intent, parses it as a stream into a FeedWriter,
 * and broadcasts when work starts and when it finishes. Each intent also stores the refresh time
 * for its channel in shared preferences and can delete entries that the feed no longer contains. A
 * normal feed is first sniffed from its first bytes to pick RDF, RSS or Atom handlers; the
 * FLICKR_ACTIVITY path skips the sniffing and parses with the RSS handler alone. Errors never
 * propagate; they become toasts posted to the main thread through a Handler made in onCreate. The
 * static counter and the static parser reference are shared across service instances, so onDestroy
 * can stop a parse that is still running.
 */
package com.mivorio.dev805384.app930949;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.xml.parser.StreamParser;
import com.xml.parser.XmlParseException;
import com.xml.parser.handler.ElementHandler;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService {
    /**
     * Incremented before a fetch and decremented after it; the FEED_PROCESSED broadcast is sent
     * only when it drops back to 0.
     */
    private static int activeCount = 0;
    /**
     * Static so onDestroy can reach the parse that is running now; cleared at the end of each
     * intent.
     */
    private static StreamParser<FeedWriter> activeParser = null;
    /**
     * Stays -1 until an intent with extras arrives; after that, a missing CHANNEL_ID reads as 0,
     * because that is Bundle's default.
     */
    private long channelId = -1;
    private String url = "";

    // used to spawn Runnables for displaying Toast messages outside the main thread
    private WeakReference<Handler> handlerRef = null;

    private FeedWriter feedWriter = null;
    private FeedParser parser = new FeedParser();

    public RssService() {
        super("RssService");
    }

    /**
     * Work runs off the main thread, where a Toast cannot be shown directly, so the message is
     * posted to the main-thread Handler; it is dropped if the Handler has been collected.
     */
    private void showToast(String message) {
        if (handlerRef != null) {
            Handler handler = handlerRef.get();
            if (handler != null) handler.post(new ToastRunnable(message));
        }
    }

    private final class ToastRunnable implements Runnable {
        String mText;

        public ToastRunnable(String text) {
            mText = text;
        }

        @Override
        public final void run(){
            Toast.makeText(RssService.this, mText, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs on the main thread, so this Handler posts to the main looper.
        handlerRef = new WeakReference<Handler>(new Handler());
    }

    @Override
    public void onDestroy() {
        // Clears the running flag of a parse that may still be going, so it can stop, and drops
        // the shared reference.
        if (activeParser != null) {
            activeParser.running = false;
            activeParser = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        url = "";
        // An intent without extras does nothing: no broadcasts, no fetch and no counter change.
        if (extras != null) {

            channelId = extras.getLong("CHANNEL_ID");
            // A missing URL reads as null; the null check when building the FeedWriter below
            // handles that case.
            url = extras.getString("URL");
            boolean mediaSupport = extras.getBoolean("MEDIA_SUPPORT");
            boolean flickr = extras.getBoolean("FLICKR_ACTIVITY", false);

            {
                // Sent before any network work, so listeners can show activity at once.
                Intent startIntent = new Intent();
                startIntent.setAction("com.mivorio.dev805384.app930949.intent.action.FEED_STARTING");
                startIntent.addCategory(Intent.CATEGORY_DEFAULT);
                startIntent.putExtra("URL", url);
                startIntent.putExtra("STARTING", true);
                sendBroadcast(startIntent);
            }

            activeCount++;
            // The same instant serves as the stored refresh time and as the cutoff for deleting
            // stale rows after the fetch.
            String now = DateUtils.getNowString();
            String channelIdStr = String.valueOf(channelId);
            {
                SharedPreferences prefs =
                        getSharedPreferences("com.mivorio.dev805384.app930949.RssRefreshDates", MODE_PRIVATE);
                if (prefs != null) {
                    SharedPreferences.Editor edit_prefs = prefs.edit();
                    if (edit_prefs != null) {

                        edit_prefs.putString(channelIdStr, now);
                        edit_prefs.commit();
                    }
                }
            }

            // Set only once a parse has read the whole body, so a failed fetch removes no items.
            boolean fetched = false;
            if (!flickr) {
                feedWriter = new FeedWriter(getContentResolver(), channelId, mediaSupport, url != null && !url.equals("") && url.contains("www.pinterest.com"));
                // Opens the update; endUpdate runs after the fetch whether it worked or failed.
                feedWriter.beginUpdate();

                System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev805384.app930949)");

                HttpClient httpClient = new DefaultHttpClient();
                HttpParams params = httpClient.getParams();
                try {
                    HttpGet httpGet = new HttpGet(url);
                    // The socket timeout is 10000 ms, and redirects are not followed, so a 3xx
                    // response body goes to the parser as it is.
                    params.setParameter("http.socket.timeout", new Integer(10000));
                    params.setParameter("http.useragent", "Mozilla/5.0 (com.mivorio.dev805384.app930949)");
                    HttpClientParams.setRedirecting(params, false);

                    HttpResponse response = httpClient.execute(httpGet);
                    HttpEntity responseEntity = response.getEntity();
                    InputStream content = responseEntity.getContent();
                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    // Decompression is added only when the server declares gzip; the header value
                    // is matched case-insensitively.
                    if (contentEncoding != null
                            && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        content = new GZIPInputStream(content);
                    }

                    PushbackInputStream pushBackStream = null;
                    try {
                        // The pushback capacity equals the sniff buffer size, so every byte read
                        // for detection can be pushed back.
                        pushBackStream = new PushbackInputStream(new SkippingInputStream(content), 1024);

                        byte buffer[] = new byte[1024];
                        // A single read may return fewer than 1024 bytes, so detection only sees
                        // what arrived first; the whole buffer is turned into a String with the
                        // default charset.
                        int bytesRead = pushBackStream.read(buffer);
                        String buff = new String(buffer);
                        boolean supports_rdf = buff.contains("<rdf:RDF");
                        boolean supports_atom = buff.contains("<feed");
                        boolean supports_rss = buff.contains("<rss");
                        // Puts the sniffed bytes back so the parser reads the document from its
                        // first byte; nothing is unread on an empty stream, where read returns -1.
                        if (bytesRead > 0) pushBackStream.unread(buffer, 0, bytesRead);

                        // if neither atom, rdf or rss are listed, try the rss and atom parsers
                        if (!supports_rdf && !supports_atom && !supports_rss) {
                            supports_rss = supports_atom = true;
                        }

                        // Handlers are added in the order RDF, RSS, Atom; a document whose first
                        // bytes hold both "<rss" and "<feed" gets both handlers.
                        ArrayList<ElementHandler> parsers = new ArrayList<ElementHandler>();
                        if (supports_rdf) {
                            parser.addHandler(parsers, new FeedParser.RdfParser(), mediaSupport, true);
                            parser.addHandler(parsers, new FeedParser.RdfItemParser(), mediaSupport, true);
                        }

                        if (supports_rss)
                            parser.addHandler(parsers, new FeedParser.RssParser(mediaSupport), mediaSupport, true);

                        if (supports_atom)
                            parser.addHandler(parsers, new FeedParser.AtomParser(), mediaSupport, true);

                        activeParser = new StreamParser<FeedWriter>(parsers.toArray(new ElementHandler[parsers.size()]));
                        activeParser.parse(pushBackStream, feedWriter);
                        // Reached only when parse returns normally, which is what later allows
                        // stale rows to be removed.
                        fetched = true;
                    } catch (XmlParseException e) {
                        showToast(getString(R.string.error_parsing_xml));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    } finally {
                        // Streams are closed even when parsing fails.
                        if (pushBackStream != null) pushBackStream.close();
                        content.close();
                    }
                } catch (UnknownHostException e) {
                    showToast(getString(R.string.unable_to_resolve_host));
                } catch (IOException e) {
                    showToast(e.getMessage());
                } catch (IllegalArgumentException e) {
                    showToast(e.getMessage());
                } catch (IllegalStateException e) {
                    showToast(getString(R.string.invalid_url_unable_to_process_data));
                }
                // Releases the client's connections after either outcome.
                httpClient.getConnectionManager().shutdown();
            } else {
                // Media support is forced on and the last argument is forced off; the stream is
                // not sniffed and is not wrapped in SkippingInputStream, and only the RSS handler
                // is used.
                feedWriter = new FeedWriter(getContentResolver(), channelId, true, false);
                feedWriter.beginUpdate();

                // Only the system property carries a user agent on this path; no http.useragent
                // parameter is set on the request.
                System.setProperty("httpclient.useragent", "com.mivorio.dev805384.app930949");

                HttpClient httpClient = new DefaultHttpClient();
                HttpParams params = httpClient.getParams();
                try {
                    HttpGet httpGet = new HttpGet(url);
                    params.setParameter("http.socket.timeout", new Integer(10000));
                    HttpClientParams.setRedirecting(params, false);

                    HttpResponse response = httpClient.execute(httpGet);
                    HttpEntity responseEntity = response.getEntity();
                    InputStream content = responseEntity.getContent();
                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    if (contentEncoding != null
                            && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        content = new GZIPInputStream(content);
                    }

                    PushbackInputStream pushBackStream = null;
                    try {
                        pushBackStream = new PushbackInputStream(content, 1024);

                        ArrayList<ElementHandler> parsers = new ArrayList<ElementHandler>();
                        parser.addHandler(parsers, new FeedParser.RssParser(true), true, false);

                        activeParser = new StreamParser<FeedWriter>(parsers.toArray(new ElementHandler[parsers.size()]));
                        activeParser.parse(pushBackStream, feedWriter);
                        fetched = true;
                    } catch (XmlParseException e) {
                        showToast(getString(R.string.error_parsing_xml));
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    } finally {
                        if (pushBackStream != null) pushBackStream.close();
                        content.close();
                    }
                } catch (UnknownHostException e) {
                    showToast(getString(R.string.unable_to_resolve_host));
                } catch (IOException e) {
                    showToast(e.getMessage());
                } catch (IllegalArgumentException e) {
                    showToast(e.getMessage());
                } catch (IllegalStateException e) {
                    showToast(getString(R.string.invalid_url_unable_to_process_data));
                }
                httpClient.getConnectionManager().shutdown();
            }

            // Closes the update opened above, on both paths and after any failure that was caught.
            feedWriter.endUpdate();
            activeCount--;

            // extras is non-null here; after a complete fetch, rows in this channel whose
            // last_update is earlier than the start time are removed.
            if (fetched && extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false)) {
                String where = "channel_id= ? AND last_update < ?";
                String[] selectionArgs = {channelIdStr, now};
                getContentResolver().delete(RssFeedContract.EntryColumns.entriesUri, where, selectionArgs);
            }

            // Example: with one fetch in progress the counter goes 0, 1, 0, so the finish
            // broadcast is sent.
            if (activeCount == 0) {
                Intent finishIntent = new Intent();
                finishIntent.setAction("com.mivorio.dev805384.app930949.intent.action.FEED_PROCESSED");
                finishIntent.addCategory(Intent.CATEGORY_DEFAULT);
                finishIntent.putExtra("URL", url);
                finishIntent.putExtra("STARTING", false);
                sendBroadcast(finishIntent);
            }

            // Drops the finished parser so onDestroy won't stop a parser that is no longer in use.
            if (activeParser != null) activeParser = null;
        }
    }

    /**
     * Input stream whose skip() falls back to reading a byte when the wrapped stream skips nothing.
     */
    static final class SkippingInputStream extends FilterInputStream {

        /**
         * Wraps the network stream on the main feed path before the pushback stream is added.
         */
        public SkippingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public final long skip(long n) throws IOException {
            // Example: n = 10 and the wrapped stream skips 4, then 0; one byte is read to count as
            // 1, and the loop goes on until 10 bytes are skipped. Fewer than n come back only at
            // end of stream.
            long m = 0L;
            while (m < n) {
                long skipped = in.skip(n - m);
                if (skipped == 0L) {
                    if (read() < 0) break;
                    else skipped = 1L;
                }
                m += skipped;
            }
            return m;
        }
    }
}
