/*
 * Base form row with a small title, a larger value line and optional buttons on the right.
 * setProduct stores the product and calls refresh, which asks the overridable value() for the
 * text. Clicks on the row go to the listener's onViewClick, and clicks on buttons added through
 * addButton go to onButtonClick with the button's view id. storeList helps subclasses render
 * per-store maps, using store names from UtilsNetwork.getStores.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjCntr;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.interfaces.IntrButtonClickListener;
import com.mellelor.utils.UtilsNetwork;

import java.util.Map;

import app.ainur.app.R;

/**
 * Строка формы: заголовок и текущее значение товара; нажатие на строку - onViewClick,
 * на кнопку внутри - onButtonClick(id кнопки)
 */
public class EdtView extends LinearLayout
{
    protected CstObjProduct product;
    protected final TextView valueView;
    private IntrButtonClickListener listener;

    public EdtView(Context context, AttributeSet attrs, int title)
    {
        super(context, attrs);
        // 16 is scaled by display density to get pixels; vertical padding is half of that.
        int pad = Math.round(16 * App.getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(12);
        valueView = new TextView(context);
        valueView.setTextSize(16);
        valueView.setHint(R.string.ev_not_set);
        texts.addView(titleView);
        texts.addView(valueView);
        // Zero width with weight 1 makes the title/value block take all the width left over, so
        // buttons added later sit at the right edge.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setOnClickListener((v) ->
        {
            if (listener != null)
                listener.onViewClick();
        });
    }

    /** Добавляет кнопку, нажатие на которую передаётся в onButtonClick */
    protected void addButton(View button)
    {
        // Replaces any click listener the button already had. The id passed on lets one listener
        // tell several buttons apart.
        button.setOnClickListener((v) ->
        {
            if (listener != null)
                listener.onButtonClick(v.getId());
        });
        addView(button);
    }

    public void setOnButtonClickListener(IntrButtonClickListener listener)
    {
        this.listener = listener;
    }

    public void setProduct(CstObjProduct product)
    {
        this.product = product;
        refresh();
    }

    public CstObjProduct getProduct()
    {
        return product;
    }

    protected void refresh()
    {
        // value() runs only when a product is set, so subclasses may dereference product inside
        // it; a null product clears the text and the hint shows.
        valueView.setText(product != null ? value() : "");
    }

    /** Текст значения; product уже задан */
    protected String value()
    {
        return "";
    }

    /** "Склад: значение" по складам из настроек, через запятую */
    protected static String storeList(Map<?, ?> map)
    {
        StringBuilder sb = new StringBuilder();
        Map<String, CstObjCntr> stores = UtilsNetwork.getStores();
        for (Map.Entry<?, ?> e : map.entrySet())
        {
            // The key goes through String.valueOf so non-string keys, such as Integer store ids,
            // still match the store map.
            CstObjCntr store = stores.get(String.valueOf(e.getKey()));
            // A store that is not in the settings map is shown by its raw key. Example: {"1": 5,
            // "9": 2} with only store "1" named Main gives "Main: 5, 9: 2".
            sb.append(sb.length() > 0 ? ", " : "").append(store != null ? store.getName() : e.getKey()).append(": ").append(e.getValue());
        }
        return sb.toString();
    }
}
