// Stand-in for Fabric's DependsOn annotation (obfuscated name io.a.a.a.a.c.d).
package io.a.a.a.a.c;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface d {
    /** value */
    Class<?>[] a();
}
