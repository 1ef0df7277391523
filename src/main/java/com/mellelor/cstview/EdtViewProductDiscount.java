/*
 * Shows the product's discount as a number with two decimals and a "%" suffix, and lets a caller
 * change it.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import com.mellelor.utils.UtilsConverter;

import app.ainur.app.R;

public class EdtViewProductDiscount extends EdtView
{
    public EdtViewProductDiscount(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_discount);
    }

    /** Записывает скидку в товар и показывает её */
    public void setDiscount(double discount)
    {
        // A product must already be set. The discount is written into that same product object,
        // and refresh then redraws the text.
        product.setDiscount(discount);
        refresh();
    }

    @Override
    protected String value()
    {
        return UtilsConverter.formatWithSuffix(product.getDiscount(), 2, "%");
    }
}
