/*
 * Callbacks for soft keyboard shown or hidden, and a hide request.
 */
package com.mellelor.interfaces;

public interface IntrSoftKeyboardListener
{
    void onSoftKeyboardShown();

    void onSoftKeyboardHidden();

    void hideSoftKeyboard();
}
