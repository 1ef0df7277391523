/*
 * Shows the product's description string as the row value under the description title.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import app.ainur.app.R;

public class EdtViewProductDescription extends EdtView
{
    public EdtViewProductDescription(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_desc);
    }

    @Override
    protected String value()
    {
        return product.getDescription();
    }
}
