// Stand-in for Play Billing's pending-purchases parameters (not the real library): the stand-in
// client has no pending purchases, so nothing is kept.
package com.android.billingclient.api;

public class h_2 {
    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        /** Enables pending purchases for one-time products. */
        public a_2 b() {
            return this;
        }

        public h_2 a() {
            return new h_2();
        }
    }
}
