// Stand-in for Play Billing's purchase (not the real library): read from its JSON, which the
// stand-in billing client writes when a billing flow completes.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONObject;

public class Purchase {
    final JSONObject json;

    Purchase(JSONObject json) {
        this.json = json;
    }

    /** The product ids. */
    public List<String> d() {
        return i_2.strings(json.optJSONArray("productIds"));
    }

    public int h() {
        return json.optInt("quantity");
    }

    /** The order id. */
    public String b() {
        return json.optString("orderId");
    }

    /** The purchase token. */
    public String g() {
        return json.optString("purchaseToken");
    }

    /** The purchase state: 1 purchased. */
    public int e() {
        return json.optInt("purchaseState");
    }

    public long f() {
        return json.optLong("purchaseTime");
    }

    /** Whether it renews: true for a subscription. */
    public boolean k() {
        return json.optBoolean("autoRenewing");
    }

    /** Whether it is acknowledged. */
    public boolean j() {
        return json.optBoolean("acknowledged");
    }

    /** The account identifiers the billing flow was given. */
    public a_2 a() {
        return new a_2(json.optString("obfuscatedAccountId", null), json.optString("obfuscatedProfileId", null));
    }

    /** The original JSON. */
    public String c() {
        return json.toString();
    }

    public static class a_2 {
        private final String obfuscatedAccountId;
        private final String obfuscatedProfileId;

        a_2(String obfuscatedAccountId, String obfuscatedProfileId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            this.obfuscatedProfileId = obfuscatedProfileId;
        }

        public String a() {
            return obfuscatedAccountId;
        }

        public String b() {
            return obfuscatedProfileId;
        }
    }
}
