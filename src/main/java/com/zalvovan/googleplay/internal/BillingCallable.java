/*
 * A single-method interface; GooglePlayBillingExecutor calls work on its background thread.
 */
package com.zalvovan.googleplay.internal;

/**
 * A piece of billing work that completes the callback it is given, at once or later.
 */
public interface BillingCallable {
    void work(Callback<String> callback);
}
