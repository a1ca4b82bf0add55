/*
 * Ties each picker mode to an origin prefix, a helper and a default submode, and maps origin
 * strings back to a mode by prefix.
 */
package com.fenravio.ui.picker.gifmodes;

import com.fenravio.library.InsertionOrigin;
import com.fenravio.ui.R;

/**
 * Picker modes <br>
 */
public enum Mode {
    RECENT(InsertionOrigin.Name.recent.toString(), new RecentHelper(R.drawable.recent), null),
    POPULAR(InsertionOrigin.Name.popular.toString(), new PopularHelper(R.drawable.popular), null),
    CHANNEL("channel_", new ChannelHelper(R.layout.channel_button), ""),
    MOOD("emotion_", new MoodHelper(R.layout.mood_button), "love");

    // The base for every submode in this mode: "emotion_" for example
    public final String originBase;
    public final Helper helper;
    /**
     * Null for RECENT and POPULAR; CHANNEL defaults to an empty submode.
     */
    public final String defaultSubMode;

    Mode(String originBase, Helper helper, String defaultSubMode) {
        this.originBase = originBase;
        this.helper = helper;
        this.defaultSubMode = defaultSubMode;
    }

    /**
     * Checks modes in declaration order and returns the first whose originBase starts origin, so
     * "emotion_love" gives MOOD; null or unmatched origins fall back to RECENT.
     */
    public static Mode ofOrigin(String origin) {
        if (origin != null) {
            for (Mode mode : values()) {
                if (origin.startsWith(mode.originBase)) {
                    return mode;
                }
            }
        }
        return RECENT;
    }

    public String originBase() {
        return this.originBase;
    }

    /**
     * Prepends originBase to the helper's part, which lets ofOrigin find this mode again by
     * prefix.
     */
    public String origin(String submode) {
        return this.originBase + this.helper.origin(submode);
    }

}
