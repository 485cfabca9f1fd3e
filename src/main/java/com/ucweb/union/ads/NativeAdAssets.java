/*
 * Holds native ad asset types; an Image keeps only the URL of its picture.
 */
package com.ucweb.union.ads;

/**
 * Assets of a native ad.
 */
public final class NativeAdAssets {
    private NativeAdAssets() {
    }

    public static class Image {
        public final String url;

        public Image(final String url) {
            this.url = url;
        }
    }
}
