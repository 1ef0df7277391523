/*
 * Shows the product's category ids as names, in the product's order, joined by commas. The name
 * list is read from the "categories" setting on every refresh.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import com.mellelor.utils.UtilsNetwork;

import org.json.JSONObject;

import app.ainur.app.R;

/**
 * Названия категорий товара (из настройки "categories") в порядке товара
 */
public class EdtViewProductCategory extends EdtView
{
    public EdtViewProductCategory(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_category);
    }

    @Override
    protected String value()
    {
        JSONObject[] all = UtilsNetwork.readArray("categories");
        StringBuilder sb = new StringBuilder();
        for (String id : product.getCategories())
        {
            String name = id;
            // There is no break, so if several entries share an id, the last one wins. An id with
            // no match stays as the raw id.
            for (JSONObject cat : all)
                if (id.equals(cat.optString("id")))
                    name = cat.optString("name");
            // Example: ids ["3", "8"], where only 3 is named Drinks, gives "Drinks, 8".
            sb.append(sb.length() > 0 ? ", " : "").append(name);
        }
        return sb.toString();
    }
}
