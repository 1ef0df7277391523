/*
 * Wraps runtime permission checks for one activity: callers set the listeners, call request, and
 * forward the system's answer to onRequestPermissionsResult. onGranted must be set before request,
 * since both paths call it without a null check; onDenied is optional.
 */
package com.mellelor.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Проверяет разрешения и запрашивает недостающие; ответ системы передаёт ActBase
 */
public class UtilsPermissionChecker
{
    private final Activity activity;
    private OnGranted onGranted;
    private Runnable onDenied;

    private UtilsPermissionChecker(Activity activity)
    {
        this.activity = activity;
    }

    public static UtilsPermissionChecker with(Activity activity)
    {
        return new UtilsPermissionChecker(activity);
    }

    public void setOnGranted(OnGranted listener)
    {
        onGranted = listener;
    }

    public void setOnDenied(Runnable listener)
    {
        onDenied = listener;
    }

    /** Сразу вызывает onGranted, если все разрешения есть, иначе запрашивает их */
    public void request(int requestCode, String[] permissions)
    {
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
            {
                // Asks for the whole list, not just the missing ones; the answer arrives later
                // through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        // Also reached at once for an empty permission list.
        onGranted.onGranted(requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults)
    {
        // An empty result, as when the request is interrupted, counts as denied; otherwise a
        // single refusal denies all.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted)
            onGranted.onGranted(requestCode);
        else if (onDenied != null)
            onDenied.run();
    }

    public interface OnGranted
    {
        void onGranted(int requestCode);
    }
}
