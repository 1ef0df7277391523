/*
 * Shows the product's getMarkingUkr string under its own marking title.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import app.ainur.app.R;

public class EdtViewProductMarkingTypeUkr extends EdtView
{
    public EdtViewProductMarkingTypeUkr(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_marking_ukr);
    }

    @Override
    protected String value()
    {
        return product.getMarkingUkr();
    }
}
