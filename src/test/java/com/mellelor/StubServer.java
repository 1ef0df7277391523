/*
 * Test helper that runs a Python stub server as a child process, points the "server" setting at
 * it, and waits for main-thread callbacks.
 */
package com.mellelor;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** stubs/server.py на свободном порту; настройка "server" указывает на него */
public class StubServer
{
    private static Process process;
    public static String base;

    public static void start() throws Exception
    {
        // Port argument 0 asks for a free port; the first output line is read as that port number.
        process = new ProcessBuilder("python3", "stubs/server.py", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        base = "http://127.0.0.1:" + new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        // commit writes synchronously, so requests started right after use the new address.
        App.getPrefs().edit().putString("server", base).commit();
    }

    public static void stop() throws Exception
    {
        process.destroy();
        process.waitFor();
    }

    public static JSONObject get(String path) throws Exception
    {
        try (Scanner in = new Scanner(new URL(base + path).openStream(), "UTF-8"))
        {
            // The \A delimiter makes next return the whole body at once.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Ждёт условие до 10 с, выполняя задачи главного потока */
    public static boolean await(BooleanSupplier condition) throws Exception
    {
        // Up to 200 rounds of 50 ms, about 10 seconds, running posted main-thread tasks each round
        // so UtilsHttpHelper callbacks can fire.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }
}
