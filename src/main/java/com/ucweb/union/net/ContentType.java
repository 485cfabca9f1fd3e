package com.ucweb.union.net;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A media type such as "application/json; charset=utf-8"; charset is null when it names none.
 */
public final class ContentType {
    /**
     * Case-insensitive. The value runs after "charset=" and an optional quote, up to whitespace,
     * ';' or a quote. Example: text/html; Charset="UTF-8" gives UTF-8.
     */
    private static final Pattern CHARSET = Pattern.compile("(?i);\\s*charset\\s*=\\s*\"?([^\\s;\"]+)");

    public final String charset;
    private final String text;

    private ContentType(final String text, final String charset) {
        this.text = text;
        this.charset = charset;
    }

    /** Returns null when s is not of the form type/subtype. */
    public static ContentType parse(final String s) {
        // No '/' or a '/' at index 0 fails, so "json" and "/json" both give null.
        if (s == null || s.indexOf('/') <= 0) {
            return null;
        }
        final Matcher matcher = CHARSET.matcher(s);
        return new ContentType(s, matcher.find() ? matcher.group(1) : null);
    }

    @Override
    public String toString() {
        // The whole original string, parameters included.
        return text;
    }
}
