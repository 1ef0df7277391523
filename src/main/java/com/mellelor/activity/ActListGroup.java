package com.mellelor.activity;

import android.content.Intent;

import app.ainur.app.R;

import java.util.Collections;

/**
 * Выбор группы из списка товаров сервера; "0" - без группы. Возвращает "ARG.id_group".
 */
public class ActListGroup extends ActSelect
{
    @Override
    protected void load()
    {
        setTitle(R.string.scr_title_group);
        ids.add("0");
        names.add(getString(R.string.scr_no_group));
        // Группа не может входить сама в себя
        excluded = getIntent().getStringArrayListExtra("ARG.id");
        loadProducts("GROUP", Collections.singleton(getIntent().getStringExtra("ARG.id_group")));
    }

    @Override
    protected void onDone()
    {
        finishWith(new Intent().putExtra("ARG.id_group", ids.get(list.getCheckedItemPosition())));
    }
}
