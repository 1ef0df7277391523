/*
 * Thin static wrappers over android.util.Log at debug, warning, error and verbose level.
 */
package com.mellelor.utils;

import android.util.Log;

/**
 * Журнал приложения
 */
public class UtilsLog
{
    public static void debug(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg)
    {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg)
    {
        // String.valueOf turns a null message into the text "null".
        Log.e(tag, String.valueOf(msg));
    }

    /** Пишет имя вызвавшего метода */
    public static void trace()
    {
        // The stack index is fixed, so wrapping trace in another helper changes which method gets
        // logged.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        Log.v(caller.getClassName(), caller.getMethodName());
    }
}
