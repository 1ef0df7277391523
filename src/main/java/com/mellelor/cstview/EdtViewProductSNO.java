/*
 * Shows the product's getSno string as the row value under the SNO title.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import app.ainur.app.R;

public class EdtViewProductSNO extends EdtView
{
    public EdtViewProductSNO(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_sno);
    }

    @Override
    protected String value()
    {
        return product.getSno();
    }
}
