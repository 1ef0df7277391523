/*
 * Shows product modifications as text lines, plus a button that reports onModifyProperty to a
 * listener. The list is set from outside through setModifyList. load and store are not overridden,
 * so OK and cancel in the block do not change it.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.mellelor.cstobjv4.V4ProductModify;

import java.util.ArrayList;

import app.ainur.app.R;

/**
 * Свойства и модификации: список модификаций и кнопка перехода к их выбору
 */
public class ExpViewCreateProductProperty extends ExpView
{
    private final TextView listView;
    private OnModifyPropertyListener listener;

    public ExpViewCreateProductProperty(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_property);
        listView = new TextView(context);
        // Index 0 puts the list at the top of the body, above fields and buttons.
        body.addView(listView, 0);
        Button button = new Button(context);
        button.setText(R.string.ev_property_edit);
        button.setOnClickListener((v) ->
        {
            if (listener != null)
                listener.onModifyProperty();
        });
        // Index 1 puts the edit button right under the list, keeping the cancel/OK row last.
        body.addView(button, 1);
    }

    /** Модификации построчно: "название, единица" */
    public void setModifyList(ArrayList list)
    {
        // Every element must be a V4ProductModify, or the cast throws. An empty list clears the
        // text.
        StringBuilder sb = new StringBuilder();
        for (Object obj : list)
        {
            V4ProductModify modify = (V4ProductModify) obj;
            // Example: "Red"/"pc" and "Blue"/"kg" give "Red, pc\nBlue, kg".
            sb.append(sb.length() > 0 ? "\n" : "").append(modify.getName()).append(", ").append(modify.getUnit());
        }
        listView.setText(sb);
    }

    public void setOnModifyPropertyListener(OnModifyPropertyListener listener)
    {
        this.listener = listener;
    }

    public interface OnModifyPropertyListener
    {
        void onModifyProperty();
    }
}
