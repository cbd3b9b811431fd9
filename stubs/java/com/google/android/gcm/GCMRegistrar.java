// Stand-in for Google Cloud Messaging's GCMRegistrar (a push service, not rebuilt here): it issues
// this install's registration id once and keeps it in the app's SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
    // Every device here can receive pushes.
    public static void checkDevice(Context context) {
    }

    // The manifest must declare the app's C2D_MESSAGE permission.
    public static void checkManifest(Context context) {
        try {
            context.getPackageManager().getPermissionInfo(context.getPackageName() + ".permission.C2D_MESSAGE", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + e.getMessage());
        }
    }

    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            prefs.edit().putString("regId", regId).commit();
        }
        return regId;
    }
}
