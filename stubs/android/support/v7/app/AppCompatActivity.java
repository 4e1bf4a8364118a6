/*
 * Stand-in for the support library's AppCompatActivity, which no registry serves: a support-v4
 * FragmentActivity that also hands out the (stand-in) support action bar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    /**
     * Returns null when the window has no action bar, as the real one does.
     */
    public ActionBar getSupportActionBar() {
        if (supportActionBar == null && getActionBar() != null) {
            supportActionBar = new ActionBar();
        }
        return supportActionBar;
    }
}
