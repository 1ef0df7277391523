package com.mellelor.cstobjv4;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Базовый объект, прочитанный из JSON
 */
public class V4Parent implements Serializable
{
    protected boolean deleted;

    public boolean isDeleted()
    {
        return deleted;
    }

    /** Создаёт объект из JSON */
    public interface Parser<T extends V4Parent>
    {
        T parse(JSONObject json);
    }
}
