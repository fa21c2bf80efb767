package com.pelvotix.eddmapspro.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Utility function to get a list of the permissions that still need to be granted.
     *
     * @param context  Context of the app calling this method.
     * @param permissions  Permissions list to check.
     * @return A list of permissions that need to be granted.
     */
    private static String[] getMissingPermissions(Context context, String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * True only when every listed permission is granted. An empty array counts as granted.
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        return getMissingPermissions(context, permissions).length == 0;
    }

    /**
     * Utility function to request those of the given permissions that are not
     * granted yet. Will show the permission request dialog where the user can
     * accept the permissions.
     *
     * @param activity  Activity instance that is requesting permissions.
     * @param requestId  Request id to identify the requesting activity.
     * @param permissions  Permissions to check.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestId) {
        // Only the permissions not yet granted are passed on, so the dialog never asks again for
        // ones already held.
        String[] missing = getMissingPermissions(activity, permissions);
        ActivityCompat.requestPermissions(activity, missing, requestId);
    }

    /**
     * Returns true for an empty array, so callers that must tell a cancelled request from a
     * granted one have to check the length themselves.
     */
    public static boolean isGranted(int[] grantResults) {
        for (int result : grantResults)
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }
}
