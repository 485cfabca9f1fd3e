/*
 * A Converter typed from JSONObject to JSONObject, with no body.
 */
package com.ucweb.union.base.parse;

import com.ucweb.union.base.convert.Converter;

import org.json.JSONObject;

public class JsonParser extends Converter<JSONObject, JSONObject> {
}
