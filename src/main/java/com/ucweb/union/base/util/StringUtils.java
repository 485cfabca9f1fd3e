package com.ucweb.union.base.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class StringUtils {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls are equal; null and empty are not.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Returns def when value is null or empty.
     */
    public static String orDefault(String value, String def) {
        return isEmpty(value) ? def : value;
    }

    /**
     * A 64-bit hash of the text; the same text always gives the same value.
     */
    public static long hash(String s) {
        // Long arithmetic wraps on overflow, so long text still gives a value. Example: "a" gives
        // 31 × 1125899906842597 + 97 = 34902897112120604.
        long h = 1125899906842597L;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + s.charAt(i);
        }
        return h;
    }

    /**
     * Lower-case hex, two digits per byte.
     */
    public static String toHex(byte[] data) {
        final StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The & 0xf masks undo sign extension, so byte -1 gives "ff". Example: {0x0a, -1}
            // gives "0aff".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
