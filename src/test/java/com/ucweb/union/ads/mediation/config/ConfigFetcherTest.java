/*
 * Tests ConfigFetcher against the test ad server and against hand-built responses: what its
 * request body carries, which keys a response leaves in the mediation and union-data stores, and
 * when needsRefresh says a fetch is due. The fetch helper sends the request through HttpClient and
 * hands the reply to handleResponse, as the SDK does, then returns its verdict.
 */
package com.ucweb.union.ads.mediation.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ucweb.union.TestSupport;
import com.ucweb.union.ads.mediation.config.store.ConfigStore;
import com.ucweb.union.ads.mediation.config.store.UnionDataStore;
import com.ucweb.union.base.config.ClassConfig;
import com.ucweb.union.net.HttpCallback;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.HttpRequest;
import com.ucweb.union.net.HttpResponse;
import com.ucweb.union.net.SdkException;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigFetcherTest {
    private final ConfigStore mediation = ClassConfig.get(ConfigStore.class);
    private final UnionDataStore union = ClassConfig.get(UnionDataStore.class);

    /** Sends the fetcher's request as the SDK does and returns what handleResponse said. */
    private static boolean fetch(final ConfigFetcher fetcher) throws Exception {
        // Null means no answer yet; the callback may run on another thread, so the value is held
        // in an atomic reference.
        final AtomicReference<Boolean> saved = new AtomicReference<>();
        new HttpClient().newCall(fetcher.buildRequest()).enqueue(new HttpCallback() {
            @Override
            public void onResponse(final HttpResponse response) {
                saved.set(fetcher.handleResponse(response));
            }

            @Override
            public void onFailure(final HttpRequest request, final SdkException e) {
                // A failed request leaves saved null, so the await below fails with timed out.
                fetcher.onRequestError(request, e);
            }
        });
        TestSupport.await(() -> saved.get() != null);
        return saved.get();
    }

    @Test
    public void fetchStoresBothSectionsAndSendsPendingTypesOnce() throws Exception {
        TestSupport.startSdk();
        final AdServer server = TestSupport.startServer();
        try {
            final ConfigFetcher fetcher = new ConfigFetcher("banner_image");
            assertTrue(fetcher.needsRefresh());
            // Asked twice on purpose: the request must still list each config type only once.
            assertTrue(fetcher.needsRefresh());
            assertTrue(fetch(fetcher));

            final JSONObject sent = new JSONObject(server.received("/fetch_config").get(0).body);
            assertEquals("banner_image", sent.getString("placement_id"));
            // Each pending type is sent with anchor 0 because nothing is stored for this placement
            // yet.
            assertEquals("[{\"type\":\"mediation\",\"anchor\":\"0\"},{\"type\":\"union_data\",\"anchor\":\"0\"}]",
                    sent.getJSONArray("configs").toString());
            // The check value must be exactly eight lowercase hex digits.
            assertTrue(sent.getString("chk").matches("[0-9a-f]{8}"));

            // The mediation section is stored as a JSON array under the bare placement id, whose
            // first entry carries the placement id.
            assertEquals("banner_image", new JSONArray(mediation.getString("banner_image", "[]"))
                    .getJSONObject(0).getString("placement_id"));
            assertEquals("1", mediation.getString("anchor_banner_image", null));
            // The eetm_ key holds 3600000 ms, one hour.
            assertEquals(3600000L, mediation.getLong("eetm_banner_image"));
            // Union data is kept in its own store under slot_, ip_ and anchor_ keys.
            assertEquals(server.url("/slot"), union.getString("slot_banner_image", null));
            assertEquals("127.0.0.1", union.getString("ip_banner_image", null));
            assertEquals("1", union.getString("anchor_banner_image", null));
            // Once both sections are stored, no refresh is due.
            assertFalse(fetcher.needsRefresh());
        } finally {
            server.stop();
        }
    }

    @Test
    public void errorCodeStoresNothingAndMediationNeedsAdvertisers() throws Exception {
        TestSupport.startSdk();
        final AdServer server = TestSupport.startServer();
        try {
            final ConfigFetcher fetcher = new ConfigFetcher("unknown");
            assertTrue(fetcher.needsRefresh());
            // The server's answer for an unknown placement makes handleResponse return false.
            assertFalse(fetch(fetcher));

            // An error code with data, then a mediation section without "advertisers" (union_data is kept).
            for (final String text : new String[] {
                    "{\"code\":1,\"data\":{\"mediation\":{\"advertisers\":[]},\"union_data\":{\"slot_url\":\"x\"}}}",
                    "{\"code\":0,\"data\":{\"mediation\":{\"anchor\":\"5\"},\"union_data\":{\"slot_url\":\"y\"}}}"}) {
                final byte[] body = text.getBytes(StandardCharsets.UTF_8);
                assertFalse(fetcher.handleResponse(new HttpResponse(200, "OK",
                        new HttpResponse.ResponseBody(body, StandardCharsets.UTF_8))));
            }
            // Neither body left a mediation entry or anchor for the placement.
            assertNull(mediation.getString("unknown", null));
            assertNull(mediation.getString("anchor_unknown", null));
            // The second body's slot_url is still stored from its union_data section.
            assertEquals("y", union.getString("slot_unknown", null));
            // With no mediation stored, the placement still needs a fetch.
            assertTrue(fetcher.needsRefresh());
        } finally {
            server.stop();
        }
    }
}
