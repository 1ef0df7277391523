/*
 * Shows the product's stock map as comma-separated "store: value" pairs, built by storeList.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import app.ainur.app.R;

public class EdtViewCreateProductStock extends EdtView
{
    public EdtViewCreateProductStock(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_stock);
    }

    @Override
    protected String value()
    {
        return storeList(product.getStocks());
    }
}
