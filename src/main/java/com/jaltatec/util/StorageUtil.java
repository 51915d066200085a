/*
 * Wraps one private SharedPreferences file and a single editor made at construction. putString and
 * removeItem only stage changes until commit, while getString reads saved values and returns an
 * empty string for a missing key.
 */
package com.jaltatec.util;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageUtil {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public StorageUtil(Context context, String xmlName)

    {
        sharedPreferences = context.getSharedPreferences(xmlName,
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

    }

    public void putString(String key, String value) {
        editor.putString(key, value);

    }

    public void commit() {
        editor.commit();

    }

    public String getString(String key) {
        return sharedPreferences.getString(key, "");

    }

    public void removeItem(String key) {
        editor.remove(key);

    }

    public void clearData(String xmlName) {
        // Clears every stored key and commits at once.
        editor.clear().commit();
    }
}
