/*
 * Serializable pair of a selection kind and its payload; getObject returns Object, so callers
 * check getType before casting the payload.
 */
package com.mellelor.types;

import java.io.Serializable;

/**
 * Выбранный объект вместе с его типом
 */
public class TypeSelect implements Serializable
{
    private final Enums.Selects type;
    private final Serializable object;

    public TypeSelect(Enums.Selects type, Serializable object)
    {
        this.type = type;
        this.object = object;
    }

    public Enums.Selects getType()
    {
        return type;
    }

    public Object getObject()
    {
        return object;
    }
}
