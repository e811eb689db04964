/*
 * Holds the package-scoped permission name as a static string constant.
 */
package com.pelratec.mpsl;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelratec.mpsl.permission.C2D_MESSAGE";
    }
}
