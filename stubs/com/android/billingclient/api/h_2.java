// Stand-in for Play Billing's pending-purchases parameters (not the real library).
package com.android.billingclient.api;

public class h_2 {
    boolean oneTimeProducts;

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private final h_2 params = new h_2();

        /** Enables pending purchases for one-time products. */
        public a_2 b() {
            params.oneTimeProducts = true;
            return this;
        }

        public h_2 a() {
            return params;
        }
    }
}
