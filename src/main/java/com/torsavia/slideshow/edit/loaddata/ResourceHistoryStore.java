/*
 * Persists three small lists in private SharedPreferences as Gson JSON strings: a set-like list of
 * ints, a list of strings that allows duplicates, and a most-recent-first list of ints. One
 * instance, created from the first Context passed to getInstance, loads all three when built and
 * keeps them in memory. Add and remove methods change the in-memory list and then write that whole
 * list back as JSON with apply, so reads come from memory and the stored copy follows it.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;

import strings.StringDecoder;

public class ResourceHistoryStore {
    private static final String intListKey = StringDecoder.decode("", "");
    private static final String prefKey = StringDecoder.decode("", "");
    private static final String recentListKey = StringDecoder.decode("", "");
    private static final String stringListKey = StringDecoder.decode("", "");
    /**
     * Lazily set singleton; later getInstance calls ignore their Context.
     */
    private static ResourceHistoryStore instance;
    private List<Integer> intList;
    private Gson gson;
    private List<String> stringList;
    private SharedPreferences preferences;
    private List<Integer> recentIntList;

    private ResourceHistoryStore(Context ctx) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = ctx.getSharedPreferences(StringDecoder.decode("", ""), 0);
        this.gson = new Gson();
        // With no stored value the default empty string makes Gson return null, so each list may
        // stay null until its first add; every other method checks for that.
        String stringListJson = this.preferences.getString(StringDecoder.decode("", ""), "");
        java.lang.reflect.Type stringListType = new TypeToken<List<String>>() {
        }.getType();
        this.stringList = this.gson.fromJson(stringListJson, stringListType);
        String intListJson = this.preferences.getString(StringDecoder.decode("", ""), "");
        java.lang.reflect.Type intListType = new TypeToken<List<Integer>>() {
        }.getType();
        this.intList = this.gson.fromJson(intListJson, intListType);
        String recentListJson = this.preferences.getString(StringDecoder.decode("", ""), "");
        java.lang.reflect.Type recentListType = new TypeToken<List<Integer>>() {
        }.getType();
        this.recentIntList = this.gson.fromJson(recentListJson, recentListType);
    }

    public static ResourceHistoryStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceHistoryStore.class) {
                // Second check inside the lock stops two threads that both saw null from building
                // two instances.
                if (instance == null) {
                    instance = new ResourceHistoryStore(context);
                }
            }
        }
        return instance;
    }

    public void addToIntList(int key) {
        if (this.intList == null) {
            this.intList = new ArrayList();
        }
        // Duplicates are skipped, but the list is written back even when nothing changed.
        if (!this.intList.contains(Integer.valueOf(key))) {
            this.intList.add(Integer.valueOf(key));
        }
        this.preferences.edit().putString(intListKey, this.gson.toJson(this.intList)).apply();
    }

    public void addToStringList(String key) {
        if (this.stringList == null) {
            this.stringList = new ArrayList();
        }
        // No duplicate check: adding the same string twice stores it twice.
        this.stringList.add(key);
        this.preferences.edit().putString(stringListKey, this.gson.toJson(this.stringList)).apply();
    }

    public void addToRecentList(int key) {
        if (this.recentIntList == null) {
            this.recentIntList = new ArrayList();
        }
        if (!this.recentIntList.contains(Integer.valueOf(key))) {
            // New keys go to the front, e.g. [3, 1] plus 5 becomes [5, 3, 1]; a key already
            // present keeps its position, so adding 1 again leaves the list as it is.
            this.recentIntList.add(0, Integer.valueOf(key));
        }
        this.preferences.edit().putString(recentListKey, this.gson.toJson(this.recentIntList)).apply();
    }

    /**
     * Getters return the live list, or null if nothing was ever stored or added; changes made
     * through it reach preferences only when a later add or remove writes the list.
     */
    public List<Integer> getIntList() {
        return this.intList;
    }

    public List<String> getStringList() {
        return this.stringList;
    }

    public List<Integer> getRecentList() {
        return this.recentIntList;
    }

    public boolean containsInt(int key) {
        List<Integer> list = this.intList;
        if (list != null) {
            return list.contains(Integer.valueOf(key));
        }
        return false;
    }

    public boolean containsString(String key) {
        List<String> list = this.stringList;
        if (list != null) {
            return list.contains(key);
        }
        return false;
    }

    public boolean containsRecent(int key) {
        List<Integer> list = this.recentIntList;
        if (list != null) {
            return list.contains(Integer.valueOf(key));
        }
        return false;
    }

    public void removeFromIntList(int key) {
        List<Integer> list = this.intList;
        if (list != null && list.contains(Integer.valueOf(key))) {
            // Boxing with Integer.valueOf selects remove(Object); a bare int would call
            // remove(int) and delete by index, e.g. key 5 would remove the sixth element.
            this.intList.remove(Integer.valueOf(key));
            this.preferences.edit().putString(intListKey, this.gson.toJson(this.intList)).apply();
        }
    }

    public void removeFromStringList(String key) {
        List<String> list = this.stringList;
        if (list != null) {
            // Removes only the first matching string, so one of two duplicates stays; the list is
            // written back even if nothing matched.
            list.remove(key);
            this.preferences.edit().putString(stringListKey, this.gson.toJson(this.stringList)).apply();
        }
    }

    public void removeFromRecentList(int key) {
        List<Integer> list = this.recentIntList;
        if (list != null && list.contains(Integer.valueOf(key))) {
            // The same boxing rule as in removeFromIntList keeps this a removal by value.
            this.recentIntList.remove(Integer.valueOf(key));
            this.preferences.edit().putString(recentListKey, this.gson.toJson(this.recentIntList)).apply();
        }
    }
}
