/*
 * Starts an external scanner app through the SCAN intent action. On a successful result it stores
 * the scanned text in the "settings" preferences under the key passed as "ARG.data", then closes.
 * If no app handles the action, it shows a toast and finishes at once.
 */
package com.mellelor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.ainur.app.R;

import com.mellelor.App;

/**
 * Сканирует штрихкод приложением-сканером и пишет его в настройку с именем из "ARG.data"
 */
public class ActBarcode extends ActBase
{
    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Launches the scanner only on first creation; after recreation the earlier request is
        // still pending and its result still arrives in onActivityResult.
        if (savedInstanceState != null)
            return;
        try
        {
            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, R.string.scr_no_scanner, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, missing data or a null "SCAN_RESULT" writes nothing, and the screen
        // finishes in every case.
        if (resultCode == RESULT_OK && data != null && data.getStringExtra("SCAN_RESULT") != null)
            App.getPrefs().edit().putString(getIntent().getStringExtra("ARG.data"), data.getStringExtra("SCAN_RESULT")).apply();
        finish();
    }
}
