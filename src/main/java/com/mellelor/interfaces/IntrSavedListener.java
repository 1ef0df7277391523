/*
 * Callbacks for a saved event and for expanding or collapsing.
 */
package com.mellelor.interfaces;

public interface IntrSavedListener
{
    void onSaved();

    void onExpand();

    void onCollapse();
}
