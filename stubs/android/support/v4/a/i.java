// Stand-in for the support library's Loader<D> (obfuscated name android.support.v4.a.i): the type of the
// loaders the code makes; each one is a platform android.content.Loader (see f).
package android.support.v4.a;

public interface i<D> {
}
