/*
 * Holds the custom permission string for receiving cloud messages addressed to this package.
 */
package com.mibevan.app.mibevan;

public final class Manifest {

    public static final class permission {
        /**
         * Register Google Cloud Messaging (GCM)
         */
        public static final String C2D_MESSAGE = "com.mibevan.app.mibevan.permission.C2D_MESSAGE";
    }
}
