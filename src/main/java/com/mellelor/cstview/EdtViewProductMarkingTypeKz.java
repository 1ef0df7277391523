/*
 * Same as the parent marking-type row, with no changes.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

public class EdtViewProductMarkingTypeKz extends EdtViewProductMarkingType
{
    public EdtViewProductMarkingTypeKz(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
