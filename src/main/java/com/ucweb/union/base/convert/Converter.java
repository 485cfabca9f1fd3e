package com.ucweb.union.base.convert;

/**
 * Names the type a response is converted to; BannerAdListener.parseT does not call it.
 */
public class Converter<T, F> {
}
