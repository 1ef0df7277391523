package com.mellelor.lib;

import android.os.Bundle;

/**
 * Общие константы приложения
 */
public class LibCons
{
    /** Общий пакет для передачи данных между экранами */
    public static final DataTransfer DATA_TRANSFER = new DataTransfer();

    public static class DataTransfer
    {
        public final Bundle bundle = new Bundle();
    }
}
