/*
 * Lets the user choose the contents of a kit from the server's INVENTORY products. Existing
 * entries come from LibCons.DATA_TRANSFER under "ARG.contain"; they are listed first and
 * pre-checked. loadProducts then appends inventory items not yet listed. On done it returns the
 * checked ids mapped to TypeSelect entries, keeping existing entries unchanged and creating new
 * ones.
 */
package com.mellelor.activity;

import android.content.Intent;

import app.ainur.app.R;

import com.mellelor.cstobj.CstObjProductToKit;
import com.mellelor.lib.LibCons;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeSelect;

import java.util.HashMap;

/**
 * Состав набора ("ARG.config" 2): складские товары сервера, текущие позиции из
 * LibCons.DATA_TRANSFER ("ARG.contain") отмечены. Возвращает "ARG.contain"; новые позиции - по
 * одной штуке по цене товара.
 */
public class ActListFrame extends ActSelect
{
    /**
     * Existing kit entries keyed by product id; an empty map when the transfer bundle holds none.
     */
    private HashMap<String, TypeSelect> current;

    public ActListFrame()
    {
        multiple = true;
    }

    @Override
    protected void load()
    {
        setTitle(R.string.scr_title_kit);
        current = (HashMap<String, TypeSelect>) LibCons.DATA_TRANSFER.bundle.getSerializable("ARG.contain");
        if (current == null)
            current = new HashMap<>();
        // Adding existing entries before loadProducts puts their ids in ids, so the server load
        // skips them and they keep their stored names.
        for (TypeSelect select : current.values())
        {
            CstObjProductToKit kit = (CstObjProductToKit) select.getObject();
            ids.add(kit.getId());
            names.add(kit.getName());
        }
        loadProducts("INVENTORY", current.keySet());
    }

    @Override
    protected void onDone()
    {
        HashMap<String, TypeSelect> result = new HashMap<>();
        for (String id : checkedIds())
        {
            TypeSelect select = current.get(id);
            // A newly checked product becomes one piece at the price loadProducts read. For
            // example, id "7" priced 12.5 gives an entry with quantity 1 and price 12.5. Unchecked
            // existing entries are not copied into result.
            if (select == null)
                select = new TypeSelect(Enums.Selects.PRODUCT_KIT, new CstObjProductToKit(id, names.get(ids.indexOf(id)), prices.get(id), 1));
            result.put(id, select);
        }
        finishWith(new Intent().putExtra("ARG.contain", result));
    }
}
