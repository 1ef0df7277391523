/*
 * A set of unrelated static helpers: barcode building, tolerant number parsing, reading rights,
 * taxes and VAT rates from app settings, bitmap decoding and saving, stream copying, and small
 * platform lookups. The settings-based helpers fall back to a default (false, "[]" or an empty
 * map) when the setting is empty or malformed.
 */
package com.mellelor.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.mellelor.App;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;

/**
 * Общие вспомогательные методы
 */
public class UtilsStatic
{
    /** Наибольшая сторона фото после уменьшения */
    private static final int MAX_PHOTO_SIDE = 1280;

    /**
     * Штрихкод EAN-13 внутреннего употребления: префикс 20, последние 10 цифр кода и контрольная
     * цифра
     */
    public static String generateBarcode(String code)
    {
        // Non-digits are dropped and the rest is left-padded with zeros to 10 digits; longer codes
        // keep their last 10 digits. Example: "123" gives body "200000000123", weighted sum 16,
        // check digit 4, barcode "2000000001234".
        String digits = String.format("%10s", code == null ? "" : code.replaceAll("\\D", "")).replace(' ', '0');
        String body = "20" + digits.substring(digits.length() - 10);
        int sum = 0;
        // Weights alternate 1 and 3, starting with 1 at the first digit.
        for (int i = 0; i < 12; i++)
            sum += (body.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return body + (10 - sum % 10) % 10;
    }

    /** Читает число с точкой или запятой, при пустом или неверном тексте даёт def */
    public static double parseDouble(String text, double def)
    {
        try
        {
            // A null text throws inside the try, so it also yields def; "1,5" reads as 1.5.
            return Double.parseDouble(text.trim().replace(',', '.'));
        }
        catch (Exception e)
        {
            return def;
        }
    }

    public static int parseInt(String text, int def)
    {
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (Exception e)
        {
            return def;
        }
    }

    public static double clamp(double value, double min, double max)
    {
        // When min exceeds max, the result is min.
        return Math.max(min, Math.min(max, value));
    }

    /** Право пользователя по пути вида "catalog=>fields=>purchase" в JSON прав из настроек */
    public static boolean hasRight(String path)
    {
        try
        {
            JSONObject node = new JSONObject(App.getSetting("rights"));
            String[] keys = path.split("=>");
            // Walks every key but the last as a nested object; a missing level stops the walk, and
            // the result is then false.
            for (int i = 0; i < keys.length - 1 && node != null; i++)
                node = node.optJSONObject(keys[i]);
            // For "catalog=>fields=>purchase", this reads the boolean purchase inside
            // rights.catalog.fields.
            return node != null && node.optBoolean(keys[keys.length - 1], false);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static String getTaxesJson()
    {
        String taxes = App.getSetting("taxes");
        // An empty setting becomes an empty JSON array text.
        return taxes.isEmpty() ? "[]" : taxes;
    }

    /** Ставки НДС из настроек: ставка - признак ставки по умолчанию */
    public static LinkedHashMap<Double, Boolean> getVatRates()
    {
        LinkedHashMap<Double, Boolean> rates = new LinkedHashMap<>();
        try
        {
            JSONArray arr = new JSONArray(App.getSetting("vat_rates"));
            for (int i = 0; i < arr.length(); i++)
            {
                JSONObject rate = arr.getJSONObject(i);
                // A repeated rate keeps its first position but takes the later default flag.
                rates.put(rate.getDouble("rate"), rate.optBoolean("default", false));
            }
        }
        catch (Exception e)
        {
            // Rates read before the failure stay in the returned map.
            UtilsLog.warn("UtilsStatic", "vat_rates: " + e.getMessage());
        }
        return rates;
    }

    /** Декодирует фото; при reduce уменьшает его до MAX_PHOTO_SIDE по большей стороне */
    public static Bitmap decodeBitmap(String path, boolean reduce)
    {
        return reduce ? decodeScaledBitmap(path, MAX_PHOTO_SIDE, MAX_PHOTO_SIDE) : BitmapFactory.decodeFile(path);
    }

    public static Bitmap decodeScaledBitmap(String path, int width, int height)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while halving again still leaves both sides at least the target:
        // 4000x3000 with 1280 stops at 2 and decodes about 2000x1500.
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void saveBitmap(Bitmap bitmap, File file) throws IOException
    {
        try (OutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Копирует поток и закрывает оба */
    public static void copyStream(InputStream in, OutputStream out) throws IOException
    {
        try (InputStream input = in; OutputStream output = out)
        {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; )
                output.write(buffer, 0, n);
        }
    }

    public static boolean hasCamera()
    {
        return App.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static Uri getFileUri(Context context, File file)
    {
        // The authority is the package name plus ".fileprovider", which has to match the
        // FileProvider declared for the app.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Drawable getDrawable(Context context, int id)
    {
        return ContextCompat.getDrawable(context, id);
    }

    /** Сборка с сервисами Google; сборка для устройств без них задаёт настройку "build" = "hms" */
    public static boolean isGoogleBuild()
    {
        // A missing or any other value counts as a Google build.
        return !"hms".equals(App.getSetting("build"));
    }
}
