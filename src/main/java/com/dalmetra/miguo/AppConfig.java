/*
 * Holds one compile-time constant debug switch, set to false.
 */
package com.dalmetra.miguo;

public final class AppConfig {

    public static final boolean DEBUG_ENABLED = false;
}
