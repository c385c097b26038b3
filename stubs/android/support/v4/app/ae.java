// Stand-in for the support library's LoaderManager (obfuscated name ae) and its LoaderCallbacks (ae.a_2):
// hands on to the activity's platform LoaderManager.
package android.support.v4.app;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.a.i;

public class ae {
    private final LoaderManager platform;

    public ae(LoaderManager platform) {
        this.platform = platform;
    }

    /** restartLoader */
    @SuppressWarnings("unchecked")
    public <D> i<D> b(int id, Bundle args, final a_2<D> callback) {
        return (i<D>) platform.restartLoader(id, args, new LoaderManager.LoaderCallbacks<D>() {
            @Override
            public Loader<D> onCreateLoader(int id, Bundle args) {
                // Each loader the callback creates must be a platform android.content.Loader that
                // also implements i, as f does, or these casts throw ClassCastException; the
                // support library's LoaderManager needs no such pairing.
                return (Loader<D>) callback.a(id, args);
            }

            @Override
            public void onLoadFinished(Loader<D> loader, D data) {
                callback.a((i<D>) loader, data);
            }

            @Override
            public void onLoaderReset(Loader<D> loader) {
                callback.a((i<D>) loader);
            }
        });
    }

    /** LoaderCallbacks */
    public interface a_2<D> {
        /** onCreateLoader */
        i<D> a(int id, Bundle args);

        /** onLoadFinished */
        void a(i<D> loader, D data);

        /** onLoaderReset */
        void a(i<D> loader);
    }
}
