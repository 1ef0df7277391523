/*
 * Serializable wrapper around one product kind that cannot change after construction; the
 * no-argument form means INVENTORY and the copy constructor takes over the other's kind.
 */
package com.mellelor.types;

import java.io.Serializable;

/**
 * Тип товара, по умолчанию складской товар
 */
public class TypeProduct implements Serializable
{
    private final Enums.Products value;

    public TypeProduct()
    {
        this(Enums.Products.INVENTORY);
    }

    public TypeProduct(Enums.Products value)
    {
        this.value = value;
    }

    public TypeProduct(TypeProduct type)
    {
        this(type.value);
    }

    public Enums.Products getValue()
    {
        return value;
    }
}
