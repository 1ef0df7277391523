/*
 * Reads a tax from a JSON object through the static PARSER, which fills every field. Missing keys
 * fall back to an empty id and name, a zero rate and not deleted. After parsing, the object is
 * read only through getters.
 */
package com.mellelor.cstobjv4;

/**
 * Налог: идентификатор, название и ставка
 */
public class V4ItemTax extends V4Parent
{
    public static final Parser<V4ItemTax> PARSER = (json) ->
    {
        V4ItemTax tax = new V4ItemTax();
        tax.id = json.optString("id", "");
        tax.name = json.optString("name", "");
        // optDouble also returns the fallback 0 when "rate" is present but is not a number.
        tax.rate = json.optDouble("rate", 0);
        tax.deleted = json.optBoolean("deleted", false);
        return tax;
    };
    private String id;
    private String name;
    private double rate;

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public double getRate()
    {
        return rate;
    }
}
