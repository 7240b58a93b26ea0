package com.telrolio.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.UUID;

/**
 * This installation's stable id, its setup choice (guest or activated) and the private page
 * addresses that carry them.
 */
public class Installation {
    private static final String PREFS = "Installation";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A UUID made on first use and kept in the app's preferences.
     */
    public static synchronized String id(Context context) {
        String id = prefs(context).getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString("id", id).commit();
        }
        return id;
    }

    public static void writeGuest(Context context) {
        prefs(context).edit().putString("mode", "guest").commit();
    }

    public static void writeActivate(Context context, String code) {
        prefs(context).edit().putString("mode", "activate").putString("code", code).commit();
    }

    /**
     * Appends deviceId (and the activation code, once one is kept) as query parameters.
     */
    public static String generateURL(Context context, String url) {
        String code = prefs(context).getString("code", null);
        return url + (url.contains("?") ? "&" : "?") + "deviceId=" + Uri.encode(id(context))
                + (code != null ? "&code=" + Uri.encode(code) : "");
    }

    /**
     * The FL park code of a park name, "" for any other name.
     */
    public static String getFlCemString(String name) {
        String[] names = {"Coachella", "Cathedral City", "Covina Hills", "Cypress", "Glendale",
                "Hollywood Hills", "Indio", "Long Beach", "Palm Desert", "Palm Springs"};
        String[] codes = {"CA", "CC", "CH", "CY", "GL", "HH", "IN", "LB", "PD", "PS"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return codes[i];
            }
        }
        return "";
    }
}
