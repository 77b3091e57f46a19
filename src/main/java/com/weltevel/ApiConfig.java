package com.weltevel;

/**
 * Address of the ad service. Every request goes to this one URL; the act parameter picks the
 * operation.
 */
class ApiConfig {

    private static final String SERVER_URL = "http://api.dianle.example/dianle/api";

    static String getServerUrl() {
        return SERVER_URL;
    }
}
