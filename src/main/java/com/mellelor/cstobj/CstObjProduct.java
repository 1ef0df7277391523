/*
 * Serializable product record holding identity, prices, stock and prices per store, taxes,
 * marking, properties, kit contents and photos. Its kind comes from a TypeProduct whose value the
 * is-methods compare with Enums.Products. Most fields have plain accessors. getMarkingType picks
 * one of three marking fields by the "country" setting. normalize clamps negative prices, weight
 * and packs to zero.
 */
package com.mellelor.cstobj;

import com.mellelor.App;
import com.mellelor.cstobjv4.V4ItemTax;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Товар, услуга, набор или группа
 */
public class CstObjProduct extends CstObjParrent
{
    /**
     * Starts as a new TypeProduct; the is-methods and getTypeTitle all read its value.
     */
    private TypeProduct type = new TypeProduct();
    private String name = "";
    private String barcode = "";
    private String sku = "";
    private String code = "";
    private String description = "";
    private String unit = "";
    /**
     * "0" matches the no-group row the group picker adds.
     */
    private String groupId = "0";
    private String supplierId = "";
    private String country = "";
    private String sno = "";
    private String markingUkr = "";
    /**
     * Unlike the other text fields, it starts as null.
     */
    private String expirationDate;
    private double salePrice;
    private double purchasePrice;
    private double discount;
    private double weight;
    private int packs;
    private int minQty;
    private long enterpriseId;
    /**
     * Boxed, so it stays null until set, unlike the primitive prices.
     */
    private Double vatRate;
    private boolean freePrice;
    private boolean excisable;
    private boolean taxFree;
    private ArrayList<String> categories = new ArrayList<>();
    /**
     * Store id to quantity; the stock screen looks it up with store ids.
     */
    private HashMap<String, Integer> stocks = new HashMap<>();
    /**
     * Raw map from store id to price; the price screen casts each value to Number.
     */
    private HashMap storePrices = new HashMap<>();
    /**
     * One marking type per country; getMarkingType chooses among these three.
     */
    private String markingTypeRu = "";
    private String markingTypeKz = "";
    private String markingTypeUa = "";
    /** Свойства товара: id свойства - значение */
    private LinkedHashMap<String, String> properties = new LinkedHashMap<>();
    /** Состав набора: id товара - позиция */
    private LinkedHashMap<String, CstObjProductToKit> kitContents = new LinkedHashMap<>();
    private ArrayList<V4ItemTax> taxes = new ArrayList<>();
    private ArrayList<String> photoUrls = new ArrayList<>();

    public TypeProduct getType()
    {
        return type;
    }

    public void setType(TypeProduct type)
    {
        this.type = type;
    }

    public String getTypeTitle()
    {
        // Returns the enum constant's name, for example "GROUP" for a group.
        return type.getValue().name();
    }

    public boolean isGroup()
    {
        return type.getValue() == Enums.Products.GROUP;
    }

    public boolean isInventory()
    {
        return type.getValue() == Enums.Products.INVENTORY;
    }

    public boolean isService()
    {
        return type.getValue() == Enums.Products.SERVICE;
    }

    public boolean isKit()
    {
        // A kit is the SET value.
        return type.getValue() == Enums.Products.SET;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getBarcode()
    {
        return barcode;
    }

    public void setBarcode(String barcode)
    {
        this.barcode = barcode;
    }

    public String getSku()
    {
        return sku;
    }

    public void setSku(String sku)
    {
        this.sku = sku;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getUnit()
    {
        return unit;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public String getSupplierId()
    {
        return supplierId;
    }

    public void setSupplierId(String supplierId)
    {
        this.supplierId = supplierId;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public String getSno()
    {
        return sno;
    }

    public void setSno(String sno)
    {
        this.sno = sno;
    }

    public String getMarkingUkr()
    {
        return markingUkr;
    }

    public void setMarkingUkr(String markingUkr)
    {
        this.markingUkr = markingUkr;
    }

    public String getExpirationDate()
    {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    public double getSalePrice()
    {
        return salePrice;
    }

    public void setSalePrice(double salePrice)
    {
        this.salePrice = salePrice;
    }

    public double getPurchasePrice()
    {
        return purchasePrice;
    }

    public void setPurchasePrice(double purchasePrice)
    {
        this.purchasePrice = purchasePrice;
    }

    public double getDiscount()
    {
        return discount;
    }

    public void setDiscount(double discount)
    {
        this.discount = discount;
    }

    public double getWeight()
    {
        return weight;
    }

    public void setWeight(double weight)
    {
        this.weight = weight;
    }

    public int getPacks()
    {
        return packs;
    }

    public void setPacks(int packs)
    {
        this.packs = packs;
    }

    public int getMinQty()
    {
        return minQty;
    }

    public void setMinQty(int minQty)
    {
        this.minQty = minQty;
    }

    public long getEnterpriseId()
    {
        return enterpriseId;
    }

    public void setEnterpriseId(long enterpriseId)
    {
        this.enterpriseId = enterpriseId;
    }

    public Double getVatRate()
    {
        return vatRate;
    }

    public void setVatRate(Double vatRate)
    {
        this.vatRate = vatRate;
    }

    public boolean isFreePrice()
    {
        return freePrice;
    }

    public void setFreePrice(boolean freePrice)
    {
        this.freePrice = freePrice;
    }

    public boolean isExcisable()
    {
        return excisable;
    }

    public void setExcisable(boolean excisable)
    {
        this.excisable = excisable;
    }

    public boolean isTaxFree()
    {
        return taxFree;
    }

    public void setTaxFree(boolean taxFree)
    {
        this.taxFree = taxFree;
    }

    public ArrayList<String> getCategories()
    {
        return categories;
    }

    /**
     * Accepts any list, including null, which hasCategories allows for.
     */
    public void setCategories(ArrayList<String> categories)
    {
        this.categories = categories;
    }

    public HashMap<String, Integer> getStocks()
    {
        return stocks;
    }

    public void setStocks(HashMap<String, Integer> stocks)
    {
        this.stocks = stocks;
    }

    /**
     * Raw type, so callers cast both keys and values themselves.
     */
    public HashMap getStorePrices()
    {
        return storePrices;
    }

    public void setStorePrices(HashMap storePrices)
    {
        this.storePrices = storePrices;
    }

    public boolean hasCategories()
    {
        // The null check covers a list replaced through setCategories.
        return categories != null && !categories.isEmpty();
    }

    public LinkedHashMap<String, String> getProperties()
    {
        return properties;
    }

    public void putProperty(String id, String value)
    {
        // A repeated id replaces the value but keeps its original position in the map.
        properties.put(id, value);
    }

    public LinkedHashMap<String, CstObjProductToKit> getKitContents()
    {
        // Returns the live map, so changes to it change this product.
        return kitContents;
    }

    public ArrayList<V4ItemTax> getTaxes()
    {
        return taxes;
    }

    public ArrayList<String> getPhotoUrls()
    {
        return photoUrls;
    }

    /** Адрес фото с номером index, или "" если такого нет */
    public String getPhotoUrl(int index)
    {
        // With two URLs, index 2 or -1 yields "" instead of throwing.
        return index >= 0 && index < photoUrls.size() ? photoUrls.get(index) : "";
    }

    /** Склады, для которых заданы цены товара */
    public ArrayList<String> getStoreIds()
    {
        // A new list of the keys, so changing it leaves storePrices intact; its order follows the
        // HashMap.
        return new ArrayList<String>(storePrices.keySet());
    }

    /** Тип маркировки для страны из настроек */
    public String getMarkingType()
    {
        // An unset country reads as "" and takes the default branch.
        switch (App.getSetting("country"))
        {
            case "country_RU":
                return markingTypeRu;
            case "country_KZ":
                return markingTypeKz;
            case "country_UA":
                return markingTypeUa;
            default:
                return "";
        }
    }

    public void setMarkingTypeRu(String markingType)
    {
        markingTypeRu = markingType;
    }

    public void setMarkingTypeKz(String markingType)
    {
        markingTypeKz = markingType;
    }

    public void setMarkingTypeUa(String markingType)
    {
        markingTypeUa = markingType;
    }

    /** Приводит собранные значения к допустимым: без отрицательных цен, веса и упаковок */
    public void normalize()
    {
        // For example, a sale price of -5 becomes 0 and 3.2 stays 3.2; discount and minQty are
        // left as they are.
        salePrice = Math.max(salePrice, 0);
        purchasePrice = Math.max(purchasePrice, 0);
        weight = Math.max(weight, 0);
        packs = Math.max(packs, 0);
    }
}
