/*
 * Holds the string names of two custom permissions as constants for code use.
 */
package com.garteno.huatuo;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER="com.zypush.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
