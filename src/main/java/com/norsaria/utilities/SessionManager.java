/*
 * Persists the logged-in user in a private preferences file, so every screen can rebuild the
 * session from it. createLoginSession writes the login flag, id, name and group in one edit.
 * addIdGroup later replaces only the group. getUserDetails and isLoggedIn read the values back.
 */
package com.norsaria.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The logged-in user, kept in SharedPreferences.
 */
public class SessionManager {

    private static final String PREF_NAME = "NorsariaPref";
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_ID = "idUser";
    public static final String KEY_NAME = "name";
    public static final String KEY_GROUP = "group_id";

    private SharedPreferences pref;

    public SessionManager(Context context) {
        // Every instance opened with this name shares one stored session, and MODE_PRIVATE keeps
        // the file to this app.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the user that has just logged in.
     */
    public void createLoginSession(String id, String name, String groupId) {
        // The four values go into a single edit, so they are committed together. apply() does the
        // disk write in the background.
        pref.edit()
                .putBoolean(IS_LOGIN, true)
                .putString(KEY_ID, id)
                .putString(KEY_NAME, name)
                .putString(KEY_GROUP, groupId)
                .apply();
    }

    public void addIdGroup(String groupId) {
        pref.edit().putString(KEY_GROUP, groupId).apply();
    }

    /**
     * The stored keys only: empty when nobody is logged in.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        for (String key : new String[]{KEY_ID, KEY_NAME, KEY_GROUP}) {
            // The contains() check keeps absent keys out of the map, so callers test for a key's
            // presence instead of getting null values.
            if (pref.contains(key))
                user.put(key, pref.getString(key, null));
        }
        return user;
    }

    public boolean isLoggedIn() {
        // Defaults to false when the flag was never stored.
        return pref.getBoolean(IS_LOGIN, false);
    }
}
