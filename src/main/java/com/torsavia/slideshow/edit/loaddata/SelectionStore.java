/*
 * Persists three lists as JSON strings in a private SharedPreferences file: names, ids and recent
 * ids. A copy of each list is kept in memory, loaded once when the single instance is built. Each
 * add or remove changes the in-memory list and then writes the whole list back with apply(), which
 * saves asynchronously. With nothing stored, the empty-string default makes Gson return null, so a
 * list stays null until its first add. The getters return the live lists, so callers must handle
 * null, and edits made through them are saved only on the next write.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class SelectionStore {
    private static SelectionStore instance;
    private SharedPreferences preferences;
    private Gson gson;

    private static final String legacyKey = StringDecoder.decode("", "");
    private static final String namesKey = StringDecoder.decode("", "");
    private static final String idsKey = StringDecoder.decode("", "");
    private static final String recentIdsKey = StringDecoder.decode("", "");

    private List<String> names;
    private List<Integer> ids;
    private List<Integer> recentIds;

    private SelectionStore(Context context) {
        this.preferences = context.getSharedPreferences(StringDecoder.decode("", ""), Context.MODE_PRIVATE);
        this.gson = new Gson();
        // legacyKey not used currently

        this.names = gson.fromJson(preferences.getString(StringDecoder.decode("", ""), ""), new TypeToken<List<String>>() {
        }.getType());
        this.ids = gson.fromJson(preferences.getString(StringDecoder.decode("", ""), ""), new TypeToken<List<Integer>>() {
        }.getType());
        this.recentIds = gson.fromJson(preferences.getString(StringDecoder.decode("", ""), ""), new TypeToken<List<Integer>>() {
        }.getType());

    }

    /**
     * The Context passed by the first caller fixes the preferences file. Contexts passed on later
     * calls are ignored.
     */
    public static SelectionStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SelectionStore.class) {
                if (instance == null) {
                    instance = new SelectionStore(context);
                }
            }
        }
        return instance;
    }

    public void addId(int id) {
        if (ids == null) {
            ids = new ArrayList<>();
        }

        // Keeps ids unique. The list is still written back even when the id was already present.
        if (!ids.contains(id)) {
            ids.add(id);
        }

        preferences.edit()
                .putString(idsKey, gson.toJson(ids))
                .apply();
    }

    public void addName(String name) {
        if (names == null) {
            names = new ArrayList<>();
        }

        // Names may repeat. removeName uses List.remove(Object), which drops only the first
        // matching entry.
        names.add(name);

        preferences.edit()
                .putString(namesKey, gson.toJson(names))
                .apply();
    }

    public void addRecentId(int id) {
        if (recentIds == null) {
            recentIds = new ArrayList<>();
        }

        if (!recentIds.contains(id)) {
            // Newest ids go to the front. An id already present is not moved: with [3, 1], adding
            // 5 gives [5, 3, 1], and then adding 1 leaves the list unchanged.
            recentIds.add(0, id);
        }

        preferences.edit()
                .putString(recentIdsKey, gson.toJson(recentIds))
                .apply();
    }

    public List<Integer> getIds() {
        return ids;
    }

    public List<String> getNames() {
        return names;
    }

    public List<Integer> getRecentIds() {
        return recentIds;
    }

    public boolean hasId(int id) {
        // Returns false while the list has never been loaded or created, instead of throwing.
        return ids != null && ids.contains(id);
    }

    public boolean hasName(String name) {
        return names != null && names.contains(name);
    }

    public boolean hasRecentId(int id) {
        return recentIds != null && recentIds.contains(id);
    }

    public void removeId(int id) {
        if (ids != null && ids.contains(id)) {
            // The cast makes this a removal by value, not by index. With ids [10, 0], removeId(0)
            // removes the 0, whereas remove(0) would remove the 10.
            ids.remove((Integer) id);
            preferences.edit()
                    .putString(idsKey, gson.toJson(ids))
                    .apply();
        }
    }

    public void removeName(String name) {
        if (names != null) {
            names.remove(name);
            preferences.edit()
                    .putString(namesKey, gson.toJson(names))
                    .apply();
        }
    }

    public void removeRecentId(int id) {
        if (recentIds != null && recentIds.contains(id)) {
            recentIds.remove((Integer) id);
            preferences.edit()
                    .putString(recentIdsKey, gson.toJson(recentIds))
                    .apply();
        }
    }
}
