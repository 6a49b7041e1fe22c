// Stand-in for Play Billing's billing-flow parameters (not the real library).
package com.android.billingclient.api;

import java.util.List;

public class e_2 {
    List<b_2> products;
    String obfuscatedAccountId;
    String obfuscatedProfileId;

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private final e_2 params = new e_2();

        public a_2 d(List<b_2> products) {
            params.products = products;
            return this;
        }

        public a_2 c(String obfuscatedProfileId) {
            params.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        public a_2 b(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public e_2 a() {
            return params;
        }
    }

    /** One product of the flow: its details and, for a subscription, the offer token. */
    public static class b_2 {
        i_2 productDetails;
        String offerToken;

        public static a_2 a() {
            return new a_2();
        }

        public static class a_2 {
            private final b_2 product = new b_2();

            public a_2 c(i_2 productDetails) {
                product.productDetails = productDetails;
                return this;
            }

            public a_2 b(String offerToken) {
                product.offerToken = offerToken;
                return this;
            }

            public b_2 a() {
                return product;
            }
        }
    }
}
