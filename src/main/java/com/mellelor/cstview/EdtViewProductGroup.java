/*
 * Shows the product's group. The id is shown at once, or the root label for group "0", and the
 * name then comes from an asynchronous request for the server's product list. If the request
 * fails, only an error is logged and the id stays.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ainur.app.R;

/**
 * Группа товара: её название из списка товаров сервера; пока названия нет (сервер недоступен), её id
 */
public class EdtViewProductGroup extends EdtView
{
    public EdtViewProductGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.string.ev_group);
    }

    @Override
    public void setProduct(CstObjProduct product)
    {
        // super runs first so the row shows the id or root label at once, before any response.
        super.setProduct(product);
        String groupId = product.getGroupId();
        // The root group has a label of its own, so no request is made.
        if ("0".equals(groupId))
            return;
        // Each setProduct call starts a new request, so several may be in flight at once.
        UtilsHttpHelper.requestProducts("EdtViewProductGroup", new UtilsHttpHelper.ResponseJSON()
        {
            @Override
            public void onError(String reason)
            {
                UtilsLog.error("EdtViewProductGroup", reason);
            }

            @Override
            public void onSuccess(JSONObject json)
            {
                JSONArray products = json.optJSONArray("data");
                for (int i = 0; products != null && i < products.length(); i++)
                {
                    JSONObject group = products.optJSONObject(i);
                    // Ответ на прежний запрос не заменяет группу, выбранную после него
                    if (groupId.equals(group.optString("id")) && groupId.equals(getProduct().getGroupId()))
                        valueView.setText(group.optString("name"));
                }
            }
        });
    }

    @Override
    protected String value()
    {
        return "0".equals(product.getGroupId()) ? getContext().getString(R.string.ev_group_root) : product.getGroupId();
    }
}
