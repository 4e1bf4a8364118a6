/*
 * Builds the detail page of one feed item from its arguments bundle. newInstance fills the bundle,
 * and onCreateView reads the same keys back to set the title and date texts. It then either loads
 * the item's link into the WebView or renders the given description there as HTML. reload acts on
 * the WebView kept from the last onCreateView, so it does nothing before the view exists.
 */
package com.mivorio.dev805384.app930949;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * One item's page: title, date, and its content as HTML, or the link's page when links open in
 * the app.
 */
public class RSSContentFragment extends Fragment {

    private WebView webView;

    /**
     * The values travel in the arguments bundle rather than in fields, so a fragment recreated by
     * the fragment manager still finds them in getArguments.
     */
    public static RSSContentFragment newInstance(String title, String link, String description, String date,
                                                 boolean openLinkInApp) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("description", description);
        args.putString("date", date);
        args.putBoolean("openLinkInApp", openLinkInApp);
        RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rss_content_fragment, container, false);
        Bundle args = getArguments();
        String link = args.getString("link");
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.date)).setText(args.getString("date"));
        webView = (WebView) view.findViewById(R.id.content);
        // The link is loaded only when openLinkInApp is true and the link is neither null nor
        // empty. An item with an empty link therefore shows its description even when opening in
        // the app is asked for.
        if (args.getBoolean("openLinkInApp") && link != null && !link.equals("")) {
            // Keeps the link's navigation inside this page instead of handing it to the browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(link);
        } else {
            // The link serves as the base URL, so relative image and anchor addresses inside the
            // description resolve against the item's own page.
            webView.loadDataWithBaseURL(link, args.getString("description"), "text/html", "utf-8", null);
        }
        return view;
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }
}
