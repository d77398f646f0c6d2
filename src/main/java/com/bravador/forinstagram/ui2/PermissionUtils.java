/*
 * Reports whether the given runtime permission is currently granted, checked through ContextCompat
 * against the activity.
 */
package com.bravador.forinstagram.ui2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasPermission(Activity c,String permit){
    int res = ContextCompat.checkSelfPermission(c, permit);
        return (res == PackageManager.PERMISSION_GRANTED);
}}
