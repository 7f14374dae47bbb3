/*
 * Lets screens that colour their tab indicators find real ones under Robolectric by replacing its
 * TabHost shadow with empty shadows, so the framework's TabHost and TabSpec run unchanged.
 */
package eltabex.txjiapu;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tab specs to itself and adds no tab indicators to
 * the TabWidget, so screens that colour their tabs find none. These empty shadows take its place
 * and let the framework's TabHost and TabSpec run as on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
