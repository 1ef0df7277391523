package com.mellelor.activity;

/**
 * Сканер штрихкода для сборки без сервисов Google; работает как ActBarcode
 */
public class ActHmsBCIntoPref extends ActBarcode
{
}
