package eltabex.txjiapu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends android.support.v4.a.j {
    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Shared preference that tracks whether the user has already opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private android.support.v4.a.a drawerToggle;

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainerView;

    /**
     * Default 0 selects the first entry. It is replaced by the saved value when state is restored.
     */
    private int currentPosition = 0;
    /**
     * True only when a state bundle was given. It keeps the drawer from opening by itself on
     * recreation.
     */
    private boolean fromSavedInstanceState;
    /**
     * Persisted in default shared preferences under PREF_USER_LEARNED_DRAWER. Nothing here ever
     * resets it to false.
     */
    private boolean userLearnedDrawer;

    public NavigationDrawerFragment() {
    }

    private void setActionBarTitle() {

        getActionBarSupport().a(R.string.app_name);

    }

    private android.support.v7.a.a getActionBarSupport(  ) {

        return ((android.support.v7.a.b)c()).h();
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        userLearnedDrawer =
                PreferenceManager.getDefaultSharedPreferences(c())
                        .getBoolean(PREF_USER_LEARNED_DRAWER, false);
        // getInt yields 0 if the key is absent.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedInstanceState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(currentPosition);
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        b(true);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        drawerListView = (ListView) inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // Array order defines the positions sent to onNavigationDrawerItemSelected: 0 is
        // title_activity_main and 10 is title_sectionExit. Reordering changes what each position
        // means to the activity.
        drawerListView.setAdapter(new ArrayAdapter<String>(
                getActionBarSupport().c(),
                android.R.layout.simple_list_item_activated_1,
                android.R.id.text1,
                new String[]{
                        a(R.string.title_activity_main),
                        a(R.string.title_sectionJP),
                        a(R.string.title_sectionZR),
                        a(R.string.title_sectionDoc),
                        a(R.string.title_sectionRel),
                        a(R.string.title_sectionTree),
                        a(R.string.title_sectionPub),
                        a(R.string.title_sectionHelp),
                        a(R.string.title_sectionBJX),
                        a(R.string.title_activity_set),
                        a(R.string.title_sectionExit)
                }));

        // currentPosition may be set before the list exists, so the check is applied again here.
        drawerListView.setItemChecked(currentPosition, true);
        return drawerListView;
    }

    /**
     * False until setUp has assigned drawerLayout.
     */
    public boolean isDrawerOpen() {

        return drawerLayout != null && drawerLayout.j(fragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {

        // drawerToggle is created only in setUp, so onConfigurationChanged and the menu item
        // handler need setUp to have run first.
        fragmentContainerView = c().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        this.drawerLayout.a(R.drawable.drawer_shadow, Gravity.START);

        android.support.v7.a.a ab = getActionBarSupport();
        ab.a(true);
        ab.b(true);

        // The drawer toggle ties together the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new android.support.v4.a.a(
                c(),
                this.drawerLayout,
                R.drawable.ic_drawer,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {
            @Override
            public void a(View drawerView) {
                super.a(drawerView);
                if (!NavigationDrawerFragment.this.f()) {
                    return;
                }

                // Only the first open writes the flag; apply() saves it in the background.
                if(!userLearnedDrawer) {
                    // the user learns the drawer exists
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(NavigationDrawerFragment.this.c());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                NavigationDrawerFragment.this.c().e();
            }

            @Override
            public void b(View drawerView) {
                super.b(drawerView);
                if (!NavigationDrawerFragment.this.f()) {
                    return;
                }

                NavigationDrawerFragment.this.c().e();

            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            // Opens the drawer only on a fresh start for a user who has never opened it.
            this.drawerLayout.h(fragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.a();
            }
        });

        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Every target is null-checked because this can run before the list is inflated, before setUp,
     * or after callbacks were cleared.
     */
    private void selectItem(int position) {
        currentPosition = position;
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.i(fragmentContainerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        try {
            // The hosting activity must implement NavigationDrawerCallbacks; otherwise this fails
            // with that message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void p() {
        super.p();
        // From here on, selectItem still records positions but notifies no one.
        callbacks = null;
    }

    @Override
    public void g(Bundle outState) {
        super.g(outState);
        // Stored under the same key that is read back when state is restored.
        outState.putInt(STATE_SELECTED_POSITION, currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.a(newConfig);
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            setActionBarTitle();
        }
        super.a(menu, inflater);
    }

    @Override
    public boolean a(MenuItem item) {

        if (drawerToggle.a(item)) {
            return true;
        }

        return super.a(item);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
