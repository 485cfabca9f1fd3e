/*
 * Keeps per-placement mediation and union-data configuration fresh by checking expiry, posting a
 * JSON fetch request and storing the reply. needsRefresh compares the time since the last save
 * with the stored expiry in each of the two stores and records the stale types in pendingTypes.
 * buildRequest reads that list, so it must run after needsRefresh. handleResponse writes
 * advertisers, anchors, expiry and save time back under keys suffixed with the placement id, which
 * the next needsRefresh and buildRequest read. Both stores come from ClassConfig and are shared
 * with any other code that looks them up.
 */
package com.ucweb.union.ads.mediation.config;

import android.net.Uri;
import android.util.Pair;

import com.ucweb.union.ads.BannerAdListener;
import com.ucweb.union.ads.common.AdParams;
import com.ucweb.union.ads.common.request.ConfigEntries;
import com.ucweb.union.ads.common.response.ResponseStatus;
import com.ucweb.union.ads.mediation.config.store.ConfigStore;
import com.ucweb.union.ads.mediation.config.store.UnionDataStore;
import com.ucweb.union.base.config.ClassConfig;
import com.ucweb.union.base.parse.JsonParser;
import com.ucweb.union.base.io.DataBuffer;
import com.ucweb.union.base.util.StringUtils;
import com.ucweb.union.net.BufferRequestBody;
import com.ucweb.union.net.ContentType;
import com.ucweb.union.net.HttpRequest;
import com.ucweb.union.net.HttpResponse;
import com.ucweb.union.net.SdkException;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigFetcher implements ConfigSource {
  private final String              placementId;
  private final ConfigStore         mediationStore;
  private final UnionDataStore      unionStore;
  /**
   * Config types found stale by the latest needsRefresh call; cleared and refilled on each call
   * and read by buildRequest.
   */
  private final List<String>        pendingTypes;

  public ConfigFetcher(final String placementId) {
    this.placementId = placementId;
    this.pendingTypes = new ArrayList<>();
    this.mediationStore = ClassConfig.get(ConfigStore.class);
    this.unionStore = ClassConfig.get(UnionDataStore.class);
  }

  @Override
  public final String getPlacementId() {
    return this.placementId;
  }

  @Override
  public final boolean needsRefresh() {
    boolean invalid = false;
    // Clearing first keeps a type from staying listed after it has been refreshed and stops
    // duplicates across calls.
    this.pendingTypes.clear();
    // Math.abs also counts a saved time in the future as elapsed time. Example: with tm_ at 1000
    // and eetm_ at 12960000, mediation turns stale once now exceeds 12961000.
    if (Math.abs(System.currentTimeMillis() - this.mediationStore.getLong("tm_" + this.placementId)) > this.mediationStore
        .getLong("eetm_" + this.placementId)) {
      this.pendingTypes.add("mediation");
      invalid = true;
    }
    // Same check against the union store, so either type can be refreshed alone while the other is
    // still fresh.
    if (Math.abs(System.currentTimeMillis() - this.unionStore.getLong("tm_" + this.placementId)) > this.unionStore
        .getLong("eetm_" + this.placementId)) {
      this.pendingTypes.add("union_data");
      invalid = true;
    }
    return invalid;
  }

  @Override
  public final HttpRequest buildRequest() {
    final JSONObject request = new JSONObject();
    try {
      final AdParams.ParamsBuilder params = AdParams.builder();
      params.params.put(AdParams.ParamsBuilder.PRODUCT_TYPE, "1");
      params.params.put(AdParams.ParamsBuilder.DEV_HASH, BannerAdListener.generateUserHash());
      request.put("info", params.withPackageName().withPackageVersion().withSdkVersion()
          .withSdkVersionCode().build().toJson());

      // One entry per stale type, pairing its name with the anchor saved by the last response, or
      // "0" when none is saved; with no stale types the configs list is empty.
      final ConfigEntries configs = ConfigEntries.create();
      for (final String pendingType : this.pendingTypes) {
        switch (pendingType) {
          case "mediation": {
            final String anchor = this.mediationStore.getString("anchor_" + this.placementId, "0");
            configs.entries.add(Pair.create("mediation", anchor));
            break;
          }
          case "union_data": {
            final String anchor = this.unionStore.getString("anchor_" + this.placementId, "0");
            configs.entries.add(Pair.create("union_data", anchor));
            break;
          }
          default:
            break;
        }
      }
      request.put("configs", configs.toJson());

      request.put("placement_id", this.placementId);

      // The current time serves both as the request number and as checksum input, so chk changes
      // with every request.
      final String vno = String.valueOf(System.currentTimeMillis());
      // The digest covers vno, the placement id and a fixed suffix; only the characters from index
      // 24 on are sent.
      final String digestString = BannerAdListener.digestMd5(vno + this.placementId + "CHECKSUM_SECRET_PLACEHOLDER").substring(24);
      request.put("vno", vno);
      request.put("chk", digestString);
    } catch (final Exception ignored) {
    }

    // The endpoint can be overridden through the union.config.url system property.
    String urlString = System.getProperty("union.config.url", "https://admaster.adserver.example/usetting/v1/fetch_config");
    final Uri uri = Uri.parse(urlString);
    urlString = uri.buildUpon().build().toString();
    BannerAdListener.log("USetting", "Request[%s][%s]", this.placementId, urlString);

    final HttpRequest.Builder builder = HttpRequest.newBuilder();
    ContentType contentType = ContentType.parse("application/json");
    final String content = request.toString();
    Charset charset = StringUtils.UTF_8;
    // If the content type carries no charset, UTF-8 is used and appended to it, so the header and
    // the encoded bytes agree; if parsing gives null, UTF-8 is still used and the body has no
    // content type.
    if (contentType != null) {
      if (contentType.charset != null) {
        charset = Charset.forName(contentType.charset);
      } else {
        charset = null;
      }
      if (charset == null) {
        charset = StringUtils.UTF_8;
        contentType = ContentType.parse(contentType + "; charset=utf-8");
      }
    }
    final byte[] bytes = content.getBytes(charset);
    final int length = bytes.length;
    if (bytes == null) {
      throw new NullPointerException("content == null");
    }
    BannerAdListener.checkOffsetAndCount(bytes.length, 0L, length);
    final DataBuffer buffer = new DataBuffer();
    buffer.write(bytes, 0, length);
    // The JSON body is copied into a DataBuffer and sent by POST.
    return builder.method("POST", new BufferRequestBody(contentType, buffer)).url(urlString).build();
  }

  @Override
  public final boolean handleResponse(final HttpResponse response) {
    // Becomes true only when mediation advertisers are saved; saving union data alone leaves it
    // false.
    boolean saved = false;
    if (response != null && response.isSuccessful()) {
      try {
        final String body = response.body.string();
        // parseT splits the body into a status and a JSON payload; any status other than OK is
        // only logged.
        final Pair<ResponseStatus, JSONObject> result = BannerAdListener.parseT(body, new JsonParser());
        final ResponseStatus status = result.first;
        if (ResponseStatus.OK.equals(status)) {
          BannerAdListener.log("USetting", "Response[%s][%s]", this.placementId, body);
          final JSONObject configJson = result.second;

          final JSONObject mediationJson = configJson.optJSONObject("mediation");
          if (mediationJson != null) {
            final JSONArray advertisersJson = mediationJson.optJSONArray("advertisers");
            // Mediation settings are stored only when an advertisers array is present, so a reply
            // without one leaves the old anchor and timestamps in place and the type stays stale.
            if (advertisersJson != null) {
              this.mediationStore.saveString(this.placementId, advertisersJson.toString());
              this.mediationStore.saveString("anchor_" + this.placementId,
                  mediationJson.optString("anchor", "0"));
              // A missing expire falls back to 12960000 ms, that is 3.6 hours.
              this.mediationStore.saveLong("eetm_" + this.placementId,
                  mediationJson.optLong("expire", 12960000L));
              // The save time written here is what needsRefresh measures from.
              this.mediationStore.saveLong("tm_" + this.placementId, System.currentTimeMillis());
              saved = true;
            }
          }

          final JSONObject unionDataJson = configJson.optJSONObject("union_data");
          // Union data is stored whenever the object exists; a missing slot_url or client_ip is
          // saved as the empty string that optString returns.
          if (unionDataJson != null) {
            this.unionStore.saveString("slot_" + this.placementId,
                unionDataJson.optString("slot_url"));
            this.unionStore.saveString("ip_" + this.placementId,
                unionDataJson.optString("client_ip"));
            this.unionStore.saveString("anchor_" + this.placementId,
                unionDataJson.optString("anchor", "0"));
            this.unionStore.saveLong("eetm_" + this.placementId,
                unionDataJson.optLong("expire", 12960000L));
            this.unionStore.saveLong("tm_" + this.placementId, System.currentTimeMillis());
          }
        } else {
          BannerAdListener.log("USetting", "Response error [%s][%d][%s]", this.placementId,
              status.code, status.message);
        }
      } catch (final Exception ex) {
      }
    }
    return saved;
  }

  /**
   * Request failures change no stored state, so stale types stay stale until a later response is
   * saved.
   */
  @Override
  public final void onRequestError(final HttpRequest request, final SdkException e) {
  }
}
