/*
 * Reads JSON arrays of objects from app settings through readArray and turns them into a store map
 * or the default supplier.
 */
package com.mellelor.utils;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjCntr;
import com.mellelor.cstobj.CstObjSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Склады и поставщики учётной записи из её настроек
 */
public class UtilsNetwork
{
    /** Склады: id - склад */
    public static LinkedHashMap<String, CstObjCntr> getStores()
    {
        // LinkedHashMap keeps the settings order; a repeated id replaces the earlier store but
        // keeps its first position.
        LinkedHashMap<String, CstObjCntr> stores = new LinkedHashMap<>();
        for (JSONObject store : readArray("stores"))
            stores.put(store.optString("id"), new CstObjCntr(store.optString("id"), store.optString("name")));
        return stores;
    }

    /** Поставщик с признаком "default", или null */
    public static CstObjSupplier getDefaultSupplier()
    {
        // The first entry flagged default wins; any later flagged entries are ignored.
        for (JSONObject supplier : readArray("suppliers"))
            if (supplier.optBoolean("default", false))
                return new CstObjSupplier(supplier.optString("id"), supplier.optString("name"));
        return null;
    }

    /** Объекты JSON-массива из настройки key; пустой список, если его нет */
    public static JSONObject[] readArray(String key)
    {
        try
        {
            // Bad JSON or a non-object element raises JSONException, and then the whole result is
            // empty rather than partial.
            JSONArray arr = new JSONArray(App.getSetting(key));
            JSONObject[] items = new JSONObject[arr.length()];
            for (int i = 0; i < items.length; i++)
                items[i] = arr.getJSONObject(i);
            return items;
        }
        catch (JSONException e)
        {
            return new JSONObject[0];
        }
    }
}
