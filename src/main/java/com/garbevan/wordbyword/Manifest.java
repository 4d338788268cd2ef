/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant inside a nested
 * permission class.
 */
package com.garbevan.wordbyword;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.garbevan.wordbyword.permission.C2D_MESSAGE";
    }
}
