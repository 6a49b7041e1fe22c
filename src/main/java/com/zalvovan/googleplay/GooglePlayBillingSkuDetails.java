/*
 * Copies an i_2 into plain fields and encodes them as JSON whose shape depends on the type string.
 * create reads the i_2 once. When its d() value equals "subs", create builds one
 * SubscriptionOfferDetails per offer, each with its list of PricingPhase; otherwise it fills a
 * single PricingPhase with the one-time price. encodeToJson repeats the same "subs" test on the
 * stored type. It writes the offer list in the first case and three top-level price keys in the
 * second.
 */
package com.zalvovan.googleplay;

import com.android.billingclient.api.i_2;
import com.zalvovan.googleplay.data.PricingPhase;
import com.zalvovan.googleplay.data.SubscriptionOfferDetails;
import com.zalvovan.googleplay.internal.JsonSerializable;
import com.zalvovan.googleplay.internal.Log;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingSkuDetails implements JsonSerializable {

    public String sku;
    public String type;
    public String title;
    public String description;
    /**
     * Package-private, unlike the other fields; only read when type is not "subs".
     */
    PricingPhase oneTimePurchaseOfferDetail;
    /**
     * Only read when type is "subs"; encodeToJson needs it, and each item's offerTags and
     * pricingPhases, to be non-null.
     */
    public ArrayList<SubscriptionOfferDetails> subscriptionOfferDetails;

    public GooglePlayBillingSkuDetails(String sku, String type, String title, String description, PricingPhase oneTimePurchaseOfferDetail, ArrayList<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.description = description;
        this.oneTimePurchaseOfferDetail = oneTimePurchaseOfferDetail;
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    @NotNull
    @Override
    public JSONObject encodeToJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("sku", this.sku);
            result.put("type", this.type);
            result.put("title", this.title);
            result.put("description", this.description);
            // type must be non-null, since equals is called on it; any value but "subs" takes the
            // one-time branch.
            if (this.type.equals("subs")) {
                JSONArray subscriptionOfferDetailsJson = new JSONArray();
                // An empty list yields an empty subscriptionOfferDetails array, as when create
                // found no offers.
                for (SubscriptionOfferDetails item : this.subscriptionOfferDetails) {
                    JSONArray offerTagsJson = new JSONArray();
                    for (String element : item.offerTags) {
                        offerTagsJson.put(element);
                    }

                    JSONArray pricingPhasesJson = new JSONArray();
                    for (PricingPhase p : item.pricingPhases) {
                        JSONObject pricingPhaseJson = new JSONObject();
                        pricingPhaseJson.put("price", p.price);
                        pricingPhaseJson.put("priceAmountMicros", p.priceAmountMicros);
                        pricingPhaseJson.put("priceCurrencyCode", p.priceCurrencyCode);
                        pricingPhaseJson.put("recurrenceMode", p.recurrenceMode);
                        pricingPhaseJson.put("billingPeriod", p.billingPeriod);
                        // billingCycleCount is written only when positive; e.g. a count of 3
                        // appears, a count of 0 leaves the key out.
                        if (p.billingCycleCount > 0) {
                            pricingPhaseJson.put("billingCycleCount", p.billingCycleCount);
                        }
                        pricingPhasesJson.put(pricingPhaseJson);
                    }

                    JSONObject subscriptionOfferDetailsItemJson = new JSONObject();
                    subscriptionOfferDetailsItemJson.put("basePlanId", item.basePlanId);
                    subscriptionOfferDetailsItemJson.put("offerId", item.offerId);
                    subscriptionOfferDetailsItemJson.put("offerToken", item.offerToken);
                    subscriptionOfferDetailsItemJson.put("pricingPhases", pricingPhasesJson);
                    subscriptionOfferDetailsItemJson.put("offerTags", offerTagsJson);
                    subscriptionOfferDetailsJson.put(subscriptionOfferDetailsItemJson);
                }

                result.put("subscriptionOfferDetails", subscriptionOfferDetailsJson);
            } else {
                // When create found no one-time details, these are whatever a new PricingPhase
                // holds, and any null value drops its key since put removes null values.
                result.put("price", this.oneTimePurchaseOfferDetail.price);
                result.put("priceAmountMicros", this.oneTimePurchaseOfferDetail.priceAmountMicros);
                result.put("priceCurrencyCode", this.oneTimePurchaseOfferDetail.priceCurrencyCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static GooglePlayBillingSkuDetails create(i_2 skuDetail) {
        // Both holders are always built and passed on; only the one matching the type gets filled,
        // and the other stays empty or at its new-object values.
        PricingPhase oneTimePurchaseOfferDetail = new PricingPhase();
        ArrayList<SubscriptionOfferDetails> subscriptionOfferDetails = new ArrayList<>();
        // The same d() value is stored as type below, so create and encodeToJson take matching
        // branches.
        if (skuDetail.d().equals("subs")) {
            List<i_2.e_2> offerDetailsList = skuDetail.e();
            if (offerDetailsList != null) {
                for (i_2.e_2 item : offerDetailsList) {
                    SubscriptionOfferDetails generatedItem = new SubscriptionOfferDetails();
                    generatedItem.basePlanId = item.a();
                    generatedItem.offerId = item.b();
                    generatedItem.offerToken = item.d();
                    generatedItem.offerTags = item.c();
                    ArrayList<PricingPhase> pricingPhases = new ArrayList<>();
                    // Every phase from item.e().a() is copied field by field, keeping its order.
                    for (i_2.c_2 pricingPhase : item.e().a()) {
                        PricingPhase generatedPricingPhase = new PricingPhase();
                        generatedPricingPhase.price = pricingPhase.c();
                        generatedPricingPhase.priceAmountMicros = pricingPhase.d();
                        generatedPricingPhase.priceCurrencyCode = pricingPhase.e();
                        generatedPricingPhase.billingPeriod = pricingPhase.b();
                        generatedPricingPhase.recurrenceMode = pricingPhase.f();
                        generatedPricingPhase.billingCycleCount = pricingPhase.a();
                        pricingPhases.add(generatedPricingPhase);
                    }

                    generatedItem.pricingPhases = pricingPhases;
                    subscriptionOfferDetails.add(generatedItem);
                }
            } else {
                // A null offer list only logs a warning; the SKU is still returned with an empty
                // offer list.
                Log.w("GooglePlayBillingSkuDetails", "SubscriptionOfferDetails is null");
            }
        } else {
            i_2.b_2 oneTimePurchaseOfferDetailsInfo = skuDetail.b();
            if (oneTimePurchaseOfferDetailsInfo != null) {
                oneTimePurchaseOfferDetail.price = oneTimePurchaseOfferDetailsInfo.a();
                oneTimePurchaseOfferDetail.priceAmountMicros = oneTimePurchaseOfferDetailsInfo.b();
                oneTimePurchaseOfferDetail.priceCurrencyCode = oneTimePurchaseOfferDetailsInfo.c();
            } else {
                // A null one-time detail only logs; the returned object keeps the unfilled
                // PricingPhase.
                Log.w("GooglePlayBillingSkuDetails", "OneTimePurchaseOfferDetails is null");
            }
        }

        // The accessors c(), d(), f() and a() fill sku, type, title and description in that order.
        return new GooglePlayBillingSkuDetails(
                skuDetail.c(),
                skuDetail.d(),
                skuDetail.f(),
                skuDetail.a(),
                oneTimePurchaseOfferDetail,
                subscriptionOfferDetails
        );
    }
}
