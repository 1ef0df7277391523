package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import app.ainur.app.R;

public class EdtViewProductGroup extends EdtView
{
    public EdtViewProductGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_group);
    }

    @Override
    protected String value()
    {
        return "0".equals(product.getGroupId()) ? getContext().getString(R.string.ev_group_root) : product.getGroupId();
    }
}
