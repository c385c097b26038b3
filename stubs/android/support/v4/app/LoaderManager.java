// Stand-in for the support library's LoaderManager and its LoaderCallbacks: hands on to the activity's
// platform LoaderManager.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;

public class LoaderManager {
    private final android.app.LoaderManager platform;

    public LoaderManager(android.app.LoaderManager platform) {
        this.platform = platform;
    }

    @SuppressWarnings("unchecked")
    public <D> Loader<D> restartLoader(int id, Bundle args, final LoaderCallbacks<D> callback) {
        return (Loader<D>) platform.restartLoader(id, args, new android.app.LoaderManager.LoaderCallbacks<D>() {
            @Override
            public android.content.Loader<D> onCreateLoader(int id, Bundle args) {
                return (android.content.Loader<D>) callback.onCreateLoader(id, args);
            }

            @Override
            public void onLoadFinished(android.content.Loader<D> loader, D data) {
                callback.onLoadFinished((Loader<D>) loader, data);
            }

            @Override
            public void onLoaderReset(android.content.Loader<D> loader) {
                callback.onLoaderReset((Loader<D>) loader);
            }
        });
    }

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }
}
