/*
 * Builds and parses insertion-origin strings of two kinds: fixed names from the Name enum, and
 * prefixed container origins such as "sticker_pack_12" or "emotion_happy". The for* methods add a
 * prefix, and the get* methods strip it again and parse the rest, returning null on a mismatch.
 * getContainerId splits any known prefixed origin into its container and id, and valid accepts a
 * string that is either such an origin or a Name.
 */
package com.fenravio.library;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.fenravio.library.api.model.Pack;

import java.util.HashSet;
import java.util.Set;

/**
 * Static class for the InsertionOrigin
 * 
 * It has a containing class for DataTypes and in main method, contains all the different methods in 
 * order to use the InsertionOrigin and serialize and deserialize them in containers.
 */
public class InsertionOrigin {
    
    /**
     * Each constant serializes as its own name except recommendations, which serializes as
     * "suggestions".
     */
    public enum Name {
        recent,
        popular,
        recommendations("suggestions"),
        gallery_home,
        gallery_details,
        picker,
        search,
        unknown,
        push;

        private final String override;

        Name() {
            this.override = null;
        }

        Name(String override) {
            this.override = override;
        }
        
        @Nullable
        static Name valueOfOrNull(String origin) {
            if (origin == null) return null;
            try {
                return valueOf(origin);
            } catch (IllegalArgumentException e) {
                for (Name name : values()) {
                    if (origin.equals(name.override)) return name;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return override == null ? name() : override;
        }

    }

    /**
     * This static subclass has the container and the id parameters.
     * They will be the basics to serialize and deserialize the InsertionOrigin.
     */
    public static class ContainerId {
        
        /**
         * A shared sentinel that valid compares by reference, so only this exact instance means
         * "no container".
         */
        public static final ContainerId EMPTY = new ContainerId(null, null);
        public String container;
        public String id;

        public ContainerId(String container, String id) {
            this.container = container;
            this.id = id;
        }
    }

    /**
     * None of these prefixes is a prefix of another, so at most one can match even though the
     * set's iteration order is unspecified.
     */
    private static Set<String> containers = new HashSet<String>() {{
        add("sticker_pack_");
        add("channel_");
        add("emotion_");
        add("recommend_");
    }};

    private InsertionOrigin() {
        // util class
    }

    @Keep
    public static String forPack(Pack pack) {
        return forPack(pack.id);
    }

    @Keep
    public static String forPack(int packId) {
        return "sticker_pack_" + packId;
    }

    @Keep
    public static String forChannel(int channelId) {
        return "channel_" + channelId;
    }

    @Keep
    public static String forMood(String mood) {
        return "emotion_" + mood;
    }

    @Keep
    public static String forRecommendation(String recommendationVersion) {
        return "recommend_" + recommendationVersion;
    }

    /**
     * "sticker_pack_12" gives 12, while "sticker_pack_x" or any other prefix gives null; a null
     * origin throws NullPointerException.
     */
    @Keep
    public static Integer getPackId(String origin) {
        Integer packId = null;
        if (origin.startsWith("sticker_pack_")) {
            String stringPackId = origin.substring("sticker_pack_".length());
            try {
                packId = Integer.parseInt(stringPackId);
            } catch (NumberFormatException e) {
                // just return null
            }
        }
        return packId;
    }

    @Keep
    public static Integer getChannelId(String origin) {
        Integer channelId = null;
        if (origin.startsWith("channel_")) {
            String stringChannelId = origin.substring("channel_".length());
            try {
                channelId = Integer.parseInt(stringChannelId);
            } catch (NumberFormatException e) {
                // just return null
            }
        }
        return channelId;
    }

    @Keep
    public static String getMoodName(String origin) {
        // Returns whatever follows the prefix, which may be empty for the bare string "emotion_".
        if (!origin.startsWith("emotion_")) {
            return null;
        }
        return origin.substring("emotion_".length());
    }

    @Keep
    public static boolean valid(String origin) {
        // A string is valid if it starts with a known container prefix or names an enum constant
        // or override; any text after the prefix is accepted.
        return origin != null && (getContainerId(origin) != ContainerId.EMPTY || Name.valueOfOrNull(origin) != null);
    }

    @Keep
    public static ContainerId getContainerId(String origin) {
        for (String container : containers) {
            if (origin.startsWith(container)) {
                // The container is the prefix without its trailing underscore, so "channel_7"
                // gives container "channel" and id "7".
                return new ContainerId(origin.substring(0, container.length() - 1), origin.substring(container.length()));
            }
        }
        return ContainerId.EMPTY;
    }
    
}
