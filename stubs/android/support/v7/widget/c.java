// Stand-in for the support library's ShareActionProvider under its obfuscated name; hands on to
// android.widget.ShareActionProvider.
package android.support.v7.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.ShareActionProvider;

public class c extends ShareActionProvider {
    public c(Context context) {
        super(context);
    }

    /** setShareIntent */
    public void a(Intent intent) {
        setShareIntent(intent);
    }
}
