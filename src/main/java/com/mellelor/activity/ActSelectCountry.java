/*
 * Lists countries from two parallel string resources, codes as ids and names as rows, with nothing
 * pre-checked. A single tap returns the tapped row's name and code in a map under "ARG.data".
 */
package com.mellelor.activity;

import android.content.Intent;

import app.ainur.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Выбор страны; возвращает "ARG.data" с названием ("name") и кодом ("value")
 */
public class ActSelectCountry extends ActSelect
{
    @Override
    protected void load()
    {
        setTitle(R.string.scr_title_country);
        // The code and name arrays must match in length and order, since row i pairs name i with
        // code i.
        ids.addAll(Arrays.asList(getResources().getStringArray(R.array.scr_country_codes)));
        names.addAll(Arrays.asList(getResources().getStringArray(R.array.scr_country_names)));
        show(new ArrayList<>());
    }

    @Override
    protected void onDone()
    {
        HashMap<String, String> data = new HashMap<>();
        data.put("name", names.get(list.getCheckedItemPosition()));
        data.put("value", ids.get(list.getCheckedItemPosition()));
        finishWith(new Intent().putExtra("ARG.data", data));
    }
}
