/*
 * Keeps the running Application in a static field so any code can reach the context, resources, a
 * private "settings" SharedPreferences file and display data without passing a Context around. It
 * also holds one process-wide CstObjLocal through setLocal and getLocal. onCreate must have run
 * before the static getters are used. getRes, getPrefs and every method built on them dereference
 * the stored instance.
 */
package com.mellelor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.mellelor.cstobj.CstObjLocal;

/**
 * Приложение: контекст, ресурсы и настройки учётной записи, хранимые в SharedPreferences
 */
public class App extends Application
{
    /**
     * Assigned in onCreate; getContext returns null before then, and getRes, getPrefs, getSetting,
     * isLandscape and getDisplayMetrics throw.
     */
    private static App instance;
    /** Локальный объект, который сохраняется сейчас */
    private static CstObjLocal local;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    public static Context getContext()
    {
        return instance;
    }

    public static Resources getRes()
    {
        return instance.getResources();
    }

    public static SharedPreferences getPrefs()
    {
        // Each call looks the file up by name, so getSetting and any direct edit (such as the
        // barcode screen's write) share the same "settings" store.
        return instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** Настройка учётной записи, "" если не задана */
    public static String getSetting(String key)
    {
        // A missing key yields "", so callers such as CstObjProduct.getMarkingType fall through to
        // their default case.
        return getPrefs().getString(key, "");
    }

    public static CstObjLocal getLocal()
    {
        return local;
    }

    public static void setLocal(CstObjLocal obj)
    {
        local = obj;
    }

    public static boolean isLandscape()
    {
        return getRes().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static DisplayMetrics getDisplayMetrics()
    {
        return getRes().getDisplayMetrics();
    }
}
