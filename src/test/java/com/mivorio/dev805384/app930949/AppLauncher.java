package com.mivorio.dev805384.app930949;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import feedhost.FeedHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

/**
 * Starts the app as the phone would, for the README's start command (left out of the test run):
 * serves the feed file named by the "feed" property on the feed url's port, launches the
 * manifest's launcher activity, runs the service requests it starts, and prints the list.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri feedUrl = Uri.parse(context.getString(R.string.Rss94853_rss_feed_url));
        // The host listens on the port in the app's feed url, so the app's fetch reaches it. The
        // "feed" property chooses the file and defaults to the sample feed.
        FeedHost host = new FeedHost(feedUrl.getPort(), Paths.get(System.getProperty("feed", "stubs/sample-feed.xml")));
        try {
            // The launch intent names the activity that the manifest marks as the launcher.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // The started services are run before the wait on the list below.
            Phone.runStartedServices();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
            // Waits until the list's adapter has at least one item.
            Phone.idleUntil(() -> list.getAdapter().getItemCount() > 0);

            System.out.println("== " + activity.getTitle());
            ViewGroup rows = (ViewGroup) list.getChildAt(0);
            for (int i = 0; i < rows.getChildCount(); i++) {
                System.out.println("- " + text(rows.getChildAt(i).findViewById(R.id.title))
                        + " | " + text(rows.getChildAt(i).findViewById(R.id.summary))
                        + " | " + text(rows.getChildAt(i).findViewById(R.id.date)));
            }
        } finally {
            // The host is stopped even when a step throws, so its port is freed.
            host.stop();
        }
    }

    private static CharSequence text(android.view.View view) {
        return ((TextView) view).getText();
    }
}
