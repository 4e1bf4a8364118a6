/*
 * Stand-in for the support library's ActionBar, which no registry serves. The app calls two
 * members by their shrunk names, c() and a(), whose meaning the code does not show: they run and
 * change nothing.
 */
package android.support.v7.app;

public class ActionBar {

    public void c() {
    }

    public void a() {
    }
}
