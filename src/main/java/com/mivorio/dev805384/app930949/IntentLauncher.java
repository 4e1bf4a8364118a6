package com.mivorio.dev805384.app930949;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

public final class IntentLauncher {

    private IntentLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        // Throws ActivityNotFoundException when no activity handles the intent.
        activity.startActivity(intent);
    }

    /**
     * Returns the component that the platform resolves the activity's own intent to, or null.
     */
    public static ComponentName resolve(Activity activity) {
        return activity.getIntent().resolveActivity(activity.getPackageManager());
    }
}
