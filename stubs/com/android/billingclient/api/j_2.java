// Stand-in for Play Billing's product-details query (not the real library): the products asked for.
package com.android.billingclient.api;

import java.util.List;

public class j_2 {
    List<b_2> products;

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private final j_2 params = new j_2();

        public a_2 b(List<b_2> products) {
            params.products = products;
            return this;
        }

        public j_2 a() {
            return params;
        }
    }

    /** One product: its id and type ("inapp" or "subs"). */
    public static class b_2 {
        String productId;
        String productType;

        public static a_2 a() {
            return new a_2();
        }

        public static class a_2 {
            private final b_2 product = new b_2();

            public a_2 b(String productId) {
                product.productId = productId;
                return this;
            }

            public a_2 c(String productType) {
                product.productType = productType;
                return this;
            }

            public b_2 a() {
                return product;
            }
        }
    }
}
