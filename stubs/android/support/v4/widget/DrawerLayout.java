// Stand-in for the support library's DrawerLayout: a FrameLayout whose drawer children (those with
// a start or end layout_gravity) are shown over the content when open and hidden when closed.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    /** Told when a drawer opens (a) or closes (b). */
    public interface DrawerListener {
        void a(View drawerView);

        void b(View drawerView);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) child.setVisibility(View.GONE);
    }

    boolean isDrawer(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return gravity != -1 && (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != 0
                && (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.CENTER_HORIZONTAL;
    }

    /** The first drawer child, or null. */
    public View findDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) return getChildAt(i);
        }
        return null;
    }

    /** Opens the drawer. */
    public void h(View drawer) {
        if (drawer == null || j(drawer)) return;
        // The drawer appears at once and the listener is told in the same call, unlike the support
        // library's DrawerLayout, which slides the drawer in and reports it open when the slide
        // ends.
        drawer.setVisibility(View.VISIBLE);
        drawer.bringToFront();
        if (listener != null) listener.a(drawer);
    }

    /** Closes the drawer. */
    public void i(View drawer) {
        if (drawer == null || !j(drawer)) return;
        drawer.setVisibility(View.GONE);
        if (listener != null) listener.b(drawer);
    }

    /** Whether the drawer is open. */
    public boolean j(View drawer) {
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    /** Sets the drawer's shadow; this stand-in draws none. */
    public void a(int shadowRes, int gravity) {
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }
}
