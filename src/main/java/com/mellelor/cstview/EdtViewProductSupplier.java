/*
 * Shows a supplier name. The supplier is held by this view and set separately from the product.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import com.mellelor.cstobj.CstObjCntr;

import app.ainur.app.R;

public class EdtViewProductSupplier extends EdtView
{
    private CstObjCntr supplier;

    public EdtViewProductSupplier(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_supplier);
    }

    public void setSupplier(CstObjCntr supplier)
    {
        this.supplier = supplier;
        // The text is written directly instead of through refresh. A null supplier here throws,
        // although value() allows null.
        valueView.setText(supplier.getName());
    }

    @Override
    protected String value()
    {
        return supplier != null ? supplier.getName() : "";
    }
}
