// Stand-in for the support library's ActionBarActivity (obfuscated name android.support.v7.app.j), an
// AppCompatActivity.
package android.support.v7.app;

public class j extends c {
    public j() {
    }
}
