// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which Maven Central
// does not serve. Only the members the app calls. There is no Remote Config backend here: a fetch
// brings no values, so the values in force are the in-app defaults set with setDefaultsAsync.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Remote Config of the default FirebaseApp. A key's value is its default, else the type's zero.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /**
     * Accepted; with nothing to fetch from, the fetch settings change nothing.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Completes at once: there is no backend, so no values are fetched.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    /**
     * Completes with false: no fetched values are waiting to become active.
     */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    /**
     * Replaces the defaults with the entries of an XML resource laid out as
     * defaultsMap/entry/{key,value}.
     */
    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        Context context = app.getApplicationContext();
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String element = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    element = parser.getName();
                    if ("entry".equals(element)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(element)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(element)) {
                        value = parser.getText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null && value != null) {
                        read.put(key, value);
                    }
                    element = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            return Tasks.forException(e);
        }
        defaults.clear();
        defaults.putAll(read);
        return Tasks.forResult(null);
    }

    /**
     * The value as a long; 0 when the key has no value.
     */
    public synchronized long getLong(String key) {
        String value = defaults.get(key);
        return value == null ? 0L : Long.parseLong(value);
    }
}
