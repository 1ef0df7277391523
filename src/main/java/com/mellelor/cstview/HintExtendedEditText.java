package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Поле ввода, в котором подсказка видна рядом с текстом
 */
public class HintExtendedEditText extends AppCompatEditText
{
    public HintExtendedEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
