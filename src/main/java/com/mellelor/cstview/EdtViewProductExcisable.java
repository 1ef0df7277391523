/*
 * Shows the product's excisable flag as a switch instead of text. The switch is added through
 * addButton, so a tap on it reaches onButtonClick with id sw_excisable.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import app.ainur.app.R;

/**
 * Признак подакцизного товара: переключатель; его нажатие передаётся в onButtonClick
 */
public class EdtViewProductExcisable extends EdtView
{
    private final SwitchCompat switchView;

    public EdtViewProductExcisable(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_excisable);
        // The value line is hidden because the switch alone carries the state.
        valueView.setVisibility(GONE);
        switchView = new SwitchCompat(context);
        switchView.setId(R.id.sw_excisable);
        addButton(switchView);
    }

    /** Нажатие на переключатель */
    public void toggle()
    {
        // performClick flips the switch and fires its click listener, so toggle() also reports
        // onButtonClick. setExcisable only sets the checked state and reports nothing.
        switchView.performClick();
    }

    public void setExcisable(boolean excisable)
    {
        switchView.setChecked(excisable);
    }

    @Override
    protected void refresh()
    {
        // Overrides the text-based refresh and copies the flag from the product into the switch.
        setExcisable(product.isExcisable());
    }
}
