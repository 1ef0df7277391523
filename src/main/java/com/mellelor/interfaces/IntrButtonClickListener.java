package com.mellelor.interfaces;

public interface IntrButtonClickListener
{
    /** Нажата кнопка внутри элемента, id - идентификатор кнопки */
    void onButtonClick(int id);

    /** Нажат сам элемент */
    void onViewClick();
}
