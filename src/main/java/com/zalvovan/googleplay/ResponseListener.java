/*
 * A single-method interface, so callers can pass a lambda or a method reference such as list::add.
 */
package com.zalvovan.googleplay;

/**
 * Handed in by the game: receives every reply as a JSON string.
 */
public interface ResponseListener {
    void onResponse(String response);
}
