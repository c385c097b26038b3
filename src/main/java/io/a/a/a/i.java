/*
 * Abstract base for generically typed units that are configured after construction and can be
 * ordered by declared dependencies. The constructor creates the h helper and reads an optional
 * io.a.a.a.a.c.d annotation from the runtime class. a(Context, c, f, o) fills the config, context,
 * task and info fields, so it must run before o() and before q(), r() or p() return anything other
 * than null. Ordering uses the annotation's class list.
 */
package io.a.a.a;

import android.content.Context;

import io.a.a.a.a.b.o;

import java.io.File;
import java.util.Collection;

public abstract class i<Result> implements Comparable {

    h<Result> f;
    c e_3;
    Context g;
    f<Result> h;
    o i_3;
    /**
     * The annotation is read from the runtime class, so a subclass's own annotation is used. It is
     * null when the annotation is absent, and t() then returns false.
     */
    final io.a.a.a.a.c.d j;

    public i() {
        this.f = new h<>(this);
        this.j = getClass().getAnnotation(io.a.a.a.a.c.d.class);
    }

    void a(final Context context, final c config, final f<Result> task, final o info) {
        this.e_3 = config;
        // q() returns this d wrapper rather than the context passed in. The wrapper is built from
        // b() and s(), so a subclass's b() must already work here.
        this.g = new d(context, b(), s());
        this.h = task;
        this.i_3 = info;
    }

    final void o() {
        f.a(e_3.f(), new Void[]{(Void) null});
    }

    protected boolean b_() {
        return true;
    }

    protected void a(Result result) {
        // empty
    }

    protected void b(Result result) {
        // empty
    }

    protected o p() {
        return i_3;
    }

    public Context q() {
        return g;
    }

    public c r() {
        return e_3;
    }

    /**
     * Relative storage path, built from the value of {@link #b()}.
     */
    public String s() {
        // For example, if b() returns x and the separator is /, the result is .Fabric/x.
        return ".Fabric" + File.separator + b();
    }

    public abstract String a();

    public abstract String b();

    protected abstract Result e();

    @Override
    public int compareTo(Object other) {
        // Because of the cast, comparing with any object that is not an i throws
        // ClassCastException.
        return a((i) other);
    }

    // Orders dependents after their dependencies, and annotated instances after plain ones.
    public int a(i other) {
        int compare = 0;
        // Example: if A is annotated with {B.class} and B has no annotation, A.a(B) is 1 and
        // B.a(A) is -1, so A sorts after B.
        if (b(other)) {
            compare = 1;
        } else if (other.b(this)) {
            compare = -1;
        } else if (t() && !other.t()) {
            compare = 1;
        } else if (!t() && other.t()) {
            compare = -1;
        }
        return compare;
    }

    // True if the annotation lists a class that the other instance is assignable to.
    boolean b(i other) {
        boolean dependency = false;
        if (t()) {
            // j.a() supplies the listed classes, and the loop stops at the first class the other
            // instance's runtime class is assignable to.
            for (Class cls : j.a()) {
                if (cls.isAssignableFrom(other.getClass())) {
                    dependency = true;
                    break;
                }
            }
        }
        return dependency;
    }

    boolean t() {
        return j != null;
    }

    protected Collection<io.a.a.a.a.c.l> u() {
        return this.f.c();
    }
}
