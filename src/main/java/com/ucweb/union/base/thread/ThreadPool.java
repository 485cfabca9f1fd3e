package com.ucweb.union.base.thread;

import com.ucweb.union.ads.BannerAdListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread; tasks run one at a time in the order given.
 */
public final class ThreadPool {
    /**
     * Shared by every HttpClient call, so one slow request delays all later ones, impressions
     * included.
     */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor(BannerAdListener.create("union-background", true));
}
