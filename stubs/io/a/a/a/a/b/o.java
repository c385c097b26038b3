// Stand-in for Fabric's IdManager (obfuscated name io.a.a.a.a.b.o); only its type is used.
package io.a.a.a.a.b;

public class o {
}
