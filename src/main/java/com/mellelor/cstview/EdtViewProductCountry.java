/*
 * Shows the product's country string as the row value under the country title.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import app.ainur.app.R;

public class EdtViewProductCountry extends EdtView
{
    public EdtViewProductCountry(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_country);
    }

    @Override
    protected String value()
    {
        return product.getCountry();
    }
}
