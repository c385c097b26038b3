// Stand-in for Fabric's Task (obfuscated name io.a.a.a.a.c.l); only its type is used.
package io.a.a.a.a.c;

public interface l {
}
