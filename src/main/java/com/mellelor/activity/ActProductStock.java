/*
 * Builds a scrollable form in code with one numeric field per store. onCreate reads "ARG.product",
 * calls the overridable build to add labels and fields, then appends a done button that calls
 * onDone. This build shows stock per store, the purchase price and the supplier named in
 * "ARG.supllier". onDone returns the non-empty quantities as ints, the price if one was typed, and
 * the supplier unchanged. Subclasses override build and onDone and reuse addField and readFields.
 */
package com.mellelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ainur.app.R;

import com.mellelor.cstobj.CstObjCntr;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsNetwork;
import com.mellelor.utils.UtilsStatic;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Остатки товара "ARG.product" по складам, цена закупки и поставщик "ARG.supllier". Возвращает
 * "ARG.data" (склад - количество), "ARG.price" (если цена введена) и "ARG.supllier".
 */
public class ActProductStock extends ActBase
{
    /** Поле ввода для каждого склада: id склада - поле */
    protected final LinkedHashMap<String, EditText> fields = new LinkedHashMap<>();
    /**
     * Must be assigned by build, since both onDone versions read it.
     */
    protected EditText priceEdit;
    /**
     * Read before build runs, so build can fill fields from it.
     */
    protected CstObjProduct product;
    /**
     * Every label and field is added here; it exists only after onCreate creates it, so addLabel
     * and addField cannot run earlier.
     */
    private LinearLayout form;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        product = (CstObjProduct) getIntent().getSerializableExtra("ARG.product");
        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
        // build runs after form exists and before the button is added, which keeps the button
        // last.
        build();
        Button okButton = new Button(this);
        okButton.setId(android.R.id.button1);
        okButton.setText(R.string.scr_done);
        okButton.setOnClickListener((v) -> onDone());
        form.addView(okButton);
    }

    protected void build()
    {
        setTitle(R.string.scr_title_stock);
        for (CstObjCntr store : UtilsNetwork.getStores().values())
        {
            // A store missing from the stock map gets an empty field rather than "0", so an
            // untouched field is left out of the result.
            Integer qty = product.getStocks().get(store.getId());
            fields.put(store.getId(), addField(store.getName(), qty == null ? "" : String.valueOf(qty)));
        }
        // A purchase price of 0 or below shows as an empty field, so saving without typing sends
        // no "ARG.price".
        priceEdit = addField(getString(R.string.scr_purchase_price), product.getPurchasePrice() > 0 ? UtilsConverter.formatPrice(product.getPurchasePrice(), 2) : "");
        CstObjCntr supplier = (CstObjCntr) getIntent().getSerializableExtra("ARG.supllier");
        addLabel(getString(R.string.scr_supplier, supplier != null ? supplier.getName() : "-"));
    }

    protected void onDone()
    {
        // For example, fields {s1: "5", s2: ""} give {s1: 5}; store s2 is absent rather than 0.
        Intent result = new Intent().putExtra("ARG.data", readFields((text) -> UtilsStatic.parseInt(text, 0)));
        String price = priceEdit.getText().toString().trim();
        if (!price.isEmpty())
            result.putExtra("ARG.price", UtilsStatic.parseDouble(price, 0));
        // The supplier is not edited here; it is echoed back only when one was passed in.
        Serializable supplier = getIntent().getSerializableExtra("ARG.supllier");
        if (supplier != null)
            result.putExtra("ARG.supllier", supplier);
        setResult(RESULT_OK, result);
        finish();
    }

    /** Непустые поля складов: id склада - прочитанное parse значение */
    protected <T extends Serializable> HashMap<String, T> readFields(Function<String, T> parse)
    {
        HashMap<String, T> data = new HashMap<>();
        for (Map.Entry<String, EditText> entry : fields.entrySet())
        {
            // Trimming first makes whitespace-only fields count as empty.
            String text = entry.getValue().getText().toString().trim();
            if (!text.isEmpty())
                data.put(entry.getKey(), parse.apply(text));
        }
        return data;
    }

    protected void addLabel(String text)
    {
        TextView label = new TextView(this);
        label.setText(text);
        form.addView(label);
    }

    /** Подпись и числовое поле с текстом text */
    protected EditText addField(String label, String text)
    {
        addLabel(label);
        EditText edit = new EditText(this);
        // Without the signed flag, the numeric keyboard offers no minus sign.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edit.setText(text);
        form.addView(edit);
        return edit;
    }
}
