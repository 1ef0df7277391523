/*
 * Shows the product's enterprise id. A value of 0 counts as not set and gives an empty string, so
 * the hint shows.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import app.ainur.app.R;

public class EdtViewProductEnterpriceUkr extends EdtView
{
    public EdtViewProductEnterpriceUkr(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_enterprise_id);
    }

    @Override
    protected String value()
    {
        return product.getEnterpriseId() != 0 ? String.valueOf(product.getEnterpriseId()) : "";
    }
}
