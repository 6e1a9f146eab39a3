/*
 * Holds the fixed server host name and port as compile-time constants.
 */
package com.minelor.client;

public class EdzConfig {

    public static final String SERVER_IP = "wap.appserver.example";
    public static final int SERVER_PORT = 12321;

}
