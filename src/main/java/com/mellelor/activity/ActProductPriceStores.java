/*
 * Reuses the stock form for retail prices. build adds one field per store, filled from the
 * product's store prices, plus a sale-price field. onDone returns the filled store fields parsed
 * as doubles in "ARG.data" and the sale price in "ARG.price". Unlike the parent screen, it always
 * returns a price and passes back no supplier.
 */
package com.mellelor.activity;

import android.content.Intent;

import app.ainur.app.R;

import com.mellelor.cstobj.CstObjCntr;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsNetwork;
import com.mellelor.utils.UtilsStatic;

/**
 * Розничные цены товара "ARG.product" по складам и его цена продажи. Возвращает "ARG.data"
 * (склад - цена) и "ARG.price".
 */
public class ActProductPriceStores extends ActProductStock
{
    @Override
    protected void build()
    {
        setTitle(R.string.scr_title_price_stores);
        for (CstObjCntr store : UtilsNetwork.getStores().values())
        {
            // storePrices is a raw map, so each value is cast to Number. A store without a price
            // gets an empty field, which readFields later leaves out.
            Number price = (Number) product.getStorePrices().get(store.getId());
            fields.put(store.getId(), addField(store.getName(), price == null ? "" : UtilsConverter.formatPrice(price.doubleValue(), 2)));
        }
        priceEdit = addField(getString(R.string.scr_sale_price), UtilsConverter.formatPrice(product.getSalePrice(), 2));
    }

    @Override
    protected void onDone()
    {
        Intent result = new Intent().putExtra("ARG.data", readFields((text) -> UtilsStatic.parseDouble(text, 0)));
        // The sale price is sent even when the field is empty, with 0 given as the fallback to
        // parseDouble.
        result.putExtra("ARG.price", UtilsStatic.parseDouble(priceEdit.getText().toString().trim(), 0));
        setResult(RESULT_OK, result);
        finish();
    }
}
