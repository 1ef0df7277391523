/*
 * Static formatters for numbers and dates. Both number methods write dot decimals: formatPrice
 * keeps a fixed count of digits, while formatDecimal rounds half up and then trims the zeros.
 */
package com.mellelor.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Форматирование чисел и дат; числа пишутся с точкой, чтобы UtilsStatic.parseDouble прочитал их
 */
public class UtilsConverter
{
    public static String formatPrice(double value, int digits)
    {
        // Locale.US forces a dot and fixed digits: 230 with 2 digits gives "230.00".
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    /** Без лишних нулей: 5.50 -> "5.5", 10 -> "10" */
    public static String formatDecimal(double value, int digits)
    {
        // Rounds half up before trimming: 1.23456 with 3 digits gives "1.235".
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String formatWithSuffix(double value, int digits, String suffix)
    {
        return formatDecimal(value, digits) + suffix;
    }

    public static String formatDate(long millis)
    {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(millis));
    }
}
