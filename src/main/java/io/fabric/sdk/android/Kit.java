package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.concurrency.DependsOn;
import io.fabric.sdk.android.services.concurrency.Task;

import java.io.File;
import java.util.Collection;

/**
 * Base type, ordered by dependency: a DependsOn annotation declares which other instances must
 * come first.
 */
public abstract class Kit<Result> implements Comparable {

    InitializationTask<Result> initializationTask;
    Fabric fabric;
    Context context;
    InitializationCallback<Result> initializationCallback;
    IdManager idManager;
    final DependsOn dependsOnAnnotation;

    public Kit() {
        this.initializationTask = new InitializationTask<>(this);
        this.dependsOnAnnotation = getClass().getAnnotation(DependsOn.class);
    }

    void injectParameters(final Context context, final Fabric config,
                          final InitializationCallback<Result> task, final IdManager info) {
        this.fabric = config;
        // The stored context is wrapped with getIdentifier() and the storage path from getPath().
        this.context = new FabricContext(context, getIdentifier(), getPath());
        this.initializationCallback = task;
        this.idManager = info;
    }

    final void initialize() {
        initializationTask.executeOnExecutor(fabric.getExecutorService(), new Void[]{(Void) null});
    }

    protected boolean onPreExecute() {
        return true;
    }

    protected void onPostExecute(Result result) {
        // empty
    }

    protected void onCancelled(Result result) {
        // empty
    }

    protected IdManager getIdManager() {
        return idManager;
    }

    public Context getContext() {
        return context;
    }

    public Fabric getFabric() {
        return fabric;
    }

    /**
     * Relative storage path, built from the value of {@link #getIdentifier()}.
     */
    public String getPath() {
        // Example: if getIdentifier() returns "x", the result is ".Fabric/x" on a system that uses
        // "/" as separator.
        return ".Fabric" + File.separator + getIdentifier();
    }

    public abstract String getVersion();

    public abstract String getIdentifier();

    protected abstract Result doInBackground();

    /**
     * The object passed must be a Kit, or the cast throws ClassCastException.
     */
    @Override
    public int compareTo(Object other) {
        return compareTo((Kit) other);
    }

    // Orders dependents after their dependencies, and annotated instances after plain ones.
    public int compareTo(Kit other) {
        int compare = 0;
        if (containsAnnotatedDependency(other)) {
            compare = 1;
        } else if (other.containsAnnotatedDependency(this)) {
            compare = -1;
        } else if (hasAnnotatedDependency() && !other.hasAnnotatedDependency()) {
            compare = 1;
        } else if (!hasAnnotatedDependency() && other.hasAnnotatedDependency()) {
            compare = -1;
        }
        return compare;
    }

    // True if the annotation lists a class that the other instance is assignable to.
    boolean containsAnnotatedDependency(Kit other) {
        // Always false when there is no annotation, since dependsOnAnnotation is then null.
        boolean dependency = false;
        if (hasAnnotatedDependency()) {
            for (Class cls : dependsOnAnnotation.value()) {
                if (cls.isAssignableFrom(other.getClass())) {
                    dependency = true;
                    break;
                }
            }
        }
        return dependency;
    }

    boolean hasAnnotatedDependency() {
        return dependsOnAnnotation != null;
    }

    protected Collection<Task> getDependencies() {
        return this.initializationTask.getDependencies();
    }
}
