/*
 * Base for the app's screens. It gives subclasses empty hooks for opening dialogs, dialog buttons,
 * cancelled actions, load errors and confirmed selections, which they override as needed. It
 * forwards permission results to an optional permission checker.
 */
package com.mellelor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.mellelor.types.TypeSelect;
import com.mellelor.utils.UtilsPermissionChecker;

/**
 * Базовый экран: диалоги, результаты выбора и запрос разрешений
 */
public abstract class ActBase extends AppCompatActivity
{
    /**
     * Not created here; subclasses that show progress assign it.
     */
    protected View progressView;
    /**
     * Left null here; once a subclass sets it, onRequestPermissionsResult passes the request code
     * and grant results to it.
     */
    protected UtilsPermissionChecker permissionChecker;

    public Activity getActivity()
    {
        return this;
    }

    /**
     * Does nothing by default; screens that show dialogs override it.
     */
    public void openDialog(int dialogId, Bundle args)
    {
    }

    /** Нажата кнопка which диалога dialogId */
    public void onDialogResult(int dialogId, int which, Bundle tag)
    {
    }

    public void onActionCancelled(int action, Bundle tag)
    {
    }

    public void onLoadError(int actionId)
    {
    }

    public void onSelectConfirmed(int requestCode, TypeSelect select)
    {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The null check lets screens without a checker still receive permission callbacks safely
        // through super.
        if (permissionChecker != null)
            permissionChecker.onRequestPermissionsResult(requestCode, grantResults);
    }
}
