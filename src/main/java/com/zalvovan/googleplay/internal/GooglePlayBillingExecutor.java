/*
 * Queues each work item on one single-thread executor per instance. Items therefore run one after
 * another in the order they were submitted, off the caller's thread. The callback is passed
 * through to the work unchanged, and the work decides when to call it.
 */
package com.zalvovan.googleplay.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs billing work on its own background thread, one piece at a time.
 */
public class GooglePlayBillingExecutor {
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public void execute(final BillingCallable work, final Callback<String> callback) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                work.work(callback);
            }
        });
    }
}
