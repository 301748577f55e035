package com.pelnenix.util;

/**
 * The server environment a build talks to; every one but PRODUCTION adds its name to the host names.
 */
public enum Environment {
    PRODUCTION,
    STAGING,
    DEVELOPMENT
}
