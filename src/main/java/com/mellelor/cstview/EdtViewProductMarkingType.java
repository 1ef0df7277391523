/*
 * Shows the product's marking type string under the marking-type title.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import app.ainur.app.R;

public class EdtViewProductMarkingType extends EdtView
{
    public EdtViewProductMarkingType(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_marking_type);
    }

    @Override
    protected String value()
    {
        return product.getMarkingType();
    }
}
