/*
 * Forwards mediation ad events to a BannerAdView and gathers the static helpers the ad SDK calls:
 * stats logging, request building, startup, reflection, scheduling, hashing and device info. Each
 * listener instance holds one BannerAdView: it records a product stat through pegProduct, which
 * goes on to pegCoreSdk and the AdLogger from ClassConfig, then updates the view and calls the
 * view's own listener. Ad requests are built in two steps: commonBuild adds the shared query
 * parameters, each build*Request adds its ad type, and buildRequest turns the result into an
 * HttpRequest. Most static helpers read the shared applicationContext field, so init must run
 * before them.
 */
package com.ucweb.union.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.ucweb.union.ads.common.log.AdLogger;
import com.ucweb.union.ads.common.log.event.StatsEvent;
import com.ucweb.union.ads.common.response.ResponseStatus;
import com.ucweb.union.ads.common.storage.CommonDataStore;
import com.ucweb.union.ads.mediation.api.AdInfo;
import com.ucweb.union.ads.mediation.api.AdListener3;
import com.ucweb.union.ads.mediation.config.ConfigSource.AdConfig2;
import com.ucweb.union.ads.mediation.config.store.UnionDataStore;
import com.ucweb.union.ads.mediation.listener.MediationEvent;
import com.ucweb.union.ads.mediation.listener.TestAdvertiserIdTask;
import com.ucweb.union.ads.union.creative.AdCreative;
import com.ucweb.union.ads.union.creative.CreativeData;
import com.ucweb.union.ads.union.creative.HtmlCreative;
import com.ucweb.union.ads.union.creative.ImageCreative;
import com.ucweb.union.base.SdkInfo;
import com.ucweb.union.base.app.AppRuntime;
import com.ucweb.union.base.app.StartupRunner;
import com.ucweb.union.base.app.StartupTask;
import com.ucweb.union.base.component.AlarmTicker;
import com.ucweb.union.base.component.ThreadManager;
import com.ucweb.union.base.config.ClassConfig;
import com.ucweb.union.base.convert.Converter;
import com.ucweb.union.base.data.ComponentRegistry;
import com.ucweb.union.base.thread.NamedThreadFactory;
import com.ucweb.union.base.thread.ThreadPool;
import com.ucweb.union.base.util.PackageUtils;
import com.ucweb.union.base.util.StringUtils;
import com.ucweb.union.net.HttpRequest;
import com.ucweb.union.net.SdkException;
import com.ucweb.union.net.client.ClientInfo;

import com.ucweb.union.net.startup.NetStartupTask;
import com.ucweb.union.ui.density.ViewParams;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class BannerAdListener implements AdListener3 {

    /**
     * Cached absolute path of the app's files directory, filled on the first getInternalPath call.
     */
    private static String internalPath;
    /**
     * The view whose children, loading state and listener are driven by these callbacks.
     */
    private BannerAdView bannerView;

    BannerAdListener(final BannerAdView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onAdLoaded(final AdInfo adInfo) {
        // A null adInfo gives an empty network id in the stat and the log line.
        String networkId = adInfo != null ? adInfo.getSourceName() : "";

        // Key 101 in the view's params holds the placement id; it is empty when the key is absent.
        String api = ComponentRegistry.getString(bannerView.params, 101, "");
        pegProduct("banner_success", api, networkId, 0);

        log("Banner", "[%s][%s]AdLoaded", networkId, api);
        // Static handling runs before the view takes the ad's view, and the outer listener is told
        // only after the view has been swapped.
        BannerAdView.handleAdLoaded(adInfo);
        bannerView.adView = adInfo.getAdView();

        Context context = bannerView.getContext();
        // Views are only replaced while the hosting Activity, if the context is one, is not
        // finishing.
        boolean isFinishing = (context instanceof Activity && ((Activity) context).isFinishing());
        if (!isFinishing && null != bannerView.adView) {
            // Clears any earlier ad so that the banner shows exactly one child.
            bannerView.removeAllViews();
            bannerView.addView(bannerView.adView, ViewParams.DEFAULT_PARAMS);
        }

        if (null != bannerView.adListener) {
            bannerView.adListener.onAdLoaded(bannerView);
        }

        // Loading stops after the outer listener has run, so during that call the view still
        // reports itself as loading.
        bannerView.stopLoading();
    }

    @Override
    public void onAdShow(final AdInfo adInfo) {
        // Passes on the banner view itself, not the AdInfo.
        if (null != bannerView.adListener) {
            bannerView.adListener.onAdShowed(bannerView);
        }
    }

    @Override
    public void onClicked(AdInfo adInfo) {
        if (null != bannerView.adListener) {
            bannerView.adListener.onAdClicked(bannerView);
        }
    }

    @Override
    public void onAdError(final AdInfo adInfo, final AdError error) {
        String networkId = adInfo != null ? adInfo.getSourceName() : "";
        String api = ComponentRegistry.getString(bannerView.params, 101, "");
        // The mediation error code is logged as the stat's error_code, so failure stats can be
        // grouped by code.
        pegProduct("banner_fail", api, networkId, error.getErrorCode());
        log("Banner", "[%s][%s]AdError<%d><%s>", networkId, api, error.getErrorCode(), error.getErrorMessage());

        // The default branch comes first on purpose: any code but 1000 first asks the view to
        // retry and stops there when a retry started. Code 1000, or a failed retry, stops loading
        // and reports the error. For example, code 1000 never retries, while code 2 with a pending
        // retry reports nothing.
        switch (error.getErrorCode()) {
            default: {
                if (bannerView.retryLoad()) {
                    break;
                }
                // Nothing pending: fall through and report the error.
            }
            case 1000: {
                bannerView.stopLoading();
                if (null != bannerView.adListener) {
                    bannerView.adListener.onAdError(bannerView, error);
                }
                break;
            }
        }
    }

    @Override
    public void onClosed(AdInfo adInfo) {
        if (null != bannerView.adListener) {
            bannerView.adListener.onAdClosed(bannerView);
        }
    }

    public static StartupRunner initializeStartupRunner(Context context, StartupTask... tasks) {
        // The shared runner is created lazily on first use.
        if (StartupRunner.instance == null)
            StartupRunner.instance = new StartupRunner();
        StartupRunner instance = StartupRunner.instance;

        StartupRunner builder = null;
        // A second call outside debug mode does nothing and returns null. In debug mode the
        // require below throws an AssertionError, so a duplicate start is noticed.
        if (instance.isStarted() && !AppRuntime.isDebug()) {
            // Already started, nothing to do.
        } else {
            require(!instance.isStarted(), "Duplicate start!");

            // The network startup task is always added first, so it runs ahead of the caller's
            // tasks.
            builder = instance.add(new NetStartupTask());
            for (StartupTask task : tasks) {
                builder.add(task);
            }

            // The returned value is whatever start gives back, not the builder from the line
            // above.
            builder = builder.start(context);
        }
        return builder;
    }

    public static Pair<ResponseStatus, JSONObject> parseJsonObject(final String content) {
        return parseT(content, new Converter<JSONObject, JSONObject>());
    }

    /**
     * Reads the standard envelope of code, msg and data. The converter argument is not used; the
     * data object is returned as it is.
     */
    public static <T> Pair<ResponseStatus, T> parseT(final String content, Converter<T, JSONObject> converter) {
        Pair result;
        try {
            JSONObject json = new JSONObject(content);

            // A missing code becomes -1 and a missing msg becomes an empty string; data may be
            // null.
            int errorCode = json.optInt("code", -1);
            String errorMessage = json.optString("msg");
            JSONObject dataJson = json.optJSONObject("data");

            ResponseStatus error = new ResponseStatus(errorCode, errorMessage);
            result = Pair.create(error, dataJson);
        } catch (Exception e) {
            // Any parse failure gives status 3000 with the exception message added, paired with
            // null data.
            ResponseStatus error = new ResponseStatus(3000, "Fetch config  error" + e.getMessage());
            result = Pair.create(error, null);
        }
        return result;
    }

    /**
     * Returns the persisted id, or builds one the first time and stores it under "union^uid" so
     * later calls return the same value.
     */
    public static String getUserId() {
        final CommonDataStore dataStore = ClassConfig.get(CommonDataStore.class);
        String userId = dataStore.getString("union^uid", "");
        if (StringUtils.isEmpty(userId)) {
            final PackageInfo info = PackageUtils.getPackageInfo();
            // The first part is the install time in hex, or the current time when package info is
            // missing. For example, an install time of 255 ms gives "ff-" followed by the device
            // hash.
            userId = Long.toHexString(info != null ? info.firstInstallTime : System.currentTimeMillis()) + "-"
                    + generateUserHash();
            dataStore.putString("union^uid", userId);
        }
        return userId;
    }

    public static String generateUserHash() {
        // Joins the Android id, the serial (only on Gingerbread or later, otherwise empty) and the
        // model.
        final String[] values = {Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID),
                sdk(Build.VERSION_CODES.GINGERBREAD) ? Build.SERIAL : "", Build.MODEL};
        final StringBuilder source = new StringBuilder();
        for (String value : values) {
            if (source.length() != 0)
                source.append('-');
            // Empty parts are written as "N/A", so "abc", "" and "X" become "abc-N/A-X" before
            // hashing.
            source.append(StringUtils.isEmpty(value) ? "N/A" : value);
        }

        return Long.toHexString(StringUtils.hash(source.toString()));
    }

    /**
     * Same joining rule as generateUserHash, but with caller-supplied parts and the raw hash
     * returned instead of hex.
     */
    public static long generateUserHashLong(String androidId, String serial, String model) {
        final String[] values = {androidId, serial, model};
        final StringBuilder source = new StringBuilder();
        for (String value : values) {
            if (source.length() != 0)
                source.append('-');
            source.append(StringUtils.isEmpty(value) ? "N/A" : value);
        }

        return StringUtils.hash(source.toString());
    }

    public static void pegBusiness(final String event, String cpid) {
        pegBusiness(event, cpid, "");
    }

    public static void pegBusiness(final String event, String cpid, String reqid) {
        MediationEvent businessEvent = new MediationEvent(event, cpid, reqid);
        // "user_click" has no break: it records the current network type and then falls through to
        // be marked important like the three events below it.
        switch (event) {
            case "user_click": {
                final NetworkInfo info = getAvailableNetworkInfo(applicationContext);
                // Reports "unavailable" when no active network exists.
                final String netType = (info == null ? "unavailable" : info.getTypeName());
                businessEvent.put("net_state", netType);
            }
            case "ad_send":
            case "ad_show":
            case "ad_close":
                businessEvent.important = true;
                break;
            default:
                break;
        }
        pegCoreSdk("EVCoreBusinessMediation", businessEvent);
    }

    public static void pegTestAdvertiserId() {
        // Runs the advertiser id task on the shared pool rather than on the caller's thread.
        ThreadPool.executor.execute(new TestAdvertiserIdTask());
    }

    public static void pegProduct(String event, String api, String networkId, int errorCode) {
        MediationEvent productEvent = new MediationEvent(event, api, networkId);
        // Successful loads pass 0, so error_code is "0" on success.
        productEvent.put("error_code", String.valueOf(errorCode));
        pegCoreSdk("EVCoreProductMediation", productEvent);
    }

    public static void pegCoreSdk(String tag, StatsEvent event) {
        // The logger is looked up again on each call rather than cached.
        final AdLogger logger = ClassConfig.get(AdLogger.class);
        logger.log(tag, event);
    }

    public static void runOnUIThread(Runnable runnable) {
        // Runs inline when already on the main thread; otherwise the runnable is posted to the
        // main thread through ThreadManager.
        if (AppRuntime.isMainThread()) {
            runnable.run();
        } else {
            ThreadManager.post(runnable);
        }
    }

    public static Uri.Builder commonBuild(AdConfig2 config) {
        // The base URL and the ip value are stored per placement, keyed "slot_" and "ip_" plus the
        // placement id, with fixed defaults used when nothing is stored.
        UnionDataStore dataStore = ClassConfig.get(UnionDataStore.class);
        final String api = config.getString("placement_id");

        final Uri uri = Uri.parse(dataStore.getString("slot_" + api, "http://slot.union.example/index.php"));
        Uri.Builder requestBuilder = uri.buildUpon();
        requestBuilder.appendQueryParameter("ip", dataStore.getString("ip_" + api, "127.0.0.1"));
        requestBuilder.appendQueryParameter("ua", ClientInfo.userAgent());
        // pub and pubkey both carry the placement id.
        requestBuilder.appendQueryParameter("pub", api);
        requestBuilder.appendQueryParameter("pubkey", api);
        requestBuilder.appendQueryParameter("format_type", "json");
        requestBuilder.appendQueryParameter("versioncode", String.valueOf(AppRuntime.getVersionCode()));
        requestBuilder.appendQueryParameter("Publish_Channel", "");

        return requestBuilder;
    }

    public static HttpRequest buildRequest(Uri.Builder requestBuilder) {
        // The builder is fixed only here, so parameters must be appended before this call.
        final Uri uri = requestBuilder.build();

        final HttpRequest request = HttpRequest.newBuilder()
                .url(uri.toString())
                .build();
        return request;
    }

    public static HttpRequest buildBannerRequest(AdConfig2 config) {
        final Uri.Builder requestBuilder = commonBuild(config);
        requestBuilder.appendQueryParameter("adtype", "banner");

        return buildRequest(requestBuilder);
    }

    public static HttpRequest buildInterstitialRequest(AdConfig2 config) {
        final Uri.Builder requestBuilder = commonBuild(config);

        requestBuilder.appendQueryParameter("adtype", "half_screen");

        return buildRequest(requestBuilder);
    }

    public static HttpRequest buildNativeRequest(AdConfig2 config, int mediationType) {
        // Besides the common parameters, native requests carry the hashed device id and ask for a
        // single ad. mediationType is not used here.
        final Uri.Builder requestBuilder = commonBuild(config);
        requestBuilder.appendQueryParameter("adtype", "native");
        requestBuilder.appendQueryParameter("gpid", "");
        requestBuilder.appendQueryParameter("deviceid", generateUserHash());
        requestBuilder.appendQueryParameter("req_num", "1");

        return buildRequest(requestBuilder);
    }

    public static AdCreative createCreative(CreativeData creativeData, AdCreative.Callback callback) {
        AdCreative result = null;
        // Type 1 gives an image creative, type 2 an HTML creative; any other type returns null, so
        // callers must handle a missing creative.
        switch (creativeData.getCreativeType()) {
            case 1:
                result = new ImageCreative(creativeData, callback);
                break;
            case 2:
                result = new HtmlCreative(creativeData, callback);
                break;
            default:
                break;
        }

        return result;
    }

    public static StatsEvent buildProductActionHtmlAdSizeCheck(String campaignId, int cw, int ch, int vw, int vh, List<String> resources) {
        MediationEvent event = new MediationEvent("ad_html_size_check");
        event.put("campaign_id", campaignId);
        // Sizes are written width X height, e.g. 320 and 50 give "320X50".
        event.put("size", cw + "X" + ch);
        event.put("real_size", vw + "X" + vh);

        String resStr = "";
        for (String res : resources) {
            // Every entry is followed by the separator, so ["a","b"] gives "a||||b||||" and an
            // empty list gives an empty string.
            resStr += res + "||||";
        }
        event.put("res_list", resStr);
        return event;
    }

    public static StatsEvent buildProductActionHtmlAdOpenNewWindow(String campaignId, String jumpUrl, boolean isMarket) {
        MediationEvent event = new MediationEvent("ad_html_open_new_window");
        event.put("campaign_id", campaignId);
        event.put("url", jumpUrl);
        event.put("new_window", isMarket ? "true" : "false");
        return event;
    }

    public static void peg(String tag, StatsEvent event) {
        // Same path as pegCoreSdk: the event goes to the AdLogger from ClassConfig under the given
        // tag.
        final AdLogger logger = ClassConfig.get(AdLogger.class);
        logger.log(tag, event);
    }

    /**
     * The alarm fires v ms after the call. The receiver is
     * registered again on every call.
     */
    public static void scheduleForBroadcast(long v, Intent action, AlarmTicker.AbstractAlarmReceiver receiver) {
        final Context context = applicationContext;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates its
        // extras.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);
        context.registerReceiver(receiver, receiver.intentFilter);
        final AlarmManager manager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first replaces any earlier alarm for the same intent instead of adding
        // another one.
        manager.cancel(pendingIntent);
        // ELAPSED_REALTIME counts from boot and does not wake the device, so the broadcast may
        // come late while it sleeps.
        final long alarmTimes = SystemClock.elapsedRealtime() + v;
        manager.set(AlarmManager.ELAPSED_REALTIME, alarmTimes, pendingIntent);
    }

    public static void scheduleInternal(long v, PendingIntent pendingIntent) {
        // Same cancel-then-set steps as scheduleForBroadcast, for a PendingIntent the caller
        // builds and without registering a receiver.
        final AlarmManager manager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);

        final long alarmTimes = SystemClock.elapsedRealtime() + v;
        manager.set(AlarmManager.ELAPSED_REALTIME, alarmTimes, pendingIntent);
    }

    public static Context appContext() {
        return applicationContext;
    }

    public static Resources resources() {
        return applicationContext.getResources();
    }

    public static ComponentName startService(Intent intent) {
        return applicationContext.startService(intent);
    }

    public static Activity activity() {
        // Always returns null.
        return null;
    }

    public static NetworkInfo getAvailableNetworkInfo(Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no connectivity service or no active network.
        return (manager == null ? null : manager.getActiveNetworkInfo());
    }

    public static boolean isNetworkAvailable(Context context) {
        final NetworkInfo info = getAvailableNetworkInfo(context);
        // True only when a network is active and connected; a connecting network counts as
        // unavailable.
        return (null != info && info.isConnected());
    }

    public static String getNetworkType(Context context) {
        final NetworkInfo info = getAvailableNetworkInfo(context);
        // Gives the platform's type name, such as "WIFI" or "MOBILE", or "unavailable".
        return (info == null ? "unavailable" : info.getTypeName());
    }

    public static void setDebug(boolean enable) {

    }

    public static void setDebugFlag(boolean enable) {

    }

    public static void debugStub() {

    }

    public static void require(boolean expression) {
        require(expression, "");
    }

    public static void require(boolean expression, String message) {
        // A false expression throws AssertionError whether or not JVM assertions are turned on.
        if (!expression)
            throw new AssertionError(message);
    }

    public static void rethrowUnchecked(Throwable e) {
        // Always throws: it wraps the deepest cause of e in a RuntimeException and never returns
        // normally.
        throw new RuntimeException(getRootCause(e));
    }

    public static Throwable getRootCause(Throwable e) {
        Throwable root = e;
        // Follows the cause chain until it ends or a throwable is its own cause. For example, A
        // caused by B caused by C gives C.
        while (root.getCause() != null && root != root.getCause()) {
            root = root.getCause();
        }
        return root;
    }

    public static void currentlyOnMainThread() {
        AppRuntime.isMainThread();
    }

    public static void logInfo() {

    }

    public static void logDebug() {

    }

    public static void logWarn() {

    }

    public static void logWarnDetail() {

    }

    public static void logError() {

    }

    public static void logErrorDetail() {

    }

    public static void logVerbose() {

    }

    public static void log(String tag, String format, Object... vars) {
        // Nothing is formatted or written unless debug logging is enabled for the "UNIONADS" tag.
        if (Log.isLoggable("UNIONADS", Log.DEBUG)) {
            // The tag is put in front before formatting, so log("Banner", "[%s]x", "a") writes
            // "[Banner][a]x".
            format = format("[" + tag + "]" + format, vars);
            Log.d("UNIONADS", format);
        }
    }

    public static String format(String format, Object... vars) {
        // Without arguments the text is returned as it is, so a literal '%' is not treated as a
        // format specifier.
        if (vars.length > 0) {
            format = String.format(format, vars);
        }
        return format;
    }

    public static ThreadFactory create(final String name, boolean terminateOnExit) {
        return new NamedThreadFactory(name);
    }

    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR-ing offset and byteCount is negative when either one is, and comparing size - offset
        // with byteCount avoids the overflow that offset + byteCount could cause. For example,
        // size 10, offset 4 and count 7 throw because 6 < 7.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                    String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }

    public static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        // Does no bounds checking; callers must check both ranges first. A byteCount of 0 returns
        // true.
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) return false;
        }
        return true;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                // Runtime exceptions from close still reach the caller; only checked exceptions
                // are ignored. A null argument is ignored.
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean ensureDir(String path) {
        final File dir = new File(path);
        // Returns true when something already exists at the path, or when mkdirs creates it along
        // with any missing parents.
        return dir.exists() || dir.mkdirs();
    }

    public static String getInternalPath() {
        if (null == internalPath) {
            final Context context = applicationContext;
            // Resolved once from the application context; later calls return the cached string.
            internalPath = context.getFilesDir().getAbsolutePath();
        }
        return internalPath;
    }

    public static String dirPath(String... segments) {
        // Zero segments give an empty string.
        final StringBuilder path = new StringBuilder();
        // Each segment is followed by a separator, so the result ends with one, as in "a/b/".
        for (int i = 0; i < segments.length; i++) {
            path.append(segments[i]);
            path.append(File.separator);
        }
        return path.toString();
    }

    public static String digestMd5(String token) {
        // Null or empty tokens are returned unchanged.
        if (!TextUtils.isEmpty(token)) {
            // Uses the platform default charset to turn the token into bytes.
            String result = digestMd5(token.getBytes());

            // Fallback, use the origin one.
            if (StringUtils.isEmpty(result)) {
                // When no digest is available, the token cut to 32 characters is used instead.
                result = token.substring(0, Math.min(token.length(), 32));
            }
            token = result;
        }
        return token;
    }

    public static String digestMd5(byte[] data) {
        String result = null;
        if (null != data) {
            try {
                // Returns null for null data or when MD5 is not available.
                final MessageDigest digest = MessageDigest.getInstance("MD5");
                final byte[] block = digest.digest(data);
                result = StringUtils.toHex(block);
            } catch (NoSuchAlgorithmException ignored) {
            }
        }
        return result;
    }

    public static float range(float value, float v1, float v2) {
        // Clamps value to [v1, v2], e.g. 5 with bounds 0 and 3 gives 3; if v1 > v2 the result is
        // always v2.
        return Math.min(Math.max(value, v1), v2);
    }

    public static int reverseBytesInt(int val) {
        // Swaps the byte order, e.g. 0x11223344 becomes 0x44332211; the unsigned shift stops the
        // top byte from extending the sign.
        return(val & 0xff000000) >>> 24 | (val & 0x00ff0000) >>>  8 |
                (val & 0x0000ff00) <<  8 | (val & 0x000000ff) << 24;
    }

    public static Object construct(String name) {
        // A null argsType makes the lookup use the no-argument constructor.
        return construct(name, null);
    }

    public static Object construct(String name, Class<?>[] argsType, Object... args) {
        Object result = null;
        try {
            final Class<?> clazz = Class.forName(name);
            // Looks up the constructor declared with argsType. Failures are printed and give null.
            final Constructor<?> constructor = clazz.getDeclaredConstructor(argsType);
            constructor.setAccessible(true);
            result = constructor.newInstance(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> T create(Class<T> type, Class<?>[] argsType, Object... args) {
        T result = null;
        try {
            // setAccessible allows private constructors. Any failure, including one thrown by the
            // constructor itself, comes out as a RuntimeException that wraps the root cause.
            final Constructor<T> constructor = type.getDeclaredConstructor(argsType);
            constructor.setAccessible(true);
            result = constructor.newInstance(args);
        } catch (Throwable e) {
            rethrowUnchecked(e);
        }
        return result;
    }

    public static <T> T create(Class<T> type, Object... args) {
        Class[] argsTypeList = null;
        // Argument types come from the runtime classes, with boxed values mapped to primitives so
        // an Integer matches an int parameter. Types must match the declared parameters exactly,
        // so a String does not match an Object parameter and an Integer no longer matches an
        // Integer parameter. A null argument throws NullPointerException from getClass.
        if (args != null && args.length > 0) {
            argsTypeList = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                Object a = args[i];
                Class<?> argType = a.getClass();
                if (argType.equals(Boolean.class)) {
                    argType = boolean.class;
                } else if (argType.equals(Integer.class)) {
                    argType = int.class;
                } else if (argType.equals(Float.class)) {
                    argType = float.class;
                } else if (argType.equals(Double.class)) {
                    argType = double.class;
                } else if (argType.equals(Short.class)) {
                    argType = short.class;
                } else if (argType.equals(Long.class)) {
                    argType = long.class;
                } else if (argType.equals(Byte.class)) {
                    argType = byte.class;
                } else if (argType.equals(Character.class)) {
                    argType = char.class;
                }
                argsTypeList[i] = argType;
            }
        }
        // With no arguments argsTypeList stays null, which selects the no-argument constructor.
        return create(type, argsTypeList, args);
    }

    public static Class<?> rawType(Class<?> typeWrapper) {
        // Maps the eight wrapper classes to their primitives, e.g. Integer.class gives int.class;
        // any other class is returned as it is.
        Class<?> argType = typeWrapper;
        if (argType.equals(Boolean.class)) {
            argType = boolean.class;
        } else if (argType.equals(Integer.class)) {
            argType = int.class;
        } else if (argType.equals(Float.class)) {
            argType = float.class;
        } else if (argType.equals(Double.class)) {
            argType = double.class;
        } else if (argType.equals(Short.class)) {
            argType = short.class;
        } else if (argType.equals(Long.class)) {
            argType = long.class;
        } else if (argType.equals(Byte.class)) {
            argType = byte.class;
        } else if (argType.equals(Character.class)) {
            argType = char.class;
        }
        return argType;
    }

    public static Class<?>[] resolveArgsTypes(Object... args) {
        // Same mapping as create, applied to each argument's runtime class; it returns null for no
        // arguments and throws on a null argument.
        Class[] argsTypeList = null;
        if (args != null && args.length > 0) {
            argsTypeList = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                Object a = args[i];
                Class<?> argType = a.getClass();
                if (argType.equals(Boolean.class)) {
                    argType = boolean.class;
                } else if (argType.equals(Integer.class)) {
                    argType = int.class;
                } else if (argType.equals(Float.class)) {
                    argType = float.class;
                } else if (argType.equals(Double.class)) {
                    argType = double.class;
                } else if (argType.equals(Short.class)) {
                    argType = short.class;
                } else if (argType.equals(Long.class)) {
                    argType = long.class;
                } else if (argType.equals(Byte.class)) {
                    argType = byte.class;
                } else if (argType.equals(Character.class)) {
                    argType = char.class;
                }
                argsTypeList[i] = argType;
            }
        }
        return argsTypeList;
    }

    public static Object invokeStatic(String type, String methodName, Class<?>[] argsType, Object... args) {
        Object result = null;
        try {
            // Class-loading failures, like invocation failures, come out as RuntimeExceptions that
            // wrap the root cause.
            final Class<?> clazz = Class.forName(type);
            result = invokeStatic(clazz, methodName, argsType, args);
        } catch (Throwable e) {
            rethrowUnchecked(e);
        }
        return result;
    }

    public static Object invokeStatic(Class<?> clazz, String methodName, Class<?>[] argsType, Object... args) {
        Object result = null;
        try {
            // A null receiver is what makes this a static call.
            return invoke(null, clazz, methodName, argsType, args);
        } catch (Throwable e) {
            rethrowUnchecked(e);
        }
        return result;
    }

    public static Object invoke(Object receiver, Class<?> clazz, String methodName, Class<?>[] argsType, Object... args) {
        Object result = null;
        try {
            // getDeclaredMethod only finds methods declared on clazz itself, not inherited ones;
            // setAccessible allows private methods.
            final Method method = clazz.getDeclaredMethod(methodName, argsType);
            method.setAccessible(true);
            result = method.invoke(receiver, args);
        } catch (Throwable e) {
            rethrowUnchecked(e);
        }
        return result;
    }

    public static String androidId() {
        return Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String osVersion() {
        return Build.VERSION.RELEASE;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String serial() {
        String serial = "";
        // Returns an empty string below Gingerbread.
        if (SdkInfo.sdkInt >= Build.VERSION_CODES.GINGERBREAD) {
            serial = Build.SERIAL;
        }
        return serial;
    }

    public static String device() {
        return Build.MODEL;
    }

    public static SharedPreferences sharedPreferences(String name, int mode) {
        // The mode argument is not used; MODE_PRIVATE is always passed.
        return applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PackageManager packageManager() {
        return applicationContext.getPackageManager();
    }

    public static ApplicationInfo appInfo() {
        return applicationContext.getApplicationInfo();
    }

    public static Configuration config() {
        return resources().getConfiguration();
    }

    public static boolean sdk(int level) {
        // True when the running platform's API level is at least level.
        return SdkInfo.sdkInt >= level;
    }

    public static <T extends Throwable> void sneakyRethrow(Throwable e) throws T {
        // The cast to T is erased, so any Throwable, checked ones included, is thrown without the
        // caller having to declare it.
        throw (T) e;
    }

    public static <T extends Throwable> void sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }

    public static Object systemService(String name) {
        Object result = null;
        // A null or empty name returns null without asking the context.
        if (!TextUtils.isEmpty(name)) {
            result = applicationContext.getSystemService(name);
        }
        return result;
    }

    public static ContentResolver contentResolver() {
        return appContext().getContentResolver();
    }

    public static void init(Context context) {
        // Stores the application context rather than the given one, so an Activity passed in is
        // not kept.
        applicationContext = context.getApplicationContext();
    }

    /**
     * Shared by most static helpers; until init runs they throw NullPointerException.
     */
    public static Context applicationContext;

    public static boolean requiresRequestBody(String method) {
        // Comparison is case-sensitive, and a null method throws NullPointerException.
        return method.equals("POST")
                || method.equals("PUT")
                || method.equals("PATCH")
                || method.equals("PROPPATCH")
                || method.equals("REPORT");
    }

    public static boolean permitsRequestBody(String method) {
        // Every method that requires a body also permits one; these five permit a body but don't
        // require it.
        return requiresRequestBody(method)
                || method.equals("OPTIONS")
                || method.equals("DELETE")
                || method.equals("PROPFIND")
                || method.equals("MKCOL")
                || method.equals("LOCK");
    }

    public static int getDefaultPort(String scheme) {
        // Only "http" and "https" have known ports; any other scheme returns -1.
        if (StringUtils.isEqual(scheme, "http")) {
            return 80;
        }
        if (StringUtils.isEqual(scheme, "https")) {
            return 443;
        }
        return -1;
    }

    public static boolean isHttpOrHttps(String scheme) {
        return StringUtils.isEqual(scheme, "http")
                || StringUtils.isEqual(scheme, "https");
    }

    public static void trustAllCertificate(HttpsURLConnection con) {
        SSLContext sslcontext;
        try {
            // Null key managers, trust managers and random source make SSLContext use the platform
            // defaults. A missing algorithm maps to SdkException -113 and a key management failure
            // to -134.
            sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            throw new SdkException(-113, e);
        } catch (KeyManagementException e) {
            throw new SdkException(-134, e);
        }
        con.setSSLSocketFactory(sslcontext.getSocketFactory());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if (view != null) {
            // From Jelly Bean on, setBackground is used; older versions use setBackgroundDrawable.
            // A null view does nothing.
            if (sdk(Build.VERSION_CODES.JELLY_BEAN)) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }
    }
}
