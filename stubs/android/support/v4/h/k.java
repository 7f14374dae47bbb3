// Stand-in for the support library's MenuItemCompat under its obfuscated name.
package android.support.v4.h;

import android.view.ActionProvider;
import android.view.MenuItem;

public class k {
    /** getActionProvider */
    public static ActionProvider b(MenuItem item) {
        return item.getActionProvider();
    }
}
