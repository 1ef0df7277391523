/*
 * Runs on its own thread to build one JSON request from a product and its related data and POST it
 * synchronously to /api/products. The constructor only stores references, and run reads them
 * later. run serialises modifications, readable photos as Base64, store ids and the product itself
 * through toJSON, then sends the result through UtilsHttpHelper.post. On success the app's local
 * object is cleared. Any exception, including a reply without a true status, is only logged and
 * leaves the local object in place.
 */
package com.mellelor.jobs;

import android.content.Context;
import android.util.Base64;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjCntr;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjProductToKit;
import com.mellelor.cstobjv4.V4ItemTax;
import com.mellelor.cstobjv4.V4ProductModify;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;
import com.mellelor.utils.UtilsStatic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Отправляет товар с модификациями, фото, складами и поставщиком на сервер (POST /api/products)
 */
public class SaveProductJob extends Thread
{
    private static final String TAG = "SaveProductJob";
    private final CstObjProduct product;
    /**
     * Raw list; each element must be a V4ProductModify, or run fails with a ClassCastException
     * that is only logged.
     */
    private final ArrayList modifyList;
    /**
     * Always four slots in parameter order; any slot may be null.
     */
    private final File[] photos;
    /**
     * Raw list of CstObjCntr whose ids go to "stores"; storeIds is sent separately as "store_ids".
     */
    private final ArrayList stores;
    private final ArrayList<String> storeIds;
    private final int mode;
    private final CstObjCntr supplier;

    public SaveProductJob(Context context, CstObjProduct product, ArrayList modifyList, File photo1, File photo2, File photo3, File photo4,
                          ArrayList stores, ArrayList<String> storeIds, int mode, CstObjCntr supplier)
    {
        this.product = product;
        this.modifyList = modifyList;
        // Packing the four photo parameters into an array lets run skip the missing ones in one
        // loop.
        this.photos = new File[]{photo1, photo2, photo3, photo4};
        this.stores = stores;
        this.storeIds = storeIds;
        this.mode = mode;
        this.supplier = supplier;
    }

    @Override
    public void run()
    {
        try
        {
            JSONArray modifications = new JSONArray();
            for (Object obj : modifyList)
            {
                V4ProductModify modify = (V4ProductModify) obj;
                modifications.put(new JSONObject().put("name", modify.getName())
                        .put("values", new JSONObject(modify.getValues())).put("unit", modify.getUnit()));
            }
            JSONArray photoData = new JSONArray();
            for (File photo : photos)
            {
                // Null or unreadable files are skipped, so "photos" holds zero to four strings in
                // slot order.
                if (photo != null && photo.canRead())
                {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // copyStream closes the file stream once the bytes are read.
                    UtilsStatic.copyStream(new FileInputStream(photo), bytes);
                    // NO_WRAP keeps each encoded photo one line with no line breaks inside the
                    // JSON string.
                    photoData.put(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
                }
            }
            JSONArray storeList = new JSONArray();
            for (Object store : stores)
                storeList.put(((CstObjCntr) store).getId());
            // supplier_id takes the supplier passed to the constructor when there is one,
            // otherwise the supplier stored on the product.
            JSONObject body = new JSONObject()
                    .put("product", toJSON())
                    .put("modifications", modifications)
                    .put("photos", photoData)
                    .put("stores", storeList)
                    .put("store_ids", new JSONArray(storeIds))
                    .put("supplier_id", supplier != null ? supplier.getId() : product.getSupplierId())
                    .put("mode", mode);
            // Blocks this thread until the reply. A non-2xx code or a reply without "status": true
            // throws here and skips the clearing below.
            JSONObject answer = UtilsHttpHelper.post("/api/products", body);
            // Локальный объект отправлен
            App.setLocal(null);
            UtilsLog.debug(TAG, "saved " + answer.optJSONObject("data"));
        }
        catch (Exception e)
        {
            UtilsLog.error(TAG, "save failed: " + e);
        }
    }

    /**
     * Maps product fields to the request's "product" object; taxes are sent as ids only, and kit
     * items as id, name, price, qty and sum.
     */
    private JSONObject toJSON() throws Exception
    {
        JSONArray taxes = new JSONArray();
        for (V4ItemTax tax : product.getTaxes())
            taxes.put(tax.getId());
        JSONArray kit = new JSONArray();
        for (CstObjProductToKit item : product.getKitContents().values())
            kit.put(new JSONObject().put("id", item.getId()).put("name", item.getName())
                    .put("price", item.getPrice()).put("qty", item.getQty()).put("sum", item.getSum()));
        // The enum constant name goes under "type", e.g. INVENTORY. JSONObject.NULL keeps vat_rate
        // and expiration_date present as null, because put with a plain Java null removes the key.
        return new JSONObject()
                .put("id", product.getId())
                .put("type", product.getType().getValue().name())
                .put("name", product.getName())
                .put("barcode", product.getBarcode())
                .put("sku", product.getSku())
                .put("code", product.getCode())
                .put("price", product.getSalePrice())
                .put("purchase_price", product.getPurchasePrice())
                .put("discount", product.getDiscount())
                .put("group_id", product.getGroupId())
                .put("unit", product.getUnit())
                .put("weight", product.getWeight())
                .put("packs", product.getPacks())
                .put("min_qty", product.getMinQty())
                .put("vat_rate", product.getVatRate() != null ? product.getVatRate() : JSONObject.NULL)
                .put("tax_free", product.isTaxFree())
                .put("taxes", taxes)
                .put("categories", new JSONArray(product.getCategories()))
                .put("properties", new JSONObject(product.getProperties()))
                .put("kit", kit)
                .put("country", product.getCountry())
                .put("sno", product.getSno())
                .put("description", product.getDescription())
                .put("supplier_id", product.getSupplierId())
                .put("stocks", new JSONObject(product.getStocks()))
                .put("store_prices", new JSONObject(product.getStorePrices()))
                .put("free_price", product.isFreePrice())
                .put("excisable", product.isExcisable())
                .put("expiration_date", product.getExpirationDate() != null ? product.getExpirationDate() : JSONObject.NULL)
                .put("marking_type", product.getMarkingType())
                .put("marking_ukr", product.getMarkingUkr())
                .put("enterprise_id", product.getEnterpriseId())
                .put("photos", new JSONArray(product.getPhotoUrls()));
    }
}
