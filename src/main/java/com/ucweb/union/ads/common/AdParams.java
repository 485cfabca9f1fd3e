/*
 * Collects app and SDK identity values under integer keys and renders them either as a URL query
 * string or as a JSON object. Callers chain the ParamsBuilder with-methods to fill a SparseArray,
 * then build() hands that same array to AdParams. Both render methods walk the array in ascending
 * key order and map each key to an output name. The package fields are named differently in each
 * form, for example pn in the query string but pkg in JSON. Both renderers return null when no
 * value was added.
 */
package com.ucweb.union.ads.common;

import android.util.SparseArray;

import com.ucweb.union.base.app.AppRuntime;
import com.ucweb.union.base.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AdParams {
    /**
     * This is the builder's own array, not a copy, so puts made on the builder after build() also
     * show up here.
     */
    private final SparseArray<String> params;

    private AdParams(ParamsBuilder params) {
        this.params = params.params;
    }

    /**
     * Only the package name and package version are URL-encoded, as UTF-8; every other value,
     * including a caller-supplied source, is appended exactly as given. If the encoding name is
     * rejected, the value becomes empty instead of failing the whole string.
     */
    private static String encodeValue(int key, String value) {
        switch (key) {
            case ParamsBuilder.PN:
            case ParamsBuilder.VE: {
                try {
                    value = URLEncoder.encode(value, StringUtils.UTF_8.name());
                } catch (UnsupportedEncodingException ignored) {
                    value = "";
                }
            } break;
        }

        return value;
    }

    public final String toQueryString() {
        String queryString = null;

        // SparseArray keeps its keys sorted, so output order follows the key numbers, not the call
        // order: withSdkVersion().withPlatform().withPackageName() yields pf=android&pn=<encoded
        // package>&sdk_ve=2.4.3.
        final int size = params.size();
        if (size != 0) {
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < size; i++) {
                final int key = params.keyAt(i);
                final String value = params.valueAt(i);

                final String k;
                switch (key) {
                    case ParamsBuilder.PF:
                        k = "pf";
                        break;
                    case ParamsBuilder.PN:
                        k = "pn";
                        break;
                    case ParamsBuilder.VE:
                        k = "ve";
                        break;
                    case ParamsBuilder.SF:
                        k = "sf";
                        break;
                    case ParamsBuilder.VC:
                        k = "vc";
                        break;
                    case ParamsBuilder.SDK_VE:
                        k = "sdk_ve";
                        break;
                    case ParamsBuilder.SDK_VC:
                        k = "sdk_vc";
                        break;
                    default:
                        k = null;
                }
                final String v = encodeValue(key, value);
                builder.append(k).append('=').append(v).append('&');
            }

            builder.deleteCharAt(builder.length() - 1); // 去掉末尾的 &
            queryString = builder.substring(0);
        }

        return queryString;
    }

    /**
     * Uses its own set of names: package name, version and version code go under pkg, pkg_ve and
     * pkg_vc, while DEV_HASH and PRODUCT_TYPE appear as device_hash and type. Values are put
     * unencoded, and a put that throws JSONException is skipped so the loop continues with the
     * next key.
     */
    public final JSONObject toJson() {
        JSONObject jsonObject = null;

        final int size = params.size();
        if (size != 0) {
            jsonObject = new JSONObject();
            for (int i = 0; i < size; i++) {
                final int key = params.keyAt(i);
                final String value = params.valueAt(i);

                String k = null;
                switch (key) {
                    case ParamsBuilder.PN:
                        k = "pkg";
                        break;
                    case ParamsBuilder.VE:
                        k = "pkg_ve";
                        break;
                    case ParamsBuilder.VC:
                        k = "pkg_vc";
                        break;
                    case ParamsBuilder.SDK_VE:
                        k = "sdk_ve";
                        break;
                    case ParamsBuilder.SDK_VC:
                        k = "sdk_vc";
                        break;
                    case ParamsBuilder.DEV_HASH:
                        k = "device_hash";
                        break;
                    case ParamsBuilder.PRODUCT_TYPE:
                        k = "type";
                        break;
                }

                try {
                    jsonObject.put(k, value);
                } catch (JSONException ignored) {
                }
            }
        }

        return jsonObject;
    }

    public static ParamsBuilder builder() {
        return new ParamsBuilder();
    }

    /**
     * The keys 100 to 108 are private except DEV_HASH and PRODUCT_TYPE. No with-method sets those
     * two, but the public params array lets callers put them directly. Each with-method overwrites
     * any earlier value stored under its key.
     */
    public static final class ParamsBuilder {
        private static final int PF = 100; // 平台
        private static final int PN = 101; // 包名
        private static final int VE = 102; // 包版本
        private static final int VC = 103; // 包版本号
        private static final int SDK_VE = 104;  // SDK 版本
        private static final int SDK_VC = 105;  // SDK 版本号
        private static final int SF = 106; // 渠道
        public static final int DEV_HASH = 107;
        public static final int PRODUCT_TYPE = 108;

        public final SparseArray<String> params = new SparseArray<>();

        public final ParamsBuilder withPlatform() {
            params.put(PF, "android");
            return this;
        }

        public final ParamsBuilder withPackageName() {
            params.put(PN, StringUtils.orDefault(AppRuntime.getPackageName(), "unknown"));
            return this;
        }

        public final ParamsBuilder withPackageVersion() {
            params.put(VE, StringUtils.orDefault(AppRuntime.getVersionName(), "unknown"));
            return this;
        }

        public final ParamsBuilder withPackageVersionCode() {
            params.put(VC, String.valueOf(AppRuntime.getVersionCode()));
            return this;
        }

        public final ParamsBuilder withSdkVersion() {
            // The SDK version string and version code are constants here and are not read from the
            // runtime.
            params.put(SDK_VE, "2.4.3");
            return this;
        }

        public final ParamsBuilder withSdkVersionCode() {
            params.put(SDK_VC, "195");
            return this;
        }

        public final ParamsBuilder withSource(String source) {
            // A source for which isEmpty is true is not stored, so any earlier SF value stays in
            // place.
            if (!StringUtils.isEmpty(source)) {
                params.put(SF, source);
            }
            return this;
        }

        public final AdParams build() {
            return new AdParams(this);
        }

        private ParamsBuilder() {}
    }

}
