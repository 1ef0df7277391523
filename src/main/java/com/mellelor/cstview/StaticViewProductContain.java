/*
 * Lists a kit's positions under the title, each as name, quantity to 3 decimals and sum to 2
 * decimals, with an add button below them. refresh rebuilds the list from the product's kit map. A
 * tap on a position reports its id to the product listener, and the add button reports btn_add
 * through onButtonClick.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjProductToKit;
import com.mellelor.utils.UtilsConverter;

import java.util.HashMap;

import app.ainur.app.R;

/**
 * Состав набора: позиции (название, количество, сумма) и кнопка добавления btn_add
 */
public class StaticViewProductContain extends EdtView
{
    private final LinearLayout listView;
    private OnProductClickListener productListener;

    public StaticViewProductContain(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_contain);
        // The row becomes vertical so the title, list and button stack.
        setOrientation(VERTICAL);
        // The base class gave the title block width 0 with weight 1. In a vertical layout the
        // weight applies to height, so the width is reset to fill the row.
        getChildAt(0).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        valueView.setVisibility(GONE);
        listView = new LinearLayout(context);
        listView.setOrientation(VERTICAL);
        // The list goes right after the title block, and the add button comes after it.
        addView(listView);
        Button add = new Button(context);
        add.setId(R.id.btn_add);
        add.setText(R.string.ev_contain_add);
        addButton(add);
    }

    @Override
    protected void refresh()
    {
        // Every refresh rebuilds the rows from scratch, so no stale rows remain. A product must be
        // set, because there is no null check.
        listView.removeAllViews();
        // Rows follow HashMap iteration order, not the order positions were added.
        for (CstObjProductToKit kit : product.getKitContents().values())
        {
            TextView item = new TextView(getContext());
            // 16 here is raw pixels, not scaled by density.
            item.setPadding(0, 16, 0, 16);
            item.setText(getContext().getString(R.string.ev_contain_item, kit.getName(), UtilsConverter.formatDecimal(kit.getQty(), 3), UtilsConverter.formatPrice(kit.getSum(), 2)));
            // The lambda captures this row's kit, so each row reports its own id.
            item.setOnClickListener((v) ->
            {
                if (productListener != null)
                    productListener.onProductClick(kit.getId());
            });
            listView.addView(item);
        }
    }

    /** Позиции набора - сам словарь товара */
    public HashMap<String, CstObjProductToKit> getHmData()
    {
        // Returns the product's own map, not a copy; changes appear in the list only after the
        // next refresh.
        return product.getKitContents();
    }

    public void setOnProductClickListener(OnProductClickListener listener)
    {
        productListener = listener;
    }

    public interface OnProductClickListener
    {
        void onProductClick(String id);
    }
}
