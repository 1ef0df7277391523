/*
 * Collapsible showroom block with no fields of its own; its body holds only the cancel/OK row.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import app.ainur.app.R;

public class ExpViewProductShowroom extends ExpView
{
    public ExpViewProductShowroom(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_showroom);
    }
}
