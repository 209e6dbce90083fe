package com.lantania.zt.util;

import android.app.Dialog;

/**
 * Callback for a selection in a dialog. It receives the dialog together with the chosen code and
 * name.
 */
public interface OnCodeSelectListener {
    void onSelect(Dialog dialog, String code, String name);
}
