/*
 * Holds the C2D_MESSAGE permission string built from the en package name.
 */
package com.norvilix.ppoyo.pororoPhone.en;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norvilix.ppoyo.pororoPhone.en.permission.C2D_MESSAGE";
    }
}
