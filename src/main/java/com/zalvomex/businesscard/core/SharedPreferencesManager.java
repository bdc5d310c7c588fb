/*
 * Records, per permission name, whether that permission has not been requested yet, in the app's
 * private preferences file. The static methods cache one SharedPreferences in a static field. A
 * missing key reads as true, so every permission counts as first-time until
 * firstTimeAskingPermission stores false.
 */
package com.zalvomex.businesscard.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

    private static final String PREFS_FILE_NAME = "BusinessCardPreferences";

    private SharedPreferences agentPreferences;
    private static SharedPreferences preferences;

    public SharedPreferencesManager(Context context) {
        agentPreferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getInstance(Context context) {
        // The first context passed fills the cache, and later calls reuse it whatever context they
        // pass.
        if(preferences == null)
            preferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return preferences;
    }

    public static void firstTimeAskingPermission(Context context, String permission, boolean isFirstTime){
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // immediate read sees it.
        getInstance(context).edit().putBoolean(permission, isFirstTime).apply();
    }

    public static boolean isFirstTimeAskingPermission(Context context, String permission){
        return getInstance(context).getBoolean(permission, true);
    }

}
