/*
 * Gives this install a device id: a random UUID created on the first request, stored in its own
 * preferences file, and returned unchanged after that.
 */
package com.pelnenix.bearing.client.global.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;

import java.util.UUID;

/**
 * What the app tells web services about this install: its device id, made once and kept.
 */
public class WebServiceClientHelper {

    private static final String PREFERENCES_NAME = "web_service_client";
    private static final String DEVICE_UDID = "deviceUdid";

    private static WebServiceClientHelper instance;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized WebServiceClientHelper getInstance() {
        if (instance == null) {
            instance = new WebServiceClientHelper();
        }
        return instance;
    }

    public synchronized String getDeviceUdid() {
        SharedPreferences preferences = ApplicationDelegate.getContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String udid = preferences.getString(DEVICE_UDID, null);
        // The read and the write sit inside one synchronized method. Two threads therefore cannot
        // both find no id and each store a different one.
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_UDID, udid).apply();
        }
        return udid;
    }
}
