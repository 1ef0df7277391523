package com.mellelor.types;

/**
 * Перечисления типов приложения
 */
public class Enums
{
    public enum Products
    {
        GROUP, INVENTORY, SERVICE, SET
    }

    public enum Selects
    {
        PRODUCT_KIT
    }

    /** Операции над локальным объектом */
    public enum Operations
    {
        CREATE, EDIT, DELETE
    }
}
