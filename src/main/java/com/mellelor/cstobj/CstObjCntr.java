/*
 * An entity with an id inherited from CstObjParrent and a name, used for both counterparties and
 * stores. The no-argument form leaves both fields empty.
 */
package com.mellelor.cstobj;

/**
 * Контрагент (или склад): идентификатор и название
 */
public class CstObjCntr extends CstObjParrent
{
    private String name = "";

    public CstObjCntr()
    {
    }

    public CstObjCntr(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
