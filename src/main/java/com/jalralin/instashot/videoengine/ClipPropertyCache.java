package com.jalralin.instashot.videoengine;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last timing snapshot saved for each media path while the app runs.
 */
public class ClipPropertyCache {
    private static ClipPropertyCache instance;

    private final Map<String, ClipProperties> properties = new HashMap<>();

    public static synchronized ClipPropertyCache getInstance(Context context) {
        if (instance == null) {
            instance = new ClipPropertyCache();
        }
        return instance;
    }

    public synchronized void save(ClipProperties clipProperties) {
        properties.put(clipProperties.getPath(), clipProperties.copy());
    }
}
