/*
 * Keeps four user lists (ids, names, recent ids and favourite ids) in memory and mirrors each one
 * to its own key in a private SharedPreferences file as Gson JSON. The lists are read once, when
 * the single instance is created. Every add or remove changes the in-memory list and then writes
 * the whole list back with apply(), which saves asynchronously. A list can be null until its first
 * add, and every method checks for that.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class UserSelectionStore {

    /**
     * Created lazily by getInstance; the context passed on the first call decides which
     * preferences file is opened.
     */
    private static UserSelectionStore instance;

    private SharedPreferences preferences;

    private List<Integer> ids;
    private List<String> names;
    private List<Integer> recentIds;
    private List<Integer> favoriteIds;

    private Gson gson;

    private static final String KEY_SAVED_NAMES = StringDecoder.decode("", "");
    private static final String KEY_NAMES = StringDecoder.decode("", "");
    private static final String KEY_IDS = StringDecoder.decode("", "");
    private static final String KEY_RECENT_IDS = StringDecoder.decode("", "");
    private static final String KEY_FAVORITE_IDS = StringDecoder.decode("", "");

    private UserSelectionStore(Context context) {
        preferences = context.getSharedPreferences(KEY_SAVED_NAMES, Context.MODE_PRIVATE);
        gson = new Gson();

        // Each key is parsed into its own list type; when a key was never stored, the default is
        // used and the field may stay null until something is added.
        names = gson.fromJson(preferences.getString(KEY_NAMES, ""), new com.google.gson.reflect.TypeToken<List<String>>() {
        }.getType());
        ids = gson.fromJson(preferences.getString(KEY_IDS, ""), new com.google.gson.reflect.TypeToken<List<Integer>>() {
        }.getType());
        recentIds = gson.fromJson(preferences.getString(KEY_RECENT_IDS, ""), new com.google.gson.reflect.TypeToken<List<Integer>>() {
        }.getType());
        favoriteIds = gson.fromJson(preferences.getString(KEY_FAVORITE_IDS, ""), new com.google.gson.reflect.TypeToken<List<Integer>>() {
        }.getType());
    }

    public static UserSelectionStore getInstance(Context context) {
        // Double-checked: the outer test avoids the lock once an instance exists, and the inner
        // test stops two threads that both passed the outer one from each creating an instance.
        if (instance == null) {
            synchronized (UserSelectionStore.class) {
                if (instance == null) {
                    instance = new UserSelectionStore(context);
                }
            }
        }
        return instance;
    }

    public void addId(int id) {
        if (ids == null) {
            ids = new ArrayList<>();
        }
        // Ids are kept unique and in insertion order, with new ones appended at the end.
        if (!ids.contains(id)) {
            ids.add(id);
        }
        preferences.edit().putString(KEY_IDS, gson.toJson(ids)).apply();
    }

    public void addName(String name) {
        if (names == null) {
            names = new ArrayList<String>();
        }
        // Names are not deduplicated, so adding the same name twice stores it twice, and
        // removeName then removes only one copy.
        names.add(name);
        preferences.edit().putString(KEY_NAMES, gson.toJson(names)).apply();
    }

    public void addRecentId(int id) {
        if (recentIds == null) {
            recentIds = new ArrayList<>();
        }
        if (!recentIds.contains(id)) {
            // Newest first: a new id goes to index 0 and an id already present keeps its place.
            // For example, adding 5 to [3, 7] gives [5, 3, 7], and adding 3 again leaves the list
            // unchanged.
            recentIds.add(0, id);
        }
        preferences.edit().putString(KEY_RECENT_IDS, gson.toJson(recentIds)).apply();
    }

    public void addFavoriteId(int id) {
        if (favoriteIds == null) {
            favoriteIds = new ArrayList<>();
        }
        // Same newest-first rule as the recent list, kept under its own key.
        if (!favoriteIds.contains(id)) {
            favoriteIds.add(0, id);
        }
        preferences.edit().putString(KEY_FAVORITE_IDS, gson.toJson(favoriteIds)).apply();
    }

    /**
     * The getters return the live lists, possibly null; changes made through them are not saved
     * until the next add or remove writes that list.
     */
    public List<Integer> getIds() {
        return ids;
    }

    public List<String> getNames() {
        return names;
    }

    public List<Integer> getRecentIds() {
        return recentIds;
    }

    public List<Integer> getFavoriteIds() {
        return favoriteIds;
    }

    public boolean containsId(int id) {
        // A null list counts as not containing the value.
        return ids != null ? ids.contains(id) : false;
    }

    public boolean containsName(String name) {
        return names != null ? names.contains(name) : false;
    }

    public boolean containsRecentId(int id) {
        return recentIds != null ? recentIds.contains(id) : false;
    }

    public boolean containsFavoriteId(int id) {
        return favoriteIds != null ? favoriteIds.contains(id) : false;
    }

    public void removeId(int id) {
        if (ids == null || !ids.contains(id)) {
            return;
        }
        // Integer.valueOf selects remove(Object); remove(int) would treat id as an index.
        ids.remove(Integer.valueOf(id));
        preferences.edit().putString(KEY_IDS, gson.toJson(ids)).apply();
    }

    public void removeName(String id) {
        if (names == null) {
            return;
        }
        // Removes the first equal name and writes the list back even when nothing matched.
        names.remove(id);
        preferences.edit().putString(KEY_NAMES, gson.toJson(names)).apply();
    }

    public void removeRecentId(int id) {
        if (recentIds == null || !recentIds.contains(id)) {
            return;
        }
        recentIds.remove(Integer.valueOf(id));
        preferences.edit().putString(KEY_RECENT_IDS, gson.toJson(recentIds)).apply();
    }

    public void removeFavoriteId(int id) {
        if (favoriteIds == null || !favoriteIds.contains(id)) {
            return;
        }
        favoriteIds.remove(Integer.valueOf(id));
        preferences.edit().putString(KEY_FAVORITE_IDS, gson.toJson(favoriteIds)).apply();
    }
}
