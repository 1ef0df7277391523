/*
 * Shows a string resource as a long toast, using the view's context or, for a null view, the app
 * context.
 */
package com.mellelor.lib;

import android.view.View;
import android.widget.Toast;

import com.mellelor.App;

/**
 * Показ ошибок пользователю
 */
public class LibErrors
{
    public static void showError(int textId, View view)
    {
        Toast.makeText(view != null ? view.getContext() : App.getContext(), textId, Toast.LENGTH_LONG).show();
    }
}
