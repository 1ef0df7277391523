/*
 * Bottom sheet with a single-choice list built from the string-array resource id in
 * "array_content". The entry equal to "choosen_text" is pre-checked. A tap sends the chosen string
 * back under "choosen_text" with RESULT_OK and closes the sheet.
 */
package com.mellelor.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Arrays;

/**
 * Выбор типа маркировки из массива строк "array_content"; текущий "choosen_text" отмечен
 */
public class BSInnerMarkingType extends BottomSheetDialogFragment
{
    public interface Listener
    {
        void onResult(int which, Bundle result);
    }

    private Listener listener;

    /**
     * The listener is kept only in an instance field, not in the arguments. An instance made any
     * other way has no listener, and the null check then skips the result.
     */
    public static BSInnerMarkingType newInstance(Bundle args, Listener listener)
    {
        BSInnerMarkingType sheet = new BSInnerMarkingType();
        sheet.setArguments(args);
        sheet.listener = listener;
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        String[] items = getResources().getStringArray(requireArguments().getInt("array_content"));
        ListView list = new ListView(requireContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, items));
        // indexOf gives -1 when "choosen_text" is missing or matches no entry, and then nothing is
        // checked.
        int checked = Arrays.asList(items).indexOf(requireArguments().getString("choosen_text"));
        if (checked >= 0)
            list.setItemChecked(checked, true);
        list.setOnItemClickListener((parent, view, position, id) ->
        {
            Bundle result = new Bundle();
            // The result reuses the input key, so the returned text can go straight into the next
            // call's arguments.
            result.putString("choosen_text", items[position]);
            if (listener != null)
                listener.onResult(Activity.RESULT_OK, result);
            // Every pick closes the sheet, so only one result is sent for each display.
            dismiss();
        });
        return list;
    }
}
