/*
 * Holds one kit position: the product id inherited from the parent, its name, a fixed unit price,
 * a changeable quantity and a stored sum. The sum is computed as price times quantity only in the
 * first constructor. setQty leaves the sum unchanged, so after a new quantity the sum stays
 * consistent only if setSum is also called.
 */
package com.mellelor.cstobj;

/**
 * Позиция набора: товар, его цена, количество и сумма
 */
public class CstObjProductToKit extends CstObjParrent
{
    private final String name;
    private final double price;
    private double qty;
    private double sum;

    public CstObjProductToKit(String id, String name, double price, double qty)
    {
        this.id = id;
        this.name = name;
        this.price = price;
        this.qty = qty;
        // Example: price 12.5 and qty 2 give sum 25.0.
        this.sum = price * qty;
    }

    public CstObjProductToKit(CstObjProductToKit kit)
    {
        this(kit.id, kit.name, kit.price, kit.qty);
        // Copies the source's stored sum instead of the recomputed price * qty, so a sum changed
        // through setSum survives the copy.
        this.sum = kit.sum;
    }

    public String getName()
    {
        return name;
    }

    public double getPrice()
    {
        return price;
    }

    public double getQty()
    {
        return qty;
    }

    public void setQty(double qty)
    {
        this.qty = qty;
    }

    public double getSum()
    {
        return sum;
    }

    public void setSum(double sum)
    {
        this.sum = sum;
    }
}
