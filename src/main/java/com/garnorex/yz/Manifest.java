/*
 * Holds the app's custom push-receive permission name as a constant.
 */
package com.garnorex.yz;

public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.garnorex.yz.permission.MIPUSH_RECEIVE";
    }
}
