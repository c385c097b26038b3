// Stand-in for Fabric's InitializationCallback; only its type is used.
package io.fabric.sdk.android;

public interface InitializationCallback<Result> {
}
