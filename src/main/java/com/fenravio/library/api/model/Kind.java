package com.fenravio.library.api.model;

/**
 * What an item of the sticker server is. The names are sent as they are in the "kinds" parameter.
 */
public enum Kind {
    sticker,
    gif;

    /**
     * Joins kinds for the "kinds" query parameter: (sticker, gif) gives "sticker,gif".
     */
    public static String join(Kind... kinds) {
        StringBuilder sb = new StringBuilder();
        for (Kind kind : kinds) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(kind.name());
        }
        return sb.toString();
    }
}
