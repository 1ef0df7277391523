/*
 * Extends the titled message dialog with yes and no buttons that share one listener, so the host
 * screen tells the answer apart by the button code it receives.
 */
package com.mellelor.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.ainur.app.R;

import com.mellelor.activity.ActBase;

/**
 * Вопрос с кнопками "Да" и "Нет"; нажатая кнопка уходит в onDialogResult экрана
 */
public class CSAlertDialog2 extends CSAlertDialog
{
    public static CSAlertDialog2 newInstance(Bundle args)
    {
        CSAlertDialog2 dialog = new CSAlertDialog2();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The host activity must be an ActBase. It receives the "dialog_id" argument (0 if
        // absent), BUTTON_POSITIVE or BUTTON_NEGATIVE, and the full argument bundle.
        DialogInterface.OnClickListener listener = (dialog, which) ->
                ((ActBase) requireActivity()).onDialogResult(requireArguments().getInt("dialog_id"), which, requireArguments());
        return builder().setPositiveButton(R.string.scr_yes, listener).setNegativeButton(R.string.scr_no, listener).create();
    }
}
