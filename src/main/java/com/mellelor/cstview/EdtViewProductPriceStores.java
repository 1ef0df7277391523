/*
 * Shows the product's per-store prices as comma-separated "store: value" pairs, built by
 * storeList.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import app.ainur.app.R;

public class EdtViewProductPriceStores extends EdtView
{
    public EdtViewProductPriceStores(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_price_stores);
    }

    @Override
    protected String value()
    {
        return storeList(product.getStorePrices());
    }
}
