package com.mivorio.dev805384.app930949;

import android.support.v7.app.AppCompatActivity;

/**
 * Base activity of the app's screens.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * A flag worked out once and then cached: value is meaningful only once resolved is set.
     */
    public static final class ActivityFlags {
        public boolean resolved;
        /**
         * Both start false, so an unresolved flag reads as false.
         */
        public boolean value;
    }

    /**
     * Loads the screen's ads; screens with an ad layout override it.
     */
    public void loadAds() {
    }
}
