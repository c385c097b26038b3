// Stand-in for the support library's ActionBarActivity, an AppCompatActivity.
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
    public ActionBarActivity() {
    }
}
