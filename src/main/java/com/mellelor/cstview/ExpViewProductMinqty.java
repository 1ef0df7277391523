/*
 * Edits the product's minimum quantity in one numeric field. In create mode a value of 0 or less
 * loads as empty text. setCreateMode affects only later load calls, so it should come before
 * setProduct.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.utils.UtilsStatic;

import app.ainur.app.R;

/**
 * Минимальный остаток; в режиме создания незаданный (не больше 0) остаток показывается пустым
 */
public class ExpViewProductMinqty extends ExpView
{
    private final EditText qtyEdit;
    private boolean createMode;

    public ExpViewProductMinqty(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_minqty);
        // TYPE_CLASS_NUMBER without the signed flag keeps the keyboard to non-negative integers.
        qtyEdit = addField(R.string.ev_minqty, InputType.TYPE_CLASS_NUMBER);
    }

    public void setCreateMode(boolean createMode)
    {
        this.createMode = createMode;
    }

    public String getMinQtyString()
    {
        return qtyEdit.getText().toString();
    }

    @Override
    protected void load(CstObjProduct product)
    {
        data.setMinQty(product.getMinQty());
        // Example: minQty 0 shows "" in create mode and "0" otherwise; minQty 5 shows "5" in both.
        qtyEdit.setText(createMode && data.getMinQty() <= 0 ? "" : String.valueOf(data.getMinQty()));
    }

    @Override
    protected void store()
    {
        // -1 is the fallback given to parseInt for text that yields no number, such as an empty
        // field.
        data.setMinQty(UtilsStatic.parseInt(getMinQtyString(), -1));
    }

    @Override
    protected String value()
    {
        // The header shows the field's current text, not data, so the value it shows depends on
        // when the header last refreshed.
        return getMinQtyString();
    }
}
