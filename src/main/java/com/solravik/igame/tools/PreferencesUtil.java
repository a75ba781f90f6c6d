/*
 * Reads and writes the app's private "igame" preferences, including the server region, which reads
 * as an empty string until set. Writes use apply, so they are saved in the background.
 */
package com.solravik.igame.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences("igame", Context.MODE_PRIVATE);
    }

    public static void setServerRegion(Application app, String region) {
        get(app).edit().putString("svr_region", region).apply();
    }

    public static String getServerRegion(Application app) { return get(app).getString("svr_region", ""); }
}
