/*
 * Bridges JSON string requests to an Android billing client and returns every outcome as a JSON
 * envelope built by GooglePlayBillingResponse. A single instance, reached through static entry
 * points, owns the billingClient. That client must be created by createBillingClient before any
 * other call can do more than report NOT_CREATED_ERROR or NOT_INITIALIZED_ERROR. Each request
 * parses and checks its JSON, passes through runAfterStartConnection, then calls the client
 * asynchronously and encodes the reply for a ResponseListener. Purchases take two steps:
 * purchaseInternal stores a completion callback in purchaseCallback and launches the flow, and
 * onPurchasesUpdated later hands the encoded result to that callback. A successful startConnection
 * also starts watching the process lifecycle so the billing country is refreshed on each app
 * start.
 */
package com.zalvovan.googleplay;

import H0.a_2;
import H0.c_2;
import H0.d_2;
import H0.e_2;
import H0.k_2;
import H0.l_2;
import H0.m_2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j_2;
import com.zalvovan.googleplay.internal.BillingCallable;
import com.zalvovan.googleplay.internal.Callback;
import com.zalvovan.googleplay.internal.GooglePlayBillingExecutor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingProvider implements l_2 {
    private static final String TAG = "PlayBillingProvider";
    /**
     * Logged once, when the constructor runs.
     */
    private static final String VERSION = "5.0.4.1";

    /**
     * Runs the product-details query and billing-flow launch for purchases, then passes the
     * resulting JSON to a completion callback that forwards it to purchaseListener.
     */
    final GooglePlayBillingExecutor executor = new GooglePlayBillingExecutor();

    /**
     * Set by purchaseInternal just before the billing flow is launched and read by
     * onPurchasesUpdated. It is null until the first purchase gets that far, so any earlier update
     * is encoded but delivered to no one. Nothing here clears it afterwards.
     */
    Callback<String> purchaseCallback = null;
    /**
     * Receives every purchase result, including request-validation errors, because purchase()
     * takes no listener of its own. It is set by createBillingClient only when the client is first
     * built, or replaced at any time by setPurchaseListener.
     */
    ResponseListener purchaseListener = null;
    /**
     * Null until createBillingClientInternal builds it, and built at most once. Every entry point
     * checks for null before using it.
     */
    b_2 billingClient = null;
    /**
     * Ensures registerLifecycleObserver posts its observer at most once for the life of the
     * process.
     */
    private boolean isLifecycleObserverRegistered;
    /**
     * Last country code accepted by syncBillingConfigCountry. It is replaced only when a
     * successful response carries a different code.
     */
    private String billingConfigCountry = "";
    /**
     * Receives the bare new country code string, not a JSON envelope, each time the stored code
     * changes.
     */
    private ResponseListener billingConfigChangeListener = null;

    /**
     * Private so that the holder class makes the only instance.
     */
    private GooglePlayBillingProvider() {
        Log.d(TAG, "[GooglePlayBillingProvider] version: " + VERSION);
    }

    /**
     * Common exit point for most results: it builds and encodes the envelope, logs it under the
     * module name, then notifies the listener if one was given. A null listener still produces the
     * log entry, so the result is never lost silently from the logs.
     */
    final void apiCallback(ResponseListener listener, String module, GooglePlayBillingResponse.Builder responseBuilder) {
        String responseJson = responseBuilder.build().encodeToJsonString();

        com.zalvovan.googleplay.internal.Log.apiCallback(module, responseJson);

        if (listener != null) {
            listener.onResponse(responseJson);
        }
    }

    /**
     * Static facade that forwards to the single instance. Every public entry point follows the
     * same pattern.
     */
    public static void consume(final String requestJson, final ResponseListener listener) {
        getInstance().consumeInternal(requestJson, listener);
    }

    /**
     * Maps the billing result onto the envelope: when billingResult.b() is 0 the response is
     * SUCCESS, otherwise it is MARKET_ERROR carrying b() as the detail code and a() as the
     * message. The purchase token is always echoed back under "purchaseToken" so the caller can
     * match the reply to its request.
     */
    private void consumeCompleted(ResponseListener listener, String module, f_2 billingResult, Object data) {
        GooglePlayBillingResponse.Builder responseBuilder;

        if (billingResult.b() == 0) {
            responseBuilder = GooglePlayBillingResponse.Response.SUCCESS.getBuilder();
        } else {
            responseBuilder = GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                    .setDetailCode(billingResult.b())
                    .setDetailMessage(billingResult.a());
        }

        responseBuilder.setResponseData(getSingleMap("purchaseToken", data));

        apiCallback(listener, module, responseBuilder);
    }

    /**
     * Expects JSON holding both "skuType" and "purchaseToken", for example
     * {"skuType":"inapp","purchaseToken":"abc"}. Every failure path still calls the listener
     * exactly once.
     */
    private void consumeInternal(final String requestJson, final ResponseListener listener) {
        final String module = "GooglePlayBillingProvider.consume()";

        com.zalvovan.googleplay.internal.Log.apiCalled(module, requestJson);

        final String skuType;
        final String purchaseToken;

        try {
            // getString throws JSONException when a key is absent, so a missing key becomes
            // REQUEST_PARSING_ERROR, while a key that is present but empty is caught by the checks
            // below.
            skuType = new JSONObject(requestJson).getString("skuType");
            purchaseToken = new JSONObject(requestJson).getString("purchaseToken");
        } catch (JSONException e) {
            e.printStackTrace();
            // Parsing and parameter errors echo an empty token, since the request's token may not
            // be known. Only the not-initialized branch below echoes the real one.
            GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.REQUEST_PARSING_ERROR.getBuilder()
                    .setDetailMessage(e.getMessage())
                    .setResponseData(getSingleMap("purchaseToken", ""));
            apiCallback(listener, module, responseBuilder);
            return;
        }

        if (skuType.isEmpty()) {
            GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                    .setDetailMessage("skuType is empty.")
                    .setResponseData(getSingleMap("purchaseToken", ""));
            apiCallback(listener, module, responseBuilder);
            return;
        }

        if (purchaseToken.isEmpty()) {
            GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                    .setDetailMessage("purchaseToken is empty.")
                    .setResponseData(getSingleMap("purchaseToken", ""));
            apiCallback(listener, module, responseBuilder);
            return;
        }

        // The remaining work runs only once a connection is available. The callback may run at
        // once on this thread or later from the client's setup callback.
        runAfterStartConnection(new Callback<Boolean>() {
            @Override
            public void invoke(Boolean value) {
                // Given how runAfterStartConnection behaves, false arrives only when billingClient
                // is null.
                if (!value) {
                    GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("purchaseToken", purchaseToken));
                    apiCallback(listener, module, responseBuilder);
                    return;
                }

                // Subscriptions are acknowledged, other products are consumed
                if (skuType.equals("subs")) {
                    // For "subs" the token goes into acknowledge parameters. Any other skuType,
                    // such as "inapp", takes the consume branch below.
                    final a_2 acknowledgeParams = a_2
                            .b()
                            .b(purchaseToken)
                            .a();

                    billingClient.a(acknowledgeParams, new H0.b_2() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NotNull f_2 billingResult) {
                            com.zalvovan.googleplay.internal.Log.d(TAG, "[acknowledgePurchase::onAcknowledgePurchaseResponse]" +
                                    " result: " + billingResult.b() +
                                    ", " + billingResult.a());

                            // The outer purchaseToken is passed here because the acknowledge
                            // callback does not supply one.
                            consumeCompleted(listener, module, billingResult, purchaseToken);
                        }
                    });
                } else {
                    e_2 consumeParams = e_2.b()
                            .b(purchaseToken).a();

                    // The consume callback declares its own purchaseToken parameter, which hides
                    // the outer variable. consumeCompleted therefore echoes the token supplied by
                    // that callback.
                    billingClient.b(consumeParams, new H0.f_2() {
                        @Override
                        public void onConsumeResponse(@NotNull f_2 billingResult, @NotNull String purchaseToken) {
                            com.zalvovan.googleplay.internal.Log.d(TAG, "[consumeAsync::onConsumeResponse]" +
                                    " result: " + billingResult.b() +
                                    ", " + billingResult.a() +
                                    ", purchaseToken: " + purchaseToken);

                            consumeCompleted(listener, module, billingResult, purchaseToken);
                        }
                    });
                }
            }
        });
    }

    public static void createBillingClient(Activity activity, final ResponseListener listener) {
        getInstance().createBillingClientInternal(activity, listener);
    }

    /**
     * Creates the client only on the first call that has a non-null activity. Later calls update
     * only the logging switch and keep both the existing client and the first listener. The
     * listener passed here is stored for purchases and is never called by this method, not even
     * when activity is null.
     */
    private void createBillingClientInternal(Activity activity, final ResponseListener listener) {
        final String module = "GooglePlayBillingProvider.createBillingClient()";

        com.zalvovan.googleplay.internal.Log.apiCalled(module);

        if (activity != null) {
            // Logging is turned on when the "UseLog" entry in the "cpp_native_shared" preferences
            // equals "true" in any letter case. A missing entry defaults to "false", so logging is
            // off. This setting is re-read on every call.
            SharedPreferences preferences = activity.getSharedPreferences("cpp_native_shared", Context.MODE_PRIVATE);
            if (preferences != null) {
                String useLogValue = preferences.getString("UseLog", "false");
                com.zalvovan.googleplay.internal.Log.useLog = useLogValue.equalsIgnoreCase("true");
            }

            if (billingClient == null) {
                // Stored before the client is built, so the purchase listener is already in place
                // when the client starts sending updates.
                purchaseListener = listener;

                // The builder is handed this instance, whose onPurchasesUpdated override forwards
                // purchase results to purchaseCallback.
                billingClient = b_2.h(activity)
                        .b(h_2.c().b().a())
                        .c(this)
                        .a();
            }
        } else {
            com.zalvovan.googleplay.internal.Log.d(TAG, "Activity is NULL.");
        }

        com.zalvovan.googleplay.internal.Log.apiReturn(module);
    }

    /**
     * Returns the lowercase hex SHA-256 of the UTF-8 bytes, which is always 64 characters. It
     * returns null for a null or empty input, and also when the digest throws, because result
     * stays null.
     */
    final String digestSha256(String playerId) {
        if (TextUtils.isEmpty(playerId)) {
            com.zalvovan.googleplay.internal.Log.d(TAG, "plainText is Empty.");
            return null;
        }

        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(playerId.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Adding 0x100 forces a three-digit hex string so that substring(1) keeps exactly
                // two digits. For byte 0x0A, 10 + 256 = 266 gives "10a" and then "0a". For byte
                // -1, (-1 & 0xff) = 255, and 255 + 256 = 511 gives "1ff" and then "ff".
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getBillingConfigCountry() {
        return getInstance().billingConfigCountry;
    }

    /**
     * Uses the holder class, so the instance is created the first time it is needed, and JVM class
     * initialization makes that creation happen only once even across threads.
     */
    private static GooglePlayBillingProvider getInstance() {
        return GooglePlayBillingProviderHolder.instance;
    }

    public static void getRemainTransactions(String requestJson, final ResponseListener listener) {
        getInstance().getRemainTransactionsInternal(requestJson, listener);
    }

    /**
     * Lists the purchases held for one skuType. The request must contain "skuType", and a missing
     * key or an empty value is reported before any connection is attempted.
     */
    private void getRemainTransactionsInternal(final String requestJson, final ResponseListener listener) {
        final String module = "GooglePlayBillingProvider.getRemainTransactions()";

        com.zalvovan.googleplay.internal.Log.apiCalled(module, requestJson);

        final String skuType;

        try {
            skuType = new JSONObject(requestJson).getString("skuType");
        } catch (JSONException e) {
            GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.REQUEST_PARSING_ERROR.getBuilder()
                    .setDetailMessage(e.getMessage())
                    .setResponseData(getSingleMap("purchases", new JSONArray()));
            apiCallback(listener, module, responseBuilder);
            return;
        }

        if (skuType.isEmpty()) {
            GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                    .setDetailMessage("skuType is empty.")
                    .setResponseData(getSingleMap("purchases", new JSONArray()));
            apiCallback(listener, module, responseBuilder);
            return;
        }

        // The query parameters are built before the connection check because they depend only on
        // skuType.
        final m_2 params = m_2.a()
                .b(skuType).a();

        runAfterStartConnection(new Callback<Boolean>() {
            @Override
            public void invoke(Boolean value) {
                if (!value) {
                    GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("purchases", new JSONArray()));
                    apiCallback(listener, module, responseBuilder);
                    return;
                }

                billingClient.j(params, new k_2() {
                    @Override
                    public void onQueryPurchasesResponse(@NotNull f_2 billingResult, @NotNull List<Purchase> list) {
                        com.zalvovan.googleplay.internal.Log.d(TAG, "[queryPurchasesAsync::onQueryPurchasesResponse]" +
                                " result: " + billingResult.b() +
                                ", " + billingResult.a() +
                                ", size: " + list.size());

                        // Each purchase is converted even when the result code is not 0, so a
                        // MARKET_ERROR reply still carries whatever list the client returned,
                        // possibly an empty one.
                        JSONArray purchases = new JSONArray();
                        for (Purchase purchase : list) {
                            purchases.put(new GooglePlayBillingPurchase(purchase).encodeToJson());
                        }

                        GooglePlayBillingResponse.Builder responseBuilder;

                        if (billingResult.b() == 0) {
                            responseBuilder = GooglePlayBillingResponse.Response.SUCCESS.getBuilder();
                        } else {
                            responseBuilder = GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                                    .setDetailCode(billingResult.b())
                                    .setDetailMessage(billingResult.a());
                        }

                        // The "purchases" key is present on every path of this method, as an empty
                        // array on the error paths, so callers can always read it.
                        responseBuilder.setResponseData(getSingleMap("purchases", purchases));

                        apiCallback(listener, module, responseBuilder);
                    }
                });
            }
        });
    }

    /**
     * Each call returns a new single-entry map, so one response's data is never shared with
     * another.
     */
    final HashMap<String, Object> getSingleMap(String key, Object value) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(key, value);
        return data;
    }

    public static void getSkuList(String requestJson, final ResponseListener listener) {
        getInstance().getSkuListInternal(requestJson, listener);
    }

    /**
     * Expects {"skuType":..., "skuList":[...]}. Every SKU in the list is queried under the same
     * skuType.
     */
    private void getSkuListInternal(final String requestJson, final ResponseListener listener) {
        final String module = "GooglePlayBillingProvider.getSkuList()";

        com.zalvovan.googleplay.internal.Log.apiCalled(module, requestJson);

        final List<j_2.b_2> productList = new ArrayList<>();
        final String skuType;

        try {
            JSONObject jsonObject = new JSONObject(requestJson);
            // skuType is read before skuList, so if skuList is missing the error is
            // REQUEST_PARSING_ERROR even when skuType is empty.
            skuType = jsonObject.getString("skuType");
            JSONArray jsonArray = jsonObject.getJSONArray("skuList");

            for (int i = 0; i < jsonArray.length(); i++) {
                String sku = jsonArray.getString(i);

                // One product entry is created for each array element, with duplicates kept, so
                // ["a","a"] produces two entries.
                productList.add(j_2.b_2
                        .a()
                        .b(sku)
                        .c(skuType)
                        .a());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.REQUEST_PARSING_ERROR.getBuilder()
                    .setDetailMessage(e.getMessage())
                    .setResponseData(getSingleMap("skuDetails", new JSONArray()));
            apiCallback(listener, module, responseBuilder);
            return;
        }

        if (skuType.isEmpty()) {
            GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                    .setDetailMessage("skuType is empty.")
                    .setResponseData(getSingleMap("skuDetails", new JSONArray()));
            apiCallback(listener, module, responseBuilder);
            return;
        }

        // An empty "skuList" array parses without error and is rejected here instead.
        if (productList.isEmpty()) {
            GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                    .setDetailMessage("skuList is empty.")
                    .setResponseData(getSingleMap("skuDetails", new JSONArray()));
            apiCallback(listener, module, responseBuilder);
            return;
        }

        runAfterStartConnection(new Callback<Boolean>() {
            @Override
            public void invoke(Boolean value) {
                if (!value) {
                    GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("skuDetails", new JSONArray()));
                    apiCallback(listener, module, responseBuilder);
                    return;
                }

                // "fff": product details feature
                f_2 result = billingClient.e("fff");
                // A non-zero result stops the request before the query is sent and reports
                // FEATURE_NOT_SUPPORTED_ERROR with an empty list.
                if (result.b() != 0) {
                    GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.FEATURE_NOT_SUPPORTED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("skuDetails", new JSONArray()));
                    apiCallback(listener, module, responseBuilder);
                    return;
                }

                j_2 productDetailsParams = j_2.a()
                        .b(productList)
                        .a();

                billingClient.i(productDetailsParams, new H0.j_2() {
                    @Override
                    public void onProductDetailsResponse(@NotNull f_2 billingResult, @NotNull List<i_2> productDetailsList) {
                        com.zalvovan.googleplay.internal.Log.d(TAG, "[queryProductDetailsAsync::onProductDetailsResponse]" +
                                " result: " + billingResult.b() +
                                ", " + billingResult.a() +
                                ", size: " + productDetailsList.size());

                        JSONArray jsonSkuDetails = new JSONArray();
                        for (i_2 skuDetails : productDetailsList) {
                            // The returned details are converted in the order the client gives
                            // them, which may differ from skuList and may contain fewer entries.
                            jsonSkuDetails.put(GooglePlayBillingSkuDetails.create(skuDetails).encodeToJson());
                        }

                        GooglePlayBillingResponse.Builder responseBuilder;

                        if (billingResult.b() == 0) {
                            responseBuilder = GooglePlayBillingResponse.Response.SUCCESS.getBuilder();
                        } else {
                            responseBuilder = GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                                    .setDetailCode(billingResult.b())
                                    .setDetailMessage(billingResult.a());
                        }

                        responseBuilder.setResponseData(getSingleMap("skuDetails", jsonSkuDetails));

                        apiCallback(listener, module, responseBuilder);
                    }
                });
            }
        });
    }

    public static boolean isBillingClientReady() {
        return getInstance().isBillingClientReadyInternal();
    }

    /**
     * The null check comes first, so the static isBillingClientReady returns false instead of
     * throwing before createBillingClient has run. Otherwise it returns whatever billingClient.f()
     * reports.
     */
    private boolean isBillingClientReadyInternal() {
        if (billingClient == null) {
            com.zalvovan.googleplay.internal.Log.e(TAG, "billingClient is null");
            return false;
        }

        return billingClient.f();
    }

    public static void purchase(Activity activity, String requestJson) {
        getInstance().purchaseInternal(activity, requestJson);
    }

    /**
     * Every outcome goes to purchaseListener, and requests from different callers are not told
     * apart. Errors found before the flow is launched are reported at once. A launched flow
     * reports only through onPurchasesUpdated.
     */
    private void purchaseInternal(final Activity activity, String requestJson) {
        final String module = "GooglePlayBillingProvider.purchase()";

        com.zalvovan.googleplay.internal.Log.apiCalled(module, requestJson);

        final String skuType;
        final String sku;
        final String playerId;
        final String profileId;
        final String offerToken;

        try {
            JSONObject object = new JSONObject(requestJson);

            skuType = object.getString("skuType");
            sku = object.getString("sku");
            playerId = object.getString("playerId");
            profileId = object.getString("profileId");
            // optString returns an empty string when "offerToken" is absent, so the key is
            // optional in the JSON and is required only by the "subs" check below.
            offerToken = object.optString("offerToken");
        } catch (JSONException e) {
            e.printStackTrace();
            GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.REQUEST_PARSING_ERROR.getBuilder()
                    .setDetailMessage(e.getMessage())
                    .setResponseData(getSingleMap("purchases", new JSONArray()));
            apiCallback(purchaseListener, module, responseBuilder);
            return;
        }

        if (skuType.isEmpty()) {
            GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                    .setDetailMessage("skuType is empty.")
                    .setResponseData(getSingleMap("purchases", new JSONArray()));
            apiCallback(purchaseListener, module, responseBuilder);
            return;
        }

        // Checks run in this order: skuType, then for subscriptions offerToken, then sku,
        // playerId and profileId; feature support is checked once connected. The first failure
        // is the only one reported.
        if (skuType.equals("subs")) {
            if (offerToken.isEmpty()) {
                GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                        .setDetailMessage("offerToken is empty.")
                        .setResponseData(getSingleMap("purchases", new JSONArray()));
                apiCallback(purchaseListener, module, responseBuilder);
                return;
            }
        }

        if (sku.isEmpty()) {
            GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                    .setDetailMessage("sku is empty.")
                    .setResponseData(getSingleMap("purchases", new JSONArray()));
            apiCallback(purchaseListener, module, responseBuilder);
            return;
        }

        if (playerId.isEmpty()) {
            GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                    .setDetailMessage("playerId is empty.")
                    .setResponseData(getSingleMap("purchases", new JSONArray()));
            apiCallback(purchaseListener, module, responseBuilder);
            return;
        }

        if (profileId.isEmpty()) {
            GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                    .setDetailMessage("profileId is empty.")
                    .setResponseData(getSingleMap("purchases", new JSONArray()));
            apiCallback(purchaseListener, module, responseBuilder);
            return;
        }

        // Built before connecting because it depends only on the already-validated sku and
        // skuType.
        final j_2.b_2 product = j_2.b_2.a()
                .b(sku)
                .c(skuType)
                .a();

        runAfterStartConnection(new Callback<Boolean>() {
            @Override
            public void invoke(Boolean value) {
                if (!value) {
                    GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("purchases", new JSONArray()));
                    apiCallback(purchaseListener, module, responseBuilder);
                    return;
                }

                // Subscriptions require a second feature check, which runs before the
                // product-details check. A "subs" request can therefore fail on either one.
                if (skuType.equals("subs")) {
                    f_2 subSupportedResult = billingClient.e("subscriptions");
                    if (subSupportedResult.b() != 0) {
                        GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.FEATURE_NOT_SUPPORTED_ERROR.getBuilder()
                                .setResponseData(getSingleMap("purchases", new JSONArray()));
                        apiCallback(purchaseListener, module, responseBuilder);
                        return;
                    }
                }

                // "fff": product details feature
                f_2 result = billingClient.e("fff");
                if (result.b() != 0) {
                    GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.FEATURE_NOT_SUPPORTED_ERROR.getBuilder()
                            .setResponseData(getSingleMap("purchases", new JSONArray()));
                    apiCallback(purchaseListener, module, responseBuilder);
                    return;
                }

                final List<j_2.b_2> products = new ArrayList<>();
                products.add(product);

                final j_2 productDetailsParams = j_2.a()
                        .b(products)
                        .a();

                // The work step may finish in three ways: with a market error, with an
                // unregistered-SKU error, or by launching the flow. In each case exactly one JSON
                // string reaches the completion callback below, either directly or later through
                // purchaseCallback.
                executor.execute(new BillingCallable() {
                    @Override
                    public void work(Callback<String> callback) {
                        billingClient.i(productDetailsParams, new H0.j_2() {
                            @Override
                            public void onProductDetailsResponse(@NotNull f_2 billingResult,
                                                                 @NotNull List<i_2> productDetailsList) {
                                com.zalvovan.googleplay.internal.Log.d(TAG, "[queryProductDetailsAsync::onProductDetailsResponse]" +
                                        " result: " + billingResult.b() +
                                        ", " + billingResult.a() +
                                        ", size: " + productDetailsList.size());

                                if (billingResult.b() != 0) {
                                    String response = GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                                            .setDetailCode(billingResult.b())
                                            .setDetailMessage(billingResult.a())
                                            .setResponseData(getSingleMap("purchases", new JSONArray()))
                                            .build()
                                            .encodeToJsonString();

                                    callback.invoke(response);
                                    return;
                                }

                                // A successful query that returns nothing means the SKU is unknown
                                // to the store, so it is reported as REQUEST_PARAMETER_ERROR
                                // instead of launching an empty flow.
                                if (productDetailsList.isEmpty()) {
                                    String response = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
                                            .setDetailMessage("sku is invalid. The product is not registered on GooglePlayConsole.")
                                            .setResponseData(getSingleMap("purchases", new JSONArray()))
                                            .build()
                                            .encodeToJsonString();

                                    callback.invoke(response);
                                    return;
                                }

                                // The result is delivered later through onPurchasesUpdated
                                purchaseCallback = callback;

                                // Posting to the main looper makes the launch run on the main
                                // thread, whatever thread delivered the details callback.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        com.android.billingclient.api.e_2.b_2.a_2 builder = com.android.billingclient.api.e_2.b_2.a()
                                                .c(productDetailsList.get(0));

                                        if (skuType.equals("subs")) {
                                            // The offer token is added only for subscriptions. For
                                            // other types it is ignored even if it was supplied.
                                            builder.b(offerToken);
                                        }

                                        com.android.billingclient.api.e_2.b_2 productParams = builder.a();

                                        List<com.android.billingclient.api.e_2.b_2> productParamsList = new ArrayList<>();
                                        productParamsList.add(productParams);

                                        com.android.billingclient.api.e_2.a_2 billingFlowParams = com.android.billingclient.api.e_2.a()
                                                .d(productParamsList)
                                                .c(profileId);

                                        // playerId was checked as non-empty earlier, so null here
                                        // can come only from the digest throwing, and in that case
                                        // the flow is launched without the hashed id.
                                        String digestedPlayerId = digestSha256(playerId);
                                        if (digestedPlayerId != null) {
                                            com.zalvovan.googleplay.internal.Log.d(TAG, "digested playerId: " + digestedPlayerId);
                                            billingFlowParams.b(digestedPlayerId);
                                        }

                                        // This call returns no result into this code. The outcome
                                        // arrives through onPurchasesUpdated, which invokes the
                                        // purchaseCallback stored above.
                                        billingClient.g(activity, billingFlowParams.a());
                                    }
                                });
                            }
                        });
                    }
                }, new Callback<String>() {
                    // purchaseListener is read when the result is delivered, not when the purchase
                    // starts, so a listener set in between receives it.
                    @Override
                    public void invoke(String value) {
                        com.zalvovan.googleplay.internal.Log.d(TAG, "value: " + value);

                        if (purchaseListener != null) {
                            purchaseListener.onResponse(value);
                        }
                    }
                });
            }
        });
    }

    /**
     * Called only after a successful startConnection. Setting the flag right after posting,
     * instead of inside the Runnable, stops a second call made before the post runs from queuing a
     * second observer.
     */
    private void registerLifecycleObserver() {
        if (isLifecycleObserverRegistered) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Added on the main thread, where androidx Lifecycle expects observers to be
                // registered. A new observer is brought up to the current state, so if the app is
                // already started, onStart fires right away and the country is synced once
                // immediately.
                ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
                    @Override
                    public void onStart(@NonNull LifecycleOwner owner) {
                        syncBillingConfigCountry();
                    }
                });
            }
        });

        isLifecycleObserverRegistered = true;
    }

    /**
     * Passes true or false to the handler and never throws. It passes false only when
     * billingClient is null. Otherwise it passes true: at once when the client reports ready or is
     * in state 1 or 3, or after a new connection attempt finishes.
     */
    private void runAfterStartConnection(final Callback<Boolean> handler) {
        if (billingClient == null) {
            handler.invoke(false);
        } else if (isBillingClientReady()) {
            handler.invoke(true);
        } else {
            int connectionState = billingClient.d();
            // 1: connecting, 3: closed
            if (connectionState == 1 ||
                    connectionState == 3) {
                com.zalvovan.googleplay.internal.Log.w(TAG, "Reconnecting connectionState: " +
                        connectionState + ". potentially transient state.");
                // No reconnect is started in these two states. The handler proceeds at once and
                // the billing call that follows reports its own result.
                handler.invoke(true);
            } else {
                com.zalvovan.googleplay.internal.Log.d(TAG, "Reconnect billingClient.");
                // The connection is restarted on demand, so callers do not have to call
                // startConnection again after a drop.
                billingClient.l(new c_2() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        // A disconnect during this attempt only logs, so the handler is not
                        // invoked from this path.
                        com.zalvovan.googleplay.internal.Log.d(TAG, "[startConnection::onBillingServiceDisconnected]");
                    }

                    @Override
                    public void onBillingSetupFinished(@NotNull f_2 billingResult) {
                        com.zalvovan.googleplay.internal.Log.d(TAG, "[startConnection::onBillingSetupFinished]" +
                                " result: " + billingResult.b() + ", " + billingResult.a());

                        // The handler receives true whatever code setup returned. A failure is
                        // seen only in the log line above and in the billing call that follows.
                        handler.invoke(true);
                    }
                });
            }
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops change notifications, but the stored
     * country code is still updated.
     */
    public static void setBillingConfigChangeListener(ResponseListener listener) {
        getInstance().billingConfigChangeListener = listener;
    }

    /**
     * Package-private, so it can replace the listener that createBillingClient stored, for example
     * when createBillingClient ran before a listener was available.
     */
    static void setPurchaseListener(ResponseListener listener) {
        getInstance().setPurchaseListenerInternal(listener);
    }

    private void setPurchaseListenerInternal(ResponseListener listener) {
        purchaseListener = listener;
    }

    public static void showInAppMessage(Activity activity, final ResponseListener listener) {
        getInstance().showInAppMessageInternal(activity, listener);
    }

    /**
     * Unlike the other entry points, this method does not log the call first. Its error replies
     * carry no response data.
     */
    private void showInAppMessageInternal(final Activity activity, final ResponseListener listener) {
        final String module = "GooglePlayBillingProvider.showInAppMessage()";

        if (activity == null) {
            apiCallback(listener, module, GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder());
            return;
        }

        runAfterStartConnection(new Callback<Boolean>() {
            @Override
            public void invoke(Boolean value) {
                if (!value) {
                    apiCallback(listener, module, GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR.getBuilder());
                    return;
                }

                // 2: transactional in-app message category
                final g_2 inAppMessageParams = g_2
                        .a()
                        .a(2)
                        .b();

                billingClient.k(activity, inAppMessageParams, new H0.h_2() {
                    @Override
                    public void onInAppMessageResponse(@NotNull H0.i_2 inAppMessageResult) {
                        HashMap<String, Object> data = new HashMap<>();
                        // The response code is always included. The purchase token is added only
                        // when non-empty, so callers must treat "inAppMessagePurchaseToken" as
                        // optional.
                        data.put("inAppMessageResponseCode", inAppMessageResult.b());
                        if (!TextUtils.isEmpty(inAppMessageResult.a())) {
                            data.put("inAppMessagePurchaseToken", inAppMessageResult.a());
                        }

                        GooglePlayBillingResponse.Builder responseBuilder = GooglePlayBillingResponse.Response.SUCCESS.getBuilder()
                                .setResponseData(data);
                        apiCallback(listener, module, responseBuilder);
                    }
                });
            }
        });
    }

    public static void startConnection(ResponseListener listener) {
        getInstance().startConnectionInternal(listener);
    }

    /**
     * Explicit connection entry point. It refuses with NOT_CREATED_ERROR when there is no client
     * and with ALREADY_INITIALIZED_ERROR when billingClient.f() is true, and in both cases returns
     * without starting a connection.
     */
    private void startConnectionInternal(final ResponseListener listener) {
        final String module = "GooglePlayBillingProvider.startConnection()";

        com.zalvovan.googleplay.internal.Log.apiCalled(module);

        if (billingClient == null) {
            apiCallback(listener, module, GooglePlayBillingResponse.Response.NOT_CREATED_ERROR.getBuilder());
            return;
        }

        if (billingClient.f()) {
            apiCallback(listener, module, GooglePlayBillingResponse.Response.ALREADY_INITIALIZED_ERROR.getBuilder());
            return;
        }

        billingClient.l(new c_2() {
            @Override
            public void onBillingServiceDisconnected() {
                // The listener is notified only from onBillingSetupFinished. A disconnect reported
                // here is logged and produces no reply.
                com.zalvovan.googleplay.internal.Log.d(TAG, "[startConnection::onBillingServiceDisconnected]");
            }

            @Override
            public void onBillingSetupFinished(@NotNull f_2 billingResult) {
                com.zalvovan.googleplay.internal.Log.d(TAG, "[startConnection::onBillingSetupFinished]" +
                        " result: " + billingResult.b() + ", " + billingResult.a());

                GooglePlayBillingResponse.Builder responseBuilder;

                if (billingResult.b() == 0) {
                    responseBuilder = GooglePlayBillingResponse.Response.SUCCESS.getBuilder();

                    // Registration happens only after a setup result of 0, so country syncing
                    // starts with the first successful connection and continues for the life of
                    // the process.
                    registerLifecycleObserver();
                } else {
                    responseBuilder = GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                            .setDetailCode(billingResult.b())
                            .setDetailMessage(billingResult.a());
                }

                apiCallback(listener, module, responseBuilder);
            }
        });
    }

    /**
     * Runs on each process onStart. It asks the client for the billing config and records the
     * country code only when the result code is 0 and a config object came back.
     */
    private void syncBillingConfigCountry() {
        runAfterStartConnection(new Callback<Boolean>() {
            @Override
            public void invoke(Boolean value) {
                if (!value) {
                    com.zalvovan.googleplay.internal.Log.d(TAG, "syncBillingConfigCountry - billingClient is not ready.");
                    return;
                }

                billingClient.c(H0.g_2.a().a(), new d_2() {
                    @Override
                    public void onBillingConfigResponse(@NonNull f_2 billingResult, com.android.billingclient.api.d_2 billingConfig) {

                        if (billingResult.b() == 0 &&
                                billingConfig != null) {
                            // getInstance() returns this same object, so these reads and writes
                            // use the fields of the running instance.
                            String oldCountryCode = GooglePlayBillingProvider.getInstance().billingConfigCountry;
                            String newCountryCode = billingConfig.a();

                            // If the new code is null, equals returns false, so null is stored and
                            // sent to the listener as a change.
                            if (!oldCountryCode.equals(newCountryCode)) {
                                com.zalvovan.googleplay.internal.Log.d(TAG, "onBillingConfigResponse countryCode is changed : " + oldCountryCode + " -> " + newCountryCode);
                                GooglePlayBillingProvider.getInstance().billingConfigCountry = newCountryCode;

                                ResponseListener listener = GooglePlayBillingProvider.getInstance().billingConfigChangeListener;
                                if (listener != null) {
                                    listener.onResponse(newCountryCode);
                                }
                            } else {
                                com.zalvovan.googleplay.internal.Log.d(TAG, "onBillingConfigResponse countryCode is not changed : " + newCountryCode);
                            }
                        } else {
                            com.zalvovan.googleplay.internal.Log.d(TAG, "onBillingConfigResponse failed : " + billingResult.b() + ", " + billingResult.a());
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives the outcome of a billing flow launched by purchaseInternal. A null purchases list
     * is encoded as an empty "purchases" array.
     */
    @Override
    public void onPurchasesUpdated(@NotNull f_2 billingResult, List<Purchase> purchases) {
        com.zalvovan.googleplay.internal.Log.d(TAG, "[onPurchasesUpdated]" +
                " result: " + billingResult.b() +
                ", " + billingResult.a() +
                ", size: " + (purchases != null ? purchases.size() : ""));

        JSONArray purchaseList = new JSONArray();

        if (purchases != null) {
            for (Purchase purchase : purchases) {
                purchaseList.put(new GooglePlayBillingPurchase(purchase).encodeToJson());
            }
        }

        GooglePlayBillingResponse.Builder responseBuilder;

        // 0: OK, 1: user canceled
        switch (billingResult.b()) {
            case 0:
                responseBuilder = GooglePlayBillingResponse.Response.SUCCESS.getBuilder();
                break;
            case 1:
                responseBuilder = GooglePlayBillingResponse.Response.USER_CANCELED.getBuilder();
                break;
            default:
                // Any code other than 0 or 1 is passed through unchanged, for example code 7 gives
                // MARKET_ERROR with detail code 7 and the client's message.
                responseBuilder = GooglePlayBillingResponse.Response.MARKET_ERROR.getBuilder()
                        .setDetailCode(billingResult.b())
                        .setDetailMessage(billingResult.a());
                break;
        }

        responseBuilder.setResponseData(getSingleMap("purchases", purchaseList));

        // Unlike the other replies, this result does not go through apiCallback, so it is not
        // logged as an API callback. It reaches the caller only through purchaseCallback.
        String response = responseBuilder.build().encodeToJsonString();

        // If no purchase has been started yet, the encoded result is dropped. purchaseCallback is
        // not cleared here, so a later update is handed to the same callback.
        if (purchaseCallback != null) {
            purchaseCallback.invoke(response);
        }
    }

    /**
     * Holder class for lazy, one-time creation of the single provider. The instance is built only
     * when getInstance first reads this field.
     */
    private static class GooglePlayBillingProviderHolder {
        static final GooglePlayBillingProvider instance = new GooglePlayBillingProvider();
    }
}
