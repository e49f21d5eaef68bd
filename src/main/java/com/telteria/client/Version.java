/*
 * Holds the SDK version string as a single compile-time constant.
 */
package com.telteria.client;

class Version {

    public static final String VERSION = "0.6.1";

}
