/*
 * Exercises GooglePlayBillingProvider as the game would, decoding each JSON reply. Calls get the
 * shared listener, which appends to a synchronized list because purchase replies come back through
 * another thread and the main looper. Most helpers read the newest reply right after the call, so
 * those calls must answer before returning; purchase polls instead. Each test builds on the ones
 * before it: t1 creates the client, t2 connects, and later tests buy, list and consume while
 * purchases made earlier are still owned.
 */
package com.zalvovan.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.b_2;
import com.zalvovan.googleplay.internal.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The provider is one instance per process and keeps its state across these tests, so they run
 * in name order, as one session of the game: create, connect, then the requests.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GooglePlayBillingProviderTest {
    /**
     * Broken requests are made from this string with replace, so each field value must appear in
     * it only once.
     */
    private static final String GEMS = "{\"skuType\":\"inapp\",\"sku\":\"gem_pack_100\",\"playerId\":\"player-1\",\"profileId\":\"profile-1\"}";
    /**
     * The offerToken is the one t3 expects getSkuList to list for vip_monthly's offer.
     */
    private static final String VIP = "{\"skuType\":\"subs\",\"sku\":\"vip_monthly\",\"playerId\":\"player-1\",\"profileId\":\"profile-1\","
            + "\"offerToken\":\"vip_monthly_free_trial_token\"}";

    private final List<String> replies = Collections.synchronizedList(new ArrayList<>());
    private final ResponseListener listener = replies::add;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reset before every test, because t6 redirects the purchase listener and the provider's
        // state carries over between tests.
        GooglePlayBillingProvider.setPurchaseListener(listener);
    }

    private JSONObject last(List<String> from) throws JSONException {
        // Throws if no reply has arrived yet.
        return new JSONObject(from.get(from.size() - 1));
    }

    private static void assertResponse(String message, JSONObject reply) throws JSONException {
        assertEquals(reply.toString(), message, reply.getString("message"));
    }

    private static JSONArray data(JSONObject reply, String key) throws JSONException {
        return reply.getJSONObject("responseData").getJSONArray(key);
    }

    /** Purchases, waiting through the executor's thread and the main looper for the reply. */
    private JSONObject purchase(String json) throws Exception {
        // The test waits for the count to grow past the count taken before the call, so an older
        // reply cannot be mistaken for this one; it fails after ten seconds.
        int before = replies.size();
        GooglePlayBillingProvider.purchase(activity, json);
        long deadline = System.currentTimeMillis() + 10_000;
        while (replies.size() == before) {
            assertTrue("no purchase reply", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        JSONObject reply = last(replies);
        // Every purchase reply must carry responseData with a purchases key, including
        // NOT_INITIALIZED_ERROR and parameter errors.
        assertTrue(reply.getJSONObject("responseData").has("purchases"));
        return reply;
    }

    private JSONObject paidPurchase(String json) throws Exception {
        // The test expects SUCCESS only with setPaid(true), while t6 expects USER_CANCELED without
        // it; finally clears the flag even when an assertion throws, so later purchases start from
        // the default.
        b_2.setPaid(true);
        try {
            JSONObject reply = purchase(json);
            assertResponse("SUCCESS", reply);
            return data(reply, "purchases").getJSONObject(0);
        } finally {
            b_2.setPaid(false);
        }
    }

    private JSONObject getSkuList(String json) throws JSONException {
        GooglePlayBillingProvider.getSkuList(json, listener);
        JSONObject reply = last(replies);
        // Error replies must also include skuDetails under responseData, as t1 and t3 expect.
        assertTrue(reply.getJSONObject("responseData").has("skuDetails"));
        return reply;
    }

    private JSONObject getRemainTransactions(String skuType) throws JSONException {
        GooglePlayBillingProvider.getRemainTransactions("{\"skuType\":\"" + skuType + "\"}", listener);
        return last(replies);
    }

    private JSONObject consume(String skuType, String purchaseToken) throws JSONException {
        GooglePlayBillingProvider.consume("{\"skuType\":\"" + skuType + "\",\"purchaseToken\":\"" + purchaseToken + "\"}", listener);
        JSONObject reply = last(replies);
        // consume must echo purchaseToken in responseData even for MARKET_ERROR and parameter
        // errors.
        assertTrue(reply.getJSONObject("responseData").has("purchaseToken"));
        return reply;
    }

    private void setUseLog(String value) {
        // commit writes synchronously, so the next createBillingClient already sees the new value.
        activity.getSharedPreferences("cpp_native_shared", Context.MODE_PRIVATE).edit().putString("UseLog", value).commit();
    }

    @Test
    public void t1_createBillingClient() throws Exception {
        // With a null activity no client is made: the connect fails with NOT_CREATED_ERROR, code
        // 5, and the requests get NOT_INITIALIZED_ERROR.
        GooglePlayBillingProvider.createBillingClient(null, listener);
        GooglePlayBillingProvider.startConnection(listener);
        assertResponse("NOT_CREATED_ERROR", last(replies));
        assertEquals(5, last(replies).getInt("code"));
        assertFalse(GooglePlayBillingProvider.isBillingClientReady());
        assertResponse("NOT_INITIALIZED_ERROR", getSkuList("{\"skuType\":\"inapp\",\"skuList\":[\"gem_pack_100\"]}"));
        assertResponse("NOT_INITIALIZED_ERROR", purchase(VIP));

        List<String> first = new ArrayList<>();
        setUseLog("TRUE");
        GooglePlayBillingProvider.createBillingClient(activity, first::add);
        assertTrue(Log.useLog);

        // Creating again re-reads the preference, so useLog follows each call.
        setUseLog("false");
        GooglePlayBillingProvider.createBillingClient(activity, listener);
        assertFalse(Log.useLog);

        // The first listener stays the purchase listener.
        GooglePlayBillingProvider.purchase(activity, "{\"skuType\":\"\",\"sku\":\"gem_pack_100\",\"playerId\":\"p\",\"profileId\":\"p\"}");
        // An empty skuType is rejected before the call returns, so no polling is needed, and the
        // reply goes to first rather than replies.
        assertResponse("REQUEST_PARAMETER_ERROR", last(first));
        assertEquals("skuType is empty.", last(first).getString("detailMessage"));
    }

    @Test
    public void t2_startConnectionSyncsCountry() throws Exception {
        List<String> countries = new ArrayList<>();
        GooglePlayBillingProvider.setBillingConfigChangeListener(countries::add);
        // Before any connection the country is the empty string, not null.
        assertEquals("", GooglePlayBillingProvider.getBillingConfigCountry());
        assertFalse(GooglePlayBillingProvider.isBillingClientReady());

        // The first connect succeeds with code 0 and no responseData; a second connect is refused
        // while the client is connected.
        GooglePlayBillingProvider.startConnection(listener);
        assertResponse("SUCCESS", last(replies));
        assertEquals(0, last(replies).getInt("code"));
        assertFalse(last(replies).has("responseData"));
        assertTrue(GooglePlayBillingProvider.isBillingClientReady());

        GooglePlayBillingProvider.startConnection(listener);
        assertResponse("ALREADY_INITIALIZED_ERROR", last(replies));

        // The country is delivered through the main looper. The listener must have fired exactly
        // once, with the default locale's country, although startConnection ran twice.
        shadowOf(Looper.getMainLooper()).idle();
        String country = Locale.getDefault().getCountry();
        // If the default locale had no country, the checks below would prove nothing.
        assertNotEquals("", country);
        assertEquals(Collections.singletonList(country), countries);
        assertEquals(country, GooglePlayBillingProvider.getBillingConfigCountry());
    }

    @Test
    public void t3_getSkuList() throws Exception {
        // no_such_sku is dropped silently: the reply still succeeds, with one entry.
        JSONObject gems = getSkuList("{\"skuType\":\"inapp\",\"skuList\":[\"gem_pack_100\",\"no_such_sku\"]}");
        assertResponse("SUCCESS", gems);
        JSONArray details = data(gems, "skuDetails");
        assertEquals(1, details.length());
        JSONObject gem = details.getJSONObject(0);
        assertEquals("gem_pack_100", gem.getString("sku"));
        assertEquals("inapp", gem.getString("type"));
        assertEquals("$0.99", gem.getString("price"));
        // Micros are the price times one million: $0.99 gives 990000.
        assertEquals(990000, gem.getLong("priceAmountMicros"));
        assertEquals("USD", gem.getString("priceCurrencyCode"));
        assertFalse(gem.has("subscriptionOfferDetails"));

        JSONObject vip = data(getSkuList("{\"skuType\":\"subs\",\"skuList\":[\"vip_monthly\"]}"), "skuDetails").getJSONObject(0);
        // A subscription's prices appear only in its pricing phases, not at the top level.
        assertFalse(vip.has("price"));
        JSONObject offer = vip.getJSONArray("subscriptionOfferDetails").getJSONObject(0);
        assertEquals("monthly", offer.getString("basePlanId"));
        assertEquals("vip_monthly_free_trial_token", offer.getString("offerToken"));
        assertEquals("trial", offer.getJSONArray("offerTags").getString(0));
        JSONArray phases = offer.getJSONArray("pricingPhases");
        assertEquals(2, phases.length());
        // Phase 0 is one cycle at 0 micros. Phase 1 recurs without a cycle count, so
        // billingCycleCount is left out instead of being set to 0.
        assertEquals(1, phases.getJSONObject(0).getInt("billingCycleCount"));
        assertEquals(0, phases.getJSONObject(0).getLong("priceAmountMicros"));
        JSONObject monthly = phases.getJSONObject(1);
        assertFalse(monthly.has("billingCycleCount"));
        assertEquals("$4.99", monthly.getString("price"));
        assertEquals("P1M", monthly.getString("billingPeriod"));
        assertEquals(1, monthly.getInt("recurrenceMode"));

        // A missing skuList is a parse error, while an empty skuList is a parameter error with its
        // own message.
        assertResponse("REQUEST_PARSING_ERROR", getSkuList("{\"skuType\":\"inapp\"}"));
        JSONObject noType = getSkuList("{\"skuType\":\"\",\"skuList\":[\"gem_pack_100\"]}");
        assertResponse("REQUEST_PARAMETER_ERROR", noType);
        assertEquals("skuType is empty.", noType.getString("detailMessage"));
        JSONObject noSkus = getSkuList("{\"skuType\":\"inapp\",\"skuList\":[]}");
        assertResponse("REQUEST_PARAMETER_ERROR", noSkus);
        assertEquals("skuList is empty.", noSkus.getString("detailMessage"));
    }

    @Test
    public void t4_showInAppMessage() throws Exception {
        GooglePlayBillingProvider.showInAppMessage(activity, listener);
        JSONObject reply = last(replies);
        assertResponse("SUCCESS", reply);
        assertEquals(0, reply.getJSONObject("responseData").getInt("inAppMessageResponseCode"));
        assertFalse(reply.getJSONObject("responseData").has("inAppMessagePurchaseToken"));

        // Unlike getSkuList and consume, this parameter error carries no responseData at all.
        GooglePlayBillingProvider.showInAppMessage(null, listener);
        assertResponse("REQUEST_PARAMETER_ERROR", last(replies));
        assertFalse(last(replies).has("responseData"));
    }

    @Test
    public void t5_getRemainTransactions() throws Exception {
        // t5 runs before any paid purchase in this session, so the inapp list starts empty.
        JSONObject none = getRemainTransactions("inapp");
        assertResponse("SUCCESS", none);
        assertEquals(0, data(none, "purchases").length());

        String token = paidPurchase(GEMS).getString("purchaseToken");

        JSONObject reply = getRemainTransactions("inapp");
        assertResponse("SUCCESS", reply);
        JSONArray purchases = data(reply, "purchases");
        assertEquals(1, purchases.length());
        JSONObject owned = purchases.getJSONObject(0);
        assertEquals("gem_pack_100", owned.getJSONArray("skus").getString(0));
        assertEquals(1, owned.getInt("quantity"));
        assertTrue(owned.getString("orderId").startsWith("GPA."));
        assertEquals(token, owned.getString("purchaseToken"));
        assertEquals(1, owned.getInt("purchaseState"));
        assertTrue(owned.getLong("purchaseTime") > 0);
        assertFalse(owned.getBoolean("isAutoRenewing"));
        assertFalse(owned.getBoolean("isAcknowledged"));
        // The profile ID comes back exactly as sent, but the account ID is a 64-character value
        // rather than the raw playerId.
        assertEquals("profile-1", owned.getString("obfuscatedProfileId"));
        assertEquals(64, owned.getString("obfuscatedAccountId").length());
        // originalJson is a separate JSON string, and it must carry the same token.
        assertEquals(token, new JSONObject(owned.getString("originalJson")).getString("purchaseToken"));

        // The gem purchase must not appear in the subs list.
        assertEquals(0, data(getRemainTransactions("subs"), "purchases").length());
    }

    @Test
    public void t6_purchase() throws Exception {
        // Without setPaid(true) the purchase is canceled, with code 1 and an empty purchases
        // array.
        JSONObject canceled = purchase(GEMS);
        assertResponse("USER_CANCELED", canceled);
        assertEquals(1, canceled.getInt("code"));
        assertEquals(0, data(canceled, "purchases").length());

        JSONObject bought = paidPurchase(VIP);
        assertEquals("vip_monthly", bought.getJSONArray("skus").getString(0));
        assertTrue(bought.getBoolean("isAutoRenewing"));
        // The exact account ID is pinned, so any change in how it is produced from the request
        // makes this test fail.
        assertEquals("151e56acf6e975470b5a370a1ebbc6f79c48d2a61e7a7102993633ca600cfabb", bought.getString("obfuscatedAccountId"));
        assertEquals("profile-1", bought.getString("obfuscatedProfileId"));

        JSONObject unknown = purchase(GEMS.replace("gem_pack_100", "no_such_sku"));
        assertResponse("REQUEST_PARAMETER_ERROR", unknown);
        // Only the prefix is checked, so more text may follow it.
        assertTrue(unknown.getString("detailMessage").startsWith("sku is invalid"));

        // Each row blanks one field of a valid request. A subs request without offerToken is
        // rejected, while GEMS, which has no offerToken, succeeds, so the token is required only
        // for subscriptions.
        String[][] invalid = {
                {VIP.replace(",\"offerToken\":\"vip_monthly_free_trial_token\"", ""), "offerToken is empty."},
                {GEMS.replace("gem_pack_100", ""), "sku is empty."},
                {GEMS.replace("player-1", ""), "playerId is empty."},
                {GEMS.replace("profile-1", ""), "profileId is empty."},
        };
        for (String[] request : invalid) {
            JSONObject reply = purchase(request[0]);
            assertResponse("REQUEST_PARAMETER_ERROR", reply);
            assertEquals(request[1], reply.getString("detailMessage"));
        }
        // A missing key gives REQUEST_PARSING_ERROR; a key that is present but empty gives
        // REQUEST_PARAMETER_ERROR.
        assertResponse("REQUEST_PARSING_ERROR", purchase("{\"skuType\":\"inapp\"}"));

        List<String> redirected = new ArrayList<>();
        GooglePlayBillingProvider.setPurchaseListener(redirected::add);
        int before = replies.size();
        // After setPurchaseListener the reply goes only to the new listener, and replies must not
        // grow.
        GooglePlayBillingProvider.purchase(activity, GEMS.replace("player-1", ""));
        assertResponse("REQUEST_PARAMETER_ERROR", last(redirected));
        assertEquals(before, replies.size());
    }

    @Test
    public void t7_consume() throws Exception {
        String gemToken = paidPurchase(GEMS).getString("purchaseToken");
        JSONObject consumed = consume("inapp", gemToken);
        assertResponse("SUCCESS", consumed);
        assertEquals(gemToken, consumed.getJSONObject("responseData").getString("purchaseToken"));
        // The consumed in-app purchase must no longer be among the owned ones.
        JSONArray owned = data(getRemainTransactions("inapp"), "purchases");
        for (int i = 0; i < owned.length(); i++) {
            assertNotEquals(gemToken, owned.getJSONObject(i).getString("purchaseToken"));
        }

        String vipToken = paidPurchase(VIP).getString("purchaseToken");
        assertResponse("SUCCESS", consume("subs", vipToken));
        // The consumed subscription stays listed but acknowledged, while every other sub, such as
        // the one bought in t6, must still be unacknowledged.
        JSONArray subs = data(getRemainTransactions("subs"), "purchases");
        for (int i = 0; i < subs.length(); i++) {
            JSONObject sub = subs.getJSONObject(i);
            assertEquals(sub.getString("purchaseToken").equals(vipToken), sub.getBoolean("isAcknowledged"));
        }

        // This token was already consumed above, so this second consume must fail as a market
        // error; the test pins detailCode 8.
        JSONObject notOwned = consume("inapp", gemToken);
        assertResponse("MARKET_ERROR", notOwned);
        assertEquals(8, notOwned.getInt("detailCode"));

        JSONObject noType = consume("", gemToken);
        assertResponse("REQUEST_PARAMETER_ERROR", noType);
        assertEquals("skuType is empty.", noType.getString("detailMessage"));
        JSONObject noToken = consume("inapp", "");
        assertResponse("REQUEST_PARAMETER_ERROR", noToken);
        assertEquals("purchaseToken is empty.", noToken.getString("detailMessage"));
    }
}
