// Stand-in for Play Billing's in-app message parameters (not the real library).
package com.android.billingclient.api;

import java.util.HashSet;
import java.util.Set;

public class g_2 {
    final Set<Integer> categories = new HashSet<>();

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private final g_2 params = new g_2();

        /** Adds a message category to show (2: transactional). */
        public a_2 a(int category) {
            params.categories.add(category);
            return this;
        }

        public g_2 b() {
            return params;
        }
    }
}
