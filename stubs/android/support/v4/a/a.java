// Stand-in for the support library's drawer toggle under its obfuscated name: the action bar's home
// button opens and closes the drawer and shows the drawer icon.
package android.support.v4.a;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

public class a implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int drawerImageRes;
    private final int openDescRes;
    private final int closeDescRes;

    public a(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDescRes,
            int closeDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.drawerImageRes = drawerImageRes;
        this.openDescRes = openDescRes;
        this.closeDescRes = closeDescRes;
    }

    /** syncState: the home button shows the drawer icon. */
    public void a() {
        View drawer = drawerLayout.findDrawer();
        // The indicator set here stays still, unlike the support library's drawer toggle, which
        // shifts its drawer icon as the drawer slides.
        activity.getActionBar().setHomeAsUpIndicator(drawerImageRes);
        activity.getActionBar().setHomeActionContentDescription(
                drawerLayout.j(drawer) ? closeDescRes : openDescRes);
    }

    /** onConfigurationChanged */
    public void a(Configuration newConfig) {
        a();
    }

    /** onOptionsItemSelected: the home button toggles the drawer. */
    public boolean a(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) return false;
        View drawer = drawerLayout.findDrawer();
        if (drawerLayout.j(drawer)) {
            drawerLayout.i(drawer);
        } else {
            drawerLayout.h(drawer);
        }
        return true;
    }

    /** onDrawerOpened */
    @Override
    public void a(View drawerView) {
        a();
    }

    /** onDrawerClosed */
    @Override
    public void b(View drawerView) {
        a();
    }
}
