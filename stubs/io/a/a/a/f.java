// Stand-in for Fabric's InitializationCallback (obfuscated name io.a.a.a.f); only its type is used.
package io.a.a.a;

public interface f<Result> {
}
