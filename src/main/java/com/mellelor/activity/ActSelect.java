/*
 * Base list picker. onCreate builds a ListView, adding a done button when multiple is true or
 * finishing on one tap otherwise, then calls load. Subclasses fill the parallel ids and names
 * lists from settings, resources or the server and call show to bind them and mark checked rows.
 * In onDone they read the choice and return it through finishWith. The default load and onDone
 * pick one supplier from the "suppliers" setting.
 */
package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.ainur.app.R;

import com.mellelor.cstobj.CstObjSupplier;
import com.mellelor.lib.LibErrors;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsNetwork;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Выбор из списка. Сам экран ("ARG.mask" 1) выбирает поставщика из настроек и возвращает его в
 * "ARG.select"; остальные экраны со списком наследуют его и переопределяют load и onDone.
 */
public class ActSelect extends ActBase
{
    /**
     * Parallel to names: index i of both lists describes row i, so every loader adds to both
     * together.
     */
    protected final ArrayList<String> ids = new ArrayList<>();
    protected final ArrayList<String> names = new ArrayList<>();
    /** Цены товаров, прочитанных loadProducts: id - цена */
    protected final HashMap<String, Double> prices = new HashMap<>();
    /** Товары, которые loadProducts не показывает */
    protected Collection<String> excluded = new ArrayList<>();
    /** Множественный выбор с кнопкой "Готово" вместо выбора одним нажатием */
    protected boolean multiple;
    /**
     * Created in onCreate before load, so load and show can use it.
     */
    protected ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setId(android.R.id.list);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // multiple is read here, before load, which is why subclasses set it in their
        // constructors.
        if (multiple)
        {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            Button okButton = new Button(this);
            okButton.setId(android.R.id.button1);
            okButton.setText(R.string.scr_done);
            okButton.setOnClickListener((v) -> onDone());
            root.addView(okButton);
        }
        else
        {
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // ListView records the tapped row as checked before calling this listener, so onDone
            // reads that row.
            list.setOnItemClickListener((parent, view, position, id) -> onDone());
        }
        setContentView(root);
        load();
    }

    protected void load()
    {
        setTitle(R.string.scr_title_supplier);
        loadSetting("suppliers");
        show(new ArrayList<>());
    }

    protected void onDone()
    {
        int position = list.getCheckedItemPosition();
        // Builds the result from the id and name at the same row position.
        finishWith(new Intent().putExtra("ARG.select", new CstObjSupplier(ids.get(position), names.get(position))));
    }

    /** Добавляет id и name объектов JSON-массива из настройки key */
    protected void loadSetting(String key)
    {
        for (JSONObject item : UtilsNetwork.readArray(key))
        {
            // optString returns "" for a missing key, so an item without id or name still adds one
            // entry to each list and keeps them aligned.
            ids.add(item.optString("id"));
            names.add(item.optString("name"));
        }
    }

    /** Показывает список сразу и ещё раз, добавив товары типа type из списка сервера */
    protected void loadProducts(String type, Collection<String> checked)
    {
        // Rows already loaded appear and are checked at once; the second show after a successful
        // response adds the server rows.
        show(checked);
        UtilsHttpHelper.requestProducts("ActSelect", new UtilsHttpHelper.ResponseJSON()
        {
            @Override
            public void onError(String reason)
            {
                LibErrors.showError(R.string.scr_load_error, list);
            }

            @Override
            public void onSuccess(JSONObject json)
            {
                JSONArray products = json.optJSONArray("data");
                // A missing "data" array adds nothing, but the list is still shown again.
                for (int i = 0; products != null && i < products.length(); i++)
                {
                    JSONObject product = products.optJSONObject(i);
                    String id = product.optString("id");
                    // Ids already listed, such as the "0" group row or existing kit entries, are
                    // not added twice, and excluded ids are never added.
                    if (type.equals(product.optString("type")) && !ids.contains(id) && !excluded.contains(id))
                    {
                        ids.add(id);
                        names.add(product.optString("name"));
                        // A product without a price is stored as 0.
                        prices.put(id, product.optDouble("price", 0));
                    }
                }
                show(checked);
            }
        });
    }

    /** Показывает names, отмечая пункты с id из checked */
    protected void show(Collection<String> checked)
    {
        // A new adapter replaces the check marks, so the loop sets them again purely from checked.
        // The adapter shows names, so names and ids must be the same length.
        list.setAdapter(new ArrayAdapter<>(this, multiple ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < ids.size(); i++)
            list.setItemChecked(i, checked.contains(ids.get(i)));
    }

    protected ArrayList<String> checkedIds()
    {
        ArrayList<String> checked = new ArrayList<>();
        // Rows are read by position, which relies on ids matching the adapter's order.
        for (int i = 0; i < ids.size(); i++)
            if (list.isItemChecked(i))
                checked.add(ids.get(i));
        return checked;
    }

    protected void finishWith(Intent data)
    {
        // Always RESULT_OK; the extras carry the choice.
        setResult(RESULT_OK, data);
        finish();
    }
}
