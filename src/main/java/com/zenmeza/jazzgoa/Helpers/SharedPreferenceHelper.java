/*
 * Wraps one private SharedPreferences file holding two boolean flags, keyed "QUALITY" and
 * "OFFLINEMODE". Every method fetches the preferences object afresh from the stored context, so
 * the field only caches the last one fetched and no call order is needed.
 */
package com.zenmeza.jazzgoa.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {

    private final String STORAGE =" com.zenmeza.jazzgoa.LOCALSTORAGE";
    private SharedPreferences preferences;
    private Context context;

    public SharedPreferenceHelper(Context con) {
        context = con;
    }

    /**
     * apply() writes to disk in the background, but a read right after already sees the new value
     * in memory.
     */
    public void SetQualitySetting(Boolean val){
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("QUALITY",val);
        editor.apply();
    }

    public Boolean GetQualitySetting(){
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getBoolean("QUALITY",false);
    }

    public void SetOfflineMode(Boolean val){
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("OFFLINEMODE",val);
        editor.apply();
    }

    public Boolean GetOfflineMode(){
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getBoolean("OFFLINEMODE",false);
    }


    /**
     * Removes both flags, so both getters return false again. commit() blocks until the change is
     * written.
     */
    public void clearsetting() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.clear();
        editor.commit();
    }

}
