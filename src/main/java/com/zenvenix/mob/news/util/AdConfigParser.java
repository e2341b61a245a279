package com.zenvenix.mob.news.util;

import android.util.Pair;

/**
 * Maps a configured ad source string to its network. For example "adm-123" gives (ADMOB, "123").
 */
public class AdConfigParser {
    public static enum AdType {
        ADMOB,
        FAN,
        ADMOB_NATIVE,
    }

    /**
     * The prefix adm- marks an admob id, f- a FAN id
     * and anv- an admob native ads id.
     *
     * @return ad type and its id string, or null if no prefix matches
     */
    public static Pair<AdType, String> parseAdSource(String src) {
        // The prefixes share no start, so check order does not matter.
        if (src != null && src.startsWith("adm-")) {
            return new Pair<>(AdType.ADMOB, src.replaceFirst("adm-", ""));
        }
        if (src != null && src.startsWith("anv-")) {
            return new Pair<>(AdType.ADMOB_NATIVE, src.replaceFirst("anv-", ""));
        }
        if (src != null && src.startsWith("f-")) {
            return new Pair<>(AdType.FAN, src.replaceFirst("f-", ""));
        }

        // Null input and unprefixed strings both end here.
        return null;
    }
}
