/*
 * Lets the user check product properties from the "properties" setting, pre-checking the ids in
 * "ARG.property". On done it builds one modification for each combination of the checked
 * properties' values, in settings order. Each modification is named by its values joined with " /
 * " and carries the product's unit. The checked ids and the modifications are returned together.
 */
package com.mellelor.activity;

import android.content.Intent;

import app.ainur.app.R;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobjv4.V4ProductModify;
import com.mellelor.utils.UtilsNetwork;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Свойства товара из настроек. Возвращает выбранные id ("ARG.property") и модификации
 * ("ARG.products") - по одной на каждое сочетание значений выбранных свойств.
 */
public class ActProductPropertyList extends ActSelect
{
    public ActProductPropertyList()
    {
        multiple = true;
    }

    @Override
    protected void load()
    {
        setTitle(R.string.scr_title_property);
        loadSetting("properties");
        show((ArrayList<String>) getIntent().getSerializableExtra("ARG.property"));
    }

    @Override
    protected void onDone()
    {
        ArrayList<String> chosen = checkedIds();
        String unit = ((CstObjProduct) getIntent().getSerializableExtra("ARG.product")).getUnit();
        ArrayList<V4ProductModify> mods = new ArrayList<>();
        // One empty seed modification starts the expansion; with nothing checked, the list stays
        // empty and no modifications are returned.
        if (!chosen.isEmpty())
            mods.add(new V4ProductModify("", new HashMap<>(), unit));
        for (JSONObject property : UtilsNetwork.readArray("properties"))
        {
            String propId = property.optString("id");
            JSONArray values = property.optJSONArray("values");
            if (!chosen.contains(propId) || values == null)
                continue;
            // Each checked property multiplies the list by its value count. For example, size [S,
            // M] then colour [red] gives "S / red" and "M / red", each mapping both property ids.
            // A checked property with an empty values array leaves next empty, so no modifications
            // remain.
            ArrayList<V4ProductModify> next = new ArrayList<>();
            for (V4ProductModify mod : mods)
            {
                for (int i = 0; i < values.length(); i++)
                {
                    String value = values.optString(i);
                    // A fresh map per combination keeps sibling modifications from sharing one
                    // map.
                    HashMap<String, String> map = new HashMap<>(mod.getValues());
                    map.put(propId, value);
                    next.add(new V4ProductModify(mod.getName().isEmpty() ? value : mod.getName() + " / " + value, map, unit));
                }
            }
            mods = next;
        }
        finishWith(new Intent().putExtra("ARG.property", chosen).putExtra("ARG.products", mods));
    }
}
