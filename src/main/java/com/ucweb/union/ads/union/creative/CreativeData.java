/*
 * Holds one parsed ad object as final values; CreativeDataParser fills it from JSON and the
 * getters return the fields unchanged.
 */
package com.ucweb.union.ads.union.creative;

/**
 * One ad object of the slot answer, as CreativeDataParser reads it.
 */
public class CreativeData {
    private final String adId;
    /**
     * Filled with optInt, so a missing key gives 0, which is neither of the types named on
     * getCreativeType.
     */
    private final int creativeType;
    private final int style;
    /**
     * Apart from imageUrl, the parser turns missing text fields into empty strings, so callers
     * should test for emptiness rather than null.
     */
    private final String html;
    private final String imageUrl;
    private final String clickUrl;
    private final String impressionUrl;

    public CreativeData(final String adId, final int creativeType, final int style, final String html,
                        final String imageUrl, final String clickUrl, final String impressionUrl) {
        this.adId = adId;
        this.creativeType = creativeType;
        this.style = style;
        this.html = html;
        this.imageUrl = imageUrl;
        this.clickUrl = clickUrl;
        this.impressionUrl = impressionUrl;
    }

    public String getAdId() {
        return adId;
    }

    /** 1 image, 2 HTML. */
    public int getCreativeType() {
        return creativeType;
    }

    public int getStyle() {
        return style;
    }

    public String getHtml() {
        return html;
    }

    /** Null when the ad has no image. */
    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }
}
