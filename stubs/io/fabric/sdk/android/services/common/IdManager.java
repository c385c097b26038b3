// Stand-in for Fabric's IdManager; only its type is used.
package io.fabric.sdk.android.services.common;

public class IdManager {
}
