// Stand-in for the support library's fragment under its obfuscated name; hands on to
// android.app.Fragment, whose callbacks call the obfuscated ones that subclasses override.
package android.support.v4.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class j extends android.app.Fragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        e(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        g(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        p();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    /** onAttach */
    public void a(Activity activity) {}

    /** onCreate */
    public void d(Bundle savedInstanceState) {}

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onActivityCreated */
    public void e(Bundle savedInstanceState) {}

    /** onSaveInstanceState */
    public void g(Bundle outState) {}

    /** onDetach */
    public void p() {}

    /** onCreateOptionsMenu */
    public void a(Menu menu, MenuInflater inflater) {}

    /** onOptionsItemSelected */
    public boolean a(MenuItem item) {
        return false;
    }

    /** getString */
    public final String a(int resId) {
        return getString(resId);
    }

    /** setArguments */
    public void b(Bundle args) {
        setArguments(args);
    }

    /** getArguments */
    public final Bundle b() {
        return getArguments();
    }

    /** setHasOptionsMenu */
    public void b(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    /** getActivity */
    public final android.support.v7.a.b c() {
        // The cast throws ClassCastException whenever the hosting activity is not a b, and
        // getActivity() gives null before attach. The support library's Fragment, which extends
        // Object rather than android.app.Fragment, returns its host FragmentActivity with no such
        // cast.
        return (android.support.v7.a.b) getActivity();
    }

    /** isAdded */
    public final boolean f() {
        return isAdded();
    }

    /** startActivity */
    public void a(Intent intent) {
        startActivity(intent);
    }
}
