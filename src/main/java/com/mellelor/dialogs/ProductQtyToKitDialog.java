/*
 * Asks for a new quantity of one kit item passed in the arguments, and on OK hands the host
 * ActBase a modified copy of that item. Only the copy gets the new quantity and sum, and Cancel
 * just dismisses the dialog.
 */
package com.mellelor.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mellelor.activity.ActBase;
import com.mellelor.cstobj.CstObjProductToKit;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsStatic;

/**
 * Количество позиции набора "ARG.product"; OK возвращает её копию с новым количеством и суммой
 */
public class ProductQtyToKitDialog extends DialogFragment
{
    public static ProductQtyToKitDialog newInstance(Bundle args)
    {
        ProductQtyToKitDialog dialog = new ProductQtyToKitDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        CstObjProductToKit kit = (CstObjProductToKit) requireArguments().getSerializable("ARG.product");
        EditText qtyEdit = new EditText(requireActivity());
        // The fixed id lets callers, such as the tests, find the field inside the dialog.
        qtyEdit.setId(android.R.id.edit);
        qtyEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Pre-filled without trailing zeros, so a quantity of 1.0 shows as "1".
        qtyEdit.setText(UtilsConverter.formatDecimal(kit.getQty(), 3));
        return new AlertDialog.Builder(requireActivity())
                .setTitle(kit.getName())
                .setView(qtyEdit)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                {
                    CstObjProductToKit result = new CstObjProductToKit(kit);
                    // Empty or unparsable input keeps the old quantity instead of failing.
                    result.setQty(UtilsStatic.parseDouble(qtyEdit.getText().toString().trim(), kit.getQty()));
                    // The sum is recomputed from the copy's price: price 50 and quantity 3 give
                    // 150.
                    result.setSum(result.getPrice() * result.getQty());
                    // A fresh bundle carries only the result; the dialog id travels as a separate
                    // argument of onDialogResult.
                    Bundle tag = new Bundle();
                    tag.putSerializable("ARG.product", result);
                    ((ActBase) requireActivity()).onDialogResult(requireArguments().getInt("dialog_id"), DialogInterface.BUTTON_POSITIVE, tag);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
