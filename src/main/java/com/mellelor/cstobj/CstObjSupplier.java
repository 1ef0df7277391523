/*
 * Supplier: passes id and name unchanged to the CstObjCntr constructor and adds nothing.
 */
package com.mellelor.cstobj;

/**
 * Поставщик
 */
public class CstObjSupplier extends CstObjCntr
{
    public CstObjSupplier(String id, String name)
    {
        super(id, name);
    }
}
