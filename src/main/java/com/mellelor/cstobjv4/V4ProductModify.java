/*
 * Describes one product modification: a name, a map from property id to value, and a unit that can
 * be changed later. The map is stored by reference and getValues returns that same object, so
 * edits made through it change this modification.
 */
package com.mellelor.cstobjv4;

import java.util.HashMap;

/**
 * Модификация товара: сочетание значений свойств и единица измерения
 */
public class V4ProductModify extends V4Parent
{
    private final String name;
    /** Значение каждого свойства: id свойства - значение */
    private final HashMap<String, String> values;
    private String unit;

    public V4ProductModify(String name, HashMap<String, String> values, String unit)
    {
        this.name = name;
        this.values = values;
        this.unit = unit;
    }

    public String getName()
    {
        return name;
    }

    public HashMap<String, String> getValues()
    {
        return values;
    }

    public String getUnit()
    {
        return unit;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }
}
