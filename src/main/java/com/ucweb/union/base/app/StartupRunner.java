/*
 * Collects startup tasks; start first initializes BannerAdListener with the context, then runs the
 * tasks in the order they were added, then marks the runner started.
 */
package com.ucweb.union.base.app;

import android.content.Context;

import com.ucweb.union.ads.BannerAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the startup tasks once, in the order they were added.
 */
public class StartupRunner {
    public static StartupRunner instance;

    private final List<StartupTask> tasks = new ArrayList<>();
    private boolean started;

    public boolean isStarted() {
        return started;
    }

    public StartupRunner add(StartupTask task) {
        tasks.add(task);
        return this;
    }

    public StartupRunner start(Context context) {
        // Init runs first, so the tasks can rely on the application context.
        BannerAdListener.init(context);
        for (StartupTask task : tasks) {
            task.run(context);
        }
        // Set only after every task has returned, so a task that throws leaves it false.
        started = true;
        return this;
    }
}
