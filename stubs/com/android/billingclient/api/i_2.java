// Stand-in for Play Billing's product details (not the real library): one entry of products.json.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class i_2 {
    private final JSONObject json;

    i_2(JSONObject json) {
        this.json = json;
    }

    /** The product id. */
    public String c() {
        return json.optString("productId");
    }

    /** The product type, "inapp" or "subs". */
    public String d() {
        return json.optString("type");
    }

    public String f() {
        return json.optString("title");
    }

    public String a() {
        return json.optString("description");
    }

    static List<String> strings(JSONArray array) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.optString(i));
        }
        return result;
    }

    /** The one-time offer, or null for a subscription. */
    public b_2 b() {
        JSONObject offer = json.optJSONObject("oneTimePurchaseOfferDetails");
        return offer == null ? null : new b_2(offer);
    }

    /** The subscription offers, or null for a one-time product. */
    public List<e_2> e() {
        JSONArray offers = json.optJSONArray("subscriptionOfferDetails");
        if (offers == null) {
            return null;
        }
        List<e_2> result = new ArrayList<>();
        for (int i = 0; i < offers.length(); i++) {
            result.add(new e_2(offers.optJSONObject(i)));
        }
        return result;
    }

    public static class b_2 {
        private final JSONObject json;

        b_2(JSONObject json) {
            this.json = json;
        }

        /** The formatted price. */
        public String a() {
            return json.optString("formattedPrice");
        }

        public long b() {
            return json.optLong("priceAmountMicros");
        }

        public String c() {
            return json.optString("priceCurrencyCode");
        }
    }

    /** One pricing phase of a subscription offer. */
    public static class c_2 {
        private final JSONObject json;

        c_2(JSONObject json) {
            this.json = json;
        }

        public int a() {
            return json.optInt("billingCycleCount");
        }

        public String b() {
            return json.optString("billingPeriod");
        }

        /** The formatted price. */
        public String c() {
            return json.optString("formattedPrice");
        }

        public long d() {
            return json.optLong("priceAmountMicros");
        }

        public String e() {
            return json.optString("priceCurrencyCode");
        }

        public int f() {
            return json.optInt("recurrenceMode");
        }
    }

    /** The pricing phases of a subscription offer, in order. */
    public static class d_2 {
        private final JSONArray phases;

        d_2(JSONArray phases) {
            this.phases = phases;
        }

        public List<c_2> a() {
            List<c_2> result = new ArrayList<>();
            for (int i = 0; i < phases.length(); i++) {
                result.add(new c_2(phases.optJSONObject(i)));
            }
            return result;
        }
    }

    /** One subscription offer. */
    public static class e_2 {
        private final JSONObject json;

        e_2(JSONObject json) {
            this.json = json;
        }

        public String a() {
            return json.optString("basePlanId");
        }

        public String b() {
            return json.optString("offerId");
        }

        public List<String> c() {
            return strings(json.optJSONArray("offerTags"));
        }

        public String d() {
            return json.optString("offerToken");
        }

        public d_2 e() {
            return new d_2(json.optJSONArray("pricingPhases"));
        }
    }
}
