// Stand-in for the support library's action bar under its obfuscated name; hands on to
// android.app.ActionBar.
package android.support.v7.a;

import android.app.ActionBar;
import android.content.Context;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the home button as "up". */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Enables the home button. */
    public void b(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void a(int titleRes) {
        bar.setTitle(titleRes);
    }

    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    /** The themed context. */
    public Context c() {
        return bar.getThemedContext();
    }
}
