package com.ucweb.union.ads.mediation.config.store;

/**
 * The union_data config per placement (slot URL, client IP, anchor, expiry, fetch time).
 * Kept in its own preferences file "union_data_config", since it uses the same keys as ConfigStore.
 */
public final class UnionDataStore extends ConfigStore {
    private UnionDataStore() {
        // A separate file keeps its keys from overwriting ConfigStore's.
        super("union_data_config");
    }
}
