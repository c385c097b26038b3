// Stand-in for the support library's FragmentManager (what getSupportFragmentManager returns): looks
// fragments up in the activity's platform FragmentManager.
package android.support.v4.app;

public class FragmentManager {
    private final android.app.FragmentManager platform;

    public FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) platform.findFragmentById(id);
    }
}
