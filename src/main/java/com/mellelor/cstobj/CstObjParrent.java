/*
 * Serializable base whose id defaults to "" and is set directly by subclasses.
 */
package com.mellelor.cstobj;

import java.io.Serializable;

/**
 * Базовый объект с идентификатором
 */
public class CstObjParrent implements Serializable
{
    protected String id = "";

    public String getId()
    {
        return id;
    }
}
