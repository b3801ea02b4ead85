package com.landeno.customclient;

/**
 * The manifest class which describes permissions required by the application.
 *
 */
public final class Manifest {

    /**
     * Each permission name is prefixed with the application package so it stays unique to this
     * app.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE =
                "com.landeno.customclient.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE =
                "com.landeno.customclient.permission.MIPUSH_RECEIVE";
    }
}
