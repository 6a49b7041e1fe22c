/*
 * Holds one purchase's values in public fields and encodes them as a JSONObject keyed by the field
 * names. Values come either from the eleven-argument constructor or from a Purchase, whose
 * accessors feed that constructor in positional order.
 */
package com.zalvovan.googleplay;

import com.android.billingclient.api.Purchase;
import com.zalvovan.googleplay.internal.JsonSerializable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingPurchase implements JsonSerializable {

    public List<String> skus;
    public int quantity;
    public String orderId;
    public String purchaseToken;
    public int purchaseState;
    public long purchaseTime;
    public boolean isAutoRenewing;
    public boolean isAcknowledged;
    public String obfuscatedAccountId;
    public String obfuscatedProfileId;
    public String originalJson;

    public GooglePlayBillingPurchase(List<String> skus, int quantity, String orderId, String purchaseToken, int purchaseState, long purchaseTime, boolean isAutoRenewing, boolean isAcknowledged, String obfuscatedAccountId, String obfuscatedProfileId, String originalJson)
    {
        this.quantity = quantity;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.isAutoRenewing = isAutoRenewing;
        this.isAcknowledged = isAcknowledged;
        // The caller's list is stored as is, so later changes to it show up in encodeToJson.
        this.skus = skus;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
        this.originalJson = originalJson;
    }
    public GooglePlayBillingPurchase(Purchase purchase) {
        // Argument order must match the first constructor's parameter list; purchase.a() is called
        // twice, its a() and b() results filling the ninth and tenth parameters.
        this(purchase.d(), purchase.h(), purchase.b(), purchase.g(), purchase.e(), purchase.f(), purchase.k(), purchase.j(), purchase.a().a(), purchase.a().b(), purchase.c());
    }

    @NotNull
    @Override
    public JSONObject encodeToJson() {
        JSONObject result = new JSONObject();
        JSONArray skusAry = new JSONArray();
        try {
            // A null list is written as an empty array rather than omitted.
            if (this.skus != null) {
                for (String elem : this.skus) {
                    skusAry.put(elem);
                }
            }
            result.put("skus", skusAry);
            result.put("quantity", this.quantity);
            result.put("orderId", this.orderId);
            result.put("purchaseToken", this.purchaseToken);
            result.put("purchaseState", this.purchaseState);
            result.put("purchaseTime", this.purchaseTime);
            result.put("isAutoRenewing", this.isAutoRenewing);
            result.put("isAcknowledged", this.isAcknowledged);
            // Android's JSONObject.put removes the key for a null value, so null strings are left
            // out of the result.
            result.put("obfuscatedAccountId", this.obfuscatedAccountId);
            result.put("obfuscatedProfileId", this.obfuscatedProfileId);
            result.put("originalJson", this.originalJson);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
