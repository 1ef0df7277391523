/*
 * Sends HTTP requests to the app server and turns replies into JSON objects or temporary files.
 * The asynchronous helpers start a new thread per call and post the callback through a Handler on
 * the main looper, so onSuccess and onError run on the main thread; post blocks its caller
 * instead. Every call goes through request, which adds the server address to relative paths and
 * rejects non-2xx codes. JSON replies then pass parse, which rejects any reply lacking a true
 * status.
 */
package com.mellelor.utils;

import android.os.Handler;
import android.os.Looper;

import com.mellelor.App;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Запросы к серверу приложения (адрес - настройка "server"); ответы приходят в главный поток
 */
public class UtilsHttpHelper
{
    public interface ResponseJSON
    {
        void onError(String reason);

        void onSuccess(JSONObject json);
    }

    public interface ResponseImage
    {
        void onError(String reason);

        void onSuccess(File file);
    }

    public static File getTempDir()
    {
        return App.getContext().getCacheDir();
    }

    public static void requestLastCode(String tag, ResponseJSON callback)
    {
        requestJSON("/api/products/last_code", callback);
    }

    public static void requestProducts(String tag, ResponseJSON callback)
    {
        requestJSON("/api/products", callback);
    }

    /** Скачивает фото во временный файл (width и height - наибольший нужный размер; файл не уменьшается) */
    public static void downloadImage(String url, int width, int height, ResponseImage callback)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() ->
        {
            try
            {
                byte[] bytes = request(url, null);
                // File.createTempFile picks a new unique name, so parallel downloads never share a
                // file.
                File file = File.createTempFile("photo", ".jpg", getTempDir());
                try (OutputStream out = new FileOutputStream(file))
                {
                    out.write(bytes);
                }
                // The file is fully written and closed before the main thread sees it.
                handler.post(() -> callback.onSuccess(file));
            }
            catch (Exception e)
            {
                // The reason starts with the URL, followed by the exception text, e.g. an
                // IOException "HTTP 404".
                handler.post(() -> callback.onError(url + ": " + e));
            }
        }).start();
    }

    /** POST тела JSON, синхронно; ответ с "status":true или исключение */
    public static JSONObject post(String path, JSONObject body) throws Exception
    {
        // The body is sent as UTF-8 JSON; the reply must carry "status": true, or an IOException
        // with the server's message is thrown.
        return parse(request(path, body.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static void requestJSON(String path, ResponseJSON callback)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() ->
        {
            try
            {
                // Parse errors and a false status both end in onError, with the path prefixed.
                JSONObject json = parse(request(path, null));
                handler.post(() -> callback.onSuccess(json));
            }
            catch (Exception e)
            {
                handler.post(() -> callback.onError(path + ": " + e));
            }
        }).start();
    }

    private static JSONObject parse(byte[] bytes) throws Exception
    {
        JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        // A missing status counts as false.
        if (!json.optBoolean("status", false))
            throw new IOException("status false: " + json.optString("message"));
        return json;
    }

    /** GET (body == null) или POST; относительный адрес дополняется адресом сервера */
    private static byte[] request(String url, byte[] body) throws IOException
    {
        // Absolute URLs such as photo links pass through unchanged. Paths like "/api/products" get
        // the "server" setting prepended, or a localhost default when that setting is empty.
        if (!url.startsWith("http://") && !url.startsWith("https://"))
        {
            String base = App.getSetting("server");
            url = (base.isEmpty() ? "http://localhost:8765" : base) + url;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            // Waits up to 10 seconds to connect and 30 seconds between reads.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (body != null)
            {
                // Only a request with a body writes output, which makes HttpURLConnection send
                // POST; without a body the default GET is used.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream())
                {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            // Any code outside 200 to 299, e.g. 302 or 500, fails here before the body is read.
            if (code / 100 != 2)
                throw new IOException("HTTP " + code);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            UtilsStatic.copyStream(conn.getInputStream(), out);
            return out.toByteArray();
        }
        finally
        {
            conn.disconnect();
        }
    }
}
