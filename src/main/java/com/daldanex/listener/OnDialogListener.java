package com.daldanex.listener;

import android.os.Bundle;

/**
 * Result of a dialog: dialog(...) with the chosen values, cancel(...) when it is dismissed.
 */
public interface OnDialogListener {

    void dialog(Bundle bundle);

    void cancel(String data);
}
