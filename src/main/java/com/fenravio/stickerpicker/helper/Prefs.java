package com.fenravio.stickerpicker.helper;

/**
 * The app's own preferences, read and written through Prefs_.
 */
public interface Prefs {

    /**
     * The version of the keyboard reminder last shown; 0 when none was.
     */
    int showedUpgradeVersion();
}
