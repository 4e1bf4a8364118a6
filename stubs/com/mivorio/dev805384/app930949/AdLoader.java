/*
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad.
 */
package com.mivorio.dev805384.app930949;

import android.app.Activity;
import android.widget.LinearLayout;

final class AdLoader {

    private AdLoader() {
    }

    static void loadAds(Activity activity, LinearLayout adLayout) {
    }
}
