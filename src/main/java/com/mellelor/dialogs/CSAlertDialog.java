/*
 * Shows a one-button message dialog whose title and message come from the fragment arguments
 * "ARG.title" and "ARG.message". builder() holds the shared setup, so subclasses can add their own
 * buttons to the same title and message.
 */
package com.mellelor.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Сообщение с заголовком "ARG.title", текстом "ARG.message" и кнопкой OK
 */
public class CSAlertDialog extends DialogFragment
{
    public static CSAlertDialog newInstance(Bundle args)
    {
        CSAlertDialog dialog = new CSAlertDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Needs arguments set through newInstance, because requireArguments throws an
     * IllegalStateException when none are set.
     */
    protected AlertDialog.Builder builder()
    {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(requireArguments().getString("ARG.title"))
                .setMessage(requireArguments().getString("ARG.message"));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return builder().setPositiveButton(android.R.string.ok, null).create();
    }
}
