/*
 * Shows an expiration date held in this view's own field. setProduct seeds the field from the
 * product, and setDate changes only the field.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import com.mellelor.cstobj.CstObjProduct;

import app.ainur.app.R;

/**
 * Срок годности "dd.MM.yyyy"; null - не задан
 */
public class EdtViewProductExpiration extends EdtView
{
    private String date;

    public EdtViewProductExpiration(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_expiration);
    }

    @Override
    public void setProduct(CstObjProduct product)
    {
        // The date must be read before super.setProduct, because that call runs refresh, which
        // reads date through value(). In the reverse order the previous product's date would be
        // shown.
        date = product.getExpirationDate();
        super.setProduct(product);
    }

    public void setDate(String date)
    {
        // The product is not updated here; callers read the chosen date back with getDate.
        this.date = date;
        refresh();
    }

    public String getDate()
    {
        return date;
    }

    @Override
    protected String value()
    {
        return date;
    }
}
