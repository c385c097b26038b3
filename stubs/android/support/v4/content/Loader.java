// Stand-in for the support library's Loader<D>: the type of the loaders the code makes; each one is a
// platform android.content.Loader (see CursorLoader).
package android.support.v4.content;

public interface Loader<D> {
}
