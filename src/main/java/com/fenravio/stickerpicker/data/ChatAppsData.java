/*
 * Looks up per-app sharing settings for known chat apps, keyed by Android package name. Each
 * AppInfo constant holds a package name, share mode, branding color and flags for video and link
 * uris, and every public getter reads them from a map built from those constants on first use.
 * Unknown packages fall back to defaults: DEFAULT_MODE, no branding color, and video and link uris
 * allowed. ShareMode lists the ways a sticker can be handed over, each flagged for whether it
 * needs a local copy and whether it goes through a share.
 */
package com.fenravio.stickerpicker.data;

import java.util.Collection;
import java.util.HashMap;

public class ChatAppsData {
    /**
     * Package name to entry; null until buildMap first runs.
     */
    private static HashMap<String, AppInfo> map = null;

    enum AppInfo {
        BBM("com.bbm", ShareMode.SHARE_FILE_BACK_INTENT, 0xFF1AA3E3, true),
        BETWEEN("kr.co.vcnc.android.couple"),
        CHOMP("com.p1.chompsms"),
        CUBIE("com.liquable.nemo"),
        FACEBOOK_MESSENGER("com.facebook.orca", 0xFF0084FF),
        GO_SMS("com.jb.gosms"),
        HANDCENT("com.handcent.sms"),
        HANDCENT_NEXT("com.handcent.nextsms"),
        HANGOUTS("com.google.android.talk", ShareMode.SHARE_FILE_BACK_INTENT, 0xFF0F9D58, false),
        ICQ("ru.mail.instantmessanger"),
        ICQ1("com.icq.mobile.client"),
        IMO("com.imo.android.imoim"),
        KAKAO("com.kakao.talk"),
        KIK("kik.android"),
        LINE("jp.naver.line.android", ShareMode.SHARE_FILE_BACK_INTENT, 0xFF464E66, false),
        MMS("com.android.mms", DEFAULT_MODE, 0xFF00ACC1, false),
        NIMBUZZ("com.nimbuzz"),
        SKYPE("com.skype.raider"),
        SLACK("com.Slack", ShareMode.SHARE_CP_INTENT, 0, true, true),
        SNAPCHAT("com.snapchat.android", ShareMode.SHARE_FILE_BACK_INTENT),
        TANGO("com.sgiggle.production"),
        TELEGRAM("org.telegram.messenger", ShareMode.SHARE_FILE_BACK_INTENT),
        TEXT_PLUS("com.gogii.textplus"),
        TEXT_PLUS_ROW("com.gogii.textplusrow"),
        TEXTME("com.textmeinc.textme"),
        THREEMA("ch.threema.app"),
        TINDER("com.tinder"),
        TWITTER("com.twitter.android"),
        VIBER("com.viber.voip"),
        WECHAT("com.tencent.mm", ShareMode.SHARE_FILE_BACK_INTENT),
        WHATSAPP("com.whatsapp", 0xFF2F4346);

        private final String packageName;
        /**
         * ARGB color, where 0 means no branding color and makes brandingColor return null.
         */
        private final int color;
        private final boolean video;
        private final boolean linkUri;
        private ShareMode shareMode;

        /**
         * The shorter constructors chain to the full one and default to DEFAULT_MODE, color 0,
         * video true and linkUri true.
         */
        AppInfo(String packageName) {
            this(packageName, DEFAULT_MODE, 0, true);
        }

        AppInfo(String packageName, int color) {
            this(packageName, DEFAULT_MODE, color, true);
        }

        AppInfo(String packageName, ShareMode shareMode) {
            this(packageName, shareMode, 0, true);
        }

        AppInfo(String packageName, ShareMode shareMode, int color, boolean video) {
            this(packageName, shareMode, color, video, true);
        }

        AppInfo(String packageName, ShareMode shareMode, int color, boolean video, boolean linkUri) {
            this.packageName = packageName;
            this.shareMode = shareMode;
            this.color = color;
            this.video = video;
            this.linkUri = linkUri;
        }
    }

    static final ShareMode DEFAULT_MODE = ShareMode.SHARE_FILE_BACK_INTENT;

    private static void buildMap() {
        // Built only once, and every getter calls this first, so the map is filled before any
        // lookup; package names differ across the constants, so no entry replaces another.
        if (map == null) {
            map = new HashMap<>(AppInfo.values().length);
            for (AppInfo app : AppInfo.values()) {
                map.put(app.packageName, app);
            }
        }
    }

    public static Integer brandingColor(String packageName) {
        buildMap();
        AppInfo appInfo = map.get(packageName);
        // Returns null for an unknown package or a zero color, so an entry built with only a
        // package name gets null while one given a color gets that color.
        return (appInfo == null || appInfo.color == 0) ? null : appInfo.color;
    }

    public static Collection<String> getChatApps() {
        buildMap();
        // Returns the map's key set view rather than a copy, so removing a name through it would
        // remove that entry from the map.
        return map.keySet();
    }

    public enum ShareMode {
        COPY_TEXT_ONLY(false, false),
        COPY_HTML_LINK_URL(false, false),
        COPY_HTML_DATA_URL(true, false),
        COPY_CP_URI(true, false),
        SHARE_FILE_INTENT(true, true),
        SHARE_FILE_BACK_INTENT(true, true),
        SHARE_CP_INTENT(true, true);
        /**
         * needsLocal is false only for COPY_TEXT_ONLY and COPY_HTML_LINK_URL, and share is true
         * only for the three intent modes.
         */
        public final boolean needsLocal;
        public final boolean share;

        ShareMode(boolean needsLocal, boolean share) {
            this.needsLocal = needsLocal;
            this.share = share;
        }
    }

    public static ShareMode getShareMode(String packageName) {
        buildMap();
        AppInfo appInfo = map.get(packageName);
        // An unknown package or an entry without a share mode gets DEFAULT_MODE.
        return (appInfo == null || appInfo.shareMode == null) ? DEFAULT_MODE : appInfo.shareMode;
    }

    public static boolean supportsVideo(String packageName) {
        buildMap();
        AppInfo appInfo = map.get(packageName);
        // Unknown packages and entries without a share mode count as supporting video; otherwise
        // the entry's flag decides, which is false for three of the constants.
        return (appInfo == null || appInfo.shareMode == null || appInfo.video);
    }

    public static boolean offerLinkUri(String packageName) {
        buildMap();
        AppInfo appInfo = map.get(packageName);
        // Uses the same fallback as supportsVideo but reads the linkUri flag, which every constant
        // currently sets to true.
        return (appInfo == null || appInfo.shareMode == null || appInfo.linkUri);
    }
}
