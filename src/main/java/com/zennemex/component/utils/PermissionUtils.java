package com.zennemex.component.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer reaches the activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestPermission(Context context, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    /**
     * Opens the settings screen of action; the activity hears back with requestCode.
     */
    public static void openSettingLayer(Context context, String action, int requestCode) {
        ((Activity) context).startActivityForResult(new Intent(action), requestCode);
    }

    /**
     * Opens this app's details screen, where the user grants permissions.
     */
    public static void openPermissionLayer(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
