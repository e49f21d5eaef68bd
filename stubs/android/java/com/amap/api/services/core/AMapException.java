/* Stand-in for the AMap SDK (search services), a server that cannot be had: its answer codes. */
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
