// Stand-in for the support library's Fragment (android.support.v4.app.Fragment): the platform's
// android.app.Fragment, so that a <fragment> tag in a layout is created and kept by the activity.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
    public Fragment() {
    }
}
