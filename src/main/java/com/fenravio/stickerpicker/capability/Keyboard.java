package com.fenravio.stickerpicker.capability;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * The state of this app's keyboard in the system.
 */
public class Keyboard {

    /**
     * Whether the user has enabled this app's keyboard among the input methods.
     */
    public static boolean isEnabled(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (info.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the input method settings, where the keyboard is enabled.
     */
    public static Intent setupIntent(Context context) {
        return new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
