// Stand-in for the Android support library: v4 FragmentManager, handed on to a framework android.app.FragmentManager
// that holds the v4 fragments' hosts.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager mFragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mFragmentManager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        // A framework fragment under this tag gives null here, because only hosts map back to
        // support fragments.
        return Fragment.of(mFragmentManager.findFragmentByTag(tag));
    }

    public Fragment findFragmentById(int id) {
        return Fragment.of(mFragmentManager.findFragmentById(id));
    }

    public boolean executePendingTransactions() {
        return mFragmentManager.executePendingTransactions();
    }

    public void popBackStack() {
        mFragmentManager.popBackStack();
    }

    public int getBackStackEntryCount() {
        return mFragmentManager.getBackStackEntryCount();
    }

    public boolean isDestroyed() {
        return mFragmentManager.isDestroyed();
    }
}
