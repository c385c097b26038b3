// Stand-in for Fabric's Task; only its type is used.
package io.fabric.sdk.android.services.concurrency;

public interface Task {
}
