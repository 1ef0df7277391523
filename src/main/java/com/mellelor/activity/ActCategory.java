package com.mellelor.activity;

import android.content.Intent;

import app.ainur.app.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Категории из настроек. "ARG.category" на входе - список из одного списка id категорий товара,
 * на выходе - отмеченные id: 1 для новых, 0 для бывших у товара.
 */
public class ActCategory extends ActSelect
{
    private ArrayList<String> current;

    public ActCategory()
    {
        multiple = true;
    }

    @Override
    protected void load()
    {
        setTitle(R.string.scr_title_category);
        current = (ArrayList<String>) ((ArrayList) getIntent().getSerializableExtra("ARG.category")).get(0);
        loadSetting("categories");
        show(current);
    }

    @Override
    protected void onDone()
    {
        HashMap<String, Integer> result = new HashMap<>();
        for (String id : checkedIds())
            result.put(id, current.contains(id) ? 0 : 1);
        finishWith(new Intent().putExtra("ARG.category", result));
    }
}
