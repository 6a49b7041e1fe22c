// Stand-in for Play Billing's in-app message parameters (not the real library): the stand-in
// client has no messages to show, so the categories are not kept.
package com.android.billingclient.api;

public class g_2 {
    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        /** Adds a message category to show (2: transactional). */
        public a_2 a(int category) {
            return this;
        }

        public g_2 b() {
            return new g_2();
        }
    }
}
