package com.lantania.zt.util;

import android.app.Dialog;

/**
 * Callback for a selection in a dialog. It receives the dialog together with the typed image code
 * and the captcha sid.
 */
public interface OnCodeSelectListener {
    void onSelect(Dialog dialog, String imgCode, String sid);
}
