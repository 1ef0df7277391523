/*
 * Shows one photo scaled to the screen and titled from "ARG.name". A non-empty local path in
 * "ARG.file_path" is decoded directly. Otherwise a non-empty URL in "ARG.list_downloaded" is first
 * downloaded to a file that the same showFile decodes. With neither extra, the screen stays empty.
 */
package com.mellelor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import app.ainur.app.R;

import com.mellelor.App;
import com.mellelor.lib.LibErrors;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsStatic;

import java.io.File;

/**
 * Фото во весь экран: файл "ARG.file_path", иначе загруженное по адресу "ARG.list_downloaded"
 */
public class ActFullPhoto extends ActBase
{
    private ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("ARG.name"));
        photoView = new ImageView(this);
        photoView.setId(android.R.id.icon);
        setContentView(photoView);
        String path = getIntent().getStringExtra("ARG.file_path");
        String url = getIntent().getStringExtra("ARG.list_downloaded");
        if (!TextUtils.isEmpty(path))
        {
            showFile(new File(path));
        }
        else if (!TextUtils.isEmpty(url))
        {
            // The download is given the screen width and height in pixels. On failure an error is
            // shown anchored to photoView and no image is set.
            UtilsHttpHelper.downloadImage(url, App.getDisplayMetrics().widthPixels, App.getDisplayMetrics().heightPixels, new UtilsHttpHelper.ResponseImage()
            {
                @Override
                public void onError(String reason)
                {
                    LibErrors.showError(R.string.scr_load_error, photoView);
                }

                @Override
                public void onSuccess(File file)
                {
                    showFile(file);
                }
            });
        }
    }

    private void showFile(File file)
    {
        // Passes the screen size as the decode target, so both the local and the downloaded path
        // show a bitmap sized to the display rather than the raw file.
        photoView.setImageBitmap(UtilsStatic.decodeScaledBitmap(file.getPath(), App.getDisplayMetrics().widthPixels, App.getDisplayMetrics().heightPixels));
    }
}
