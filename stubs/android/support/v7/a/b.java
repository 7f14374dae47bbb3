// Stand-in for the support library's activity base under its obfuscated name (no served package
// has these names). It hands on to android.app.Activity and its ActionBar and FragmentManager.
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.a.j;

public class b extends Activity {
    private a actionBar;

    /** The action bar. */
    public a h() {
        if (actionBar == null) actionBar = new a(getActionBar());
        return actionBar;
    }

    /** The fragment manager. */
    public FragmentManager g() {
        return new FragmentManager(getFragmentManager());
    }

    /** Invalidates the options menu. */
    public void e() {
        invalidateOptionsMenu();
    }

    /** Fragment manager: a() begins a transaction, a(id) finds a fragment. */
    public static class FragmentManager {
        private final android.app.FragmentManager manager;

        FragmentManager(android.app.FragmentManager manager) {
            this.manager = manager;
        }

        public Transaction a() {
            return new Transaction(manager.beginTransaction());
        }

        public j a(int id) {
            return (j) manager.findFragmentById(id);
        }
    }

    /** Fragment transaction: a(id, fragment) replaces, a() commits. */
    public static class Transaction {
        private final android.app.FragmentTransaction transaction;

        Transaction(android.app.FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        public Transaction a(int containerId, j fragment) {
            transaction.replace(containerId, fragment);
            return this;
        }

        public int a() {
            return transaction.commit();
        }
    }
}
