/*
 * Edits unit, weight and pack count in three fields, moved between them and data by load and
 * store. The header shows the saved unit from data.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsStatic;

import app.ainur.app.R;

/**
 * Единица измерения, вес и число упаковок
 */
public class ExpViewProductUnit extends ExpView
{
    private final EditText unitEdit;
    private final EditText weightEdit;
    private final EditText packsEdit;

    public ExpViewProductUnit(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_unit);
        unitEdit = addField(R.string.ev_unit, InputType.TYPE_CLASS_TEXT);
        // The decimal flag allows a fractional weight; packs get whole numbers only.
        weightEdit = addField(R.string.ev_weight, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        packsEdit = addField(R.string.ev_packs, InputType.TYPE_CLASS_NUMBER);
    }

    public String getUnit()
    {
        // Surrounding spaces are trimmed so " kg " saves as "kg".
        return unitEdit.getText().toString().trim();
    }

    public double getWeight()
    {
        // Text that yields no number uses the fallback 0.
        return UtilsStatic.parseDouble(weightEdit.getText().toString(), 0);
    }

    public int getPacks()
    {
        return UtilsStatic.parseInt(packsEdit.getText().toString(), 0);
    }

    @Override
    protected void load(CstObjProduct product)
    {
        data.setUnit(product.getUnit());
        data.setWeight(product.getWeight());
        data.setPacks(product.getPacks());
        unitEdit.setText(data.getUnit());
        // A weight of 0 or less shows as empty and reads back as 0 through the fallback, so a 0
        // weight survives a save. A positive weight is formatted with 3 decimals.
        weightEdit.setText(data.getWeight() > 0 ? UtilsConverter.formatDecimal(data.getWeight(), 3) : "");
        packsEdit.setText(data.getPacks() > 0 ? String.valueOf(data.getPacks()) : "");
    }

    @Override
    protected void store()
    {
        data.setUnit(getUnit());
        data.setWeight(getWeight());
        data.setPacks(getPacks());
    }

    @Override
    protected String value()
    {
        // Shows data's unit, so typing that has not been saved does not change the header.
        return data.getUnit();
    }
}
