/*
 * Declares the C2D_MESSAGE permission name as a string constant that other code can reference.
 */
package com.lorvator.salute;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lorvator.salute.permission.C2D_MESSAGE";
    }
}
