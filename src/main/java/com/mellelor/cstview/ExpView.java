/*
 * Collapsible block: a header row shows value(), and a hidden body holds fields plus a cancel/OK
 * row. Tapping the header expands the body or collapses it. OK, or collapse with saving, runs
 * store() to copy fields into data and then refreshes the header. Cancel runs load(data) to reset
 * the fields to the last saved copy. setProduct should run before the user edits, because it fills
 * both data and the fields through load. Listeners hear expand, save and collapse, in that order.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.interfaces.IntrButtonClickListener;
import com.mellelor.interfaces.IntrSavedListener;
import com.mellelor.interfaces.IntrSoftKeyboardListener;

/**
 * Раскрывающийся блок: заголовок со значением и тело с полями. Поля правят собственную копию
 * товара (getProduct), которая заполняется при сворачивании с сохранением.
 */
public class ExpView extends LinearLayout
{
    /**
     * Each block's own product copy, kept separate from the product passed to setProduct;
     * subclasses fill only the fields they edit.
     */
    protected final CstObjProduct data = new CstObjProduct();
    protected final LinearLayout body;
    private final EdtView header;
    private final LinearLayout buttons;
    private boolean savedWithSwitched;
    private IntrSavedListener savedListener;
    private IntrSoftKeyboardListener keyboardListener;

    public ExpView(Context context, AttributeSet attrs, int title)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The anonymous header asks this block for its text, so subclasses override
        // ExpView.value(), not the header's.
        header = new EdtView(context, null, title)
        {
            @Override
            protected String value()
            {
                return ExpView.this.value();
            }
        };
        header.setOnButtonClickListener(new IntrButtonClickListener()
        {
            @Override
            public void onButtonClick(int id)
            {
            }

            @Override
            public void onViewClick()
            {
                // A header tap collapses through collapse(false), so with
                // setSavedWithSwitched(true) it still saves.
                if (body.getVisibility() == VISIBLE)
                    collapse(false);
                else
                    expand();
            }
        });
        addView(header);
        body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        // The body uses the header's side padding, so fields line up with the title.
        body.setPadding(header.getPaddingLeft(), 0, header.getPaddingRight(), 0);
        body.setVisibility(GONE);
        addView(body);
        buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener((v) -> close(false));
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener((v) -> close(true));
        buttons.addView(cancel);
        buttons.addView(ok);
        // The cancel/OK row is added first, and addField inserts every later field before it, so
        // the row always stays last.
        body.addView(buttons);
    }

    /** Поле ввода в теле блока; получив фокус, сообщает о показе клавиатуры */
    protected EditText addField(int hint, int inputType)
    {
        EditText field = new AppCompatEditText(getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        field.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (hasFocus && keyboardListener != null)
                keyboardListener.onSoftKeyboardShown();
        });
        // Inserts at the second-to-last index so the field goes just above the cancel/OK row.
        body.addView(field, body.getChildCount() - 1);
        return field;
    }

    private void expand()
    {
        body.setVisibility(VISIBLE);
        if (savedListener != null)
            savedListener.onExpand();
    }

    /** Сворачивает блок; save или setSavedWithSwitched(true) переносят поля в копию товара */
    public void collapse(boolean save)
    {
        close(save || savedWithSwitched);
    }

    private void close(boolean save)
    {
        // Does nothing when already collapsed, so repeated calls fire no listeners and do not
        // reload fields.
        if (body.getVisibility() != VISIBLE)
            return;
        body.setVisibility(GONE);
        if (keyboardListener != null)
            keyboardListener.onSoftKeyboardHidden();
        if (save)
        {
            store();
            // Gives data to the header, which runs refresh and shows the newly saved value.
            header.setProduct(data);
            if (savedListener != null)
                savedListener.onSaved();
        }
        else
            load(data);
        // onCollapse always comes after onSaved when both fire.
        if (savedListener != null)
            savedListener.onCollapse();
    }

    public void setSavedWithSwitched(boolean savedWithSwitched)
    {
        this.savedWithSwitched = savedWithSwitched;
    }

    public void setVisibleButtons(boolean visible)
    {
        buttons.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnSavedListener(IntrSavedListener listener)
    {
        savedListener = listener;
    }

    public void setOnSoftKeyboardListener(IntrSoftKeyboardListener listener)
    {
        keyboardListener = listener;
    }

    /** Копирует правимые поля товара в свою копию и в поля ввода */
    public void setProduct(CstObjProduct product)
    {
        // load runs before header.setProduct so the header's value() already sees the new data.
        load(product);
        header.setProduct(data);
    }

    public CstObjProduct getProduct()
    {
        return data;
    }

    /** Копирует значения товара в data и показывает их в полях */
    protected void load(CstObjProduct product)
    {
    }

    /** Читает поля в data */
    protected void store()
    {
    }

    protected String value()
    {
        return "";
    }
}
