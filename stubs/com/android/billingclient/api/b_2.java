// Stand-in for Play Billing's billing client (not the real library; no billing service is
// reached). Products come from products.json beside it, the stand-in for the store console.
// Purchases are unpaid, so a billing flow ends as canceled, unless a test calls setPaid(true).
// Every answer is given by calling the listener directly.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class b_2 {
    private static boolean paid = false;

    private final H0.l_2 purchasesUpdatedListener;
    private final List<i_2> products = loadProducts();
    /** Owned purchases, each with its product type. */
    private final Map<Purchase, String> owned = new LinkedHashMap<>();
    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    private int connectionState = 0;

    private b_2(a_2 builder) {
        this.purchasesUpdatedListener = builder.purchasesUpdatedListener;
    }

    /** For tests only: whether billing flows complete as paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public static a_2 h(Context context) {
        return new a_2();
    }

    public static class a_2 {
        private H0.l_2 purchasesUpdatedListener;

        public a_2 b(h_2 pendingPurchasesParams) {
            return this;
        }

        public a_2 c(H0.l_2 purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }

    private static List<i_2> loadProducts() {
        try (InputStream in = b_2.class.getResourceAsStream("products.json")) {
            JSONArray entries = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<i_2> result = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                result.add(new i_2(entries.getJSONObject(i)));
            }
            return result;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("products.json can't be read", e);
        }
    }

    private static f_2 ok() {
        return new f_2(0, "");
    }

    /** Starts the connection. */
    public void l(H0.c_2 listener) {
        connectionState = 2;
        listener.onBillingSetupFinished(ok());
    }

    /** Whether it is ready. */
    public boolean f() {
        return connectionState == 2;
    }

    /** The connection state. */
    public int d() {
        return connectionState;
    }

    /** Whether a feature is supported: every feature is, once connected. */
    public f_2 e(String feature) {
        return f() ? ok() : new f_2(-1, "Service disconnected.");
    }

    /** Queries product details: the catalogue's entries whose id and type match. */
    public void i(j_2 params, H0.j_2 listener) {
        List<i_2> found = new ArrayList<>();
        for (j_2.b_2 product : params.products) {
            for (i_2 details : products) {
                if (details.c().equals(product.productId) && details.d().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        listener.onProductDetailsResponse(ok(), found);
    }

    /** Launches the billing flow for the flow's first product. */
    public void g(Activity activity, e_2 params) {
        if (!paid) {
            purchasesUpdatedListener.onPurchasesUpdated(new f_2(1, "User canceled."), null);
            return;
        }

        i_2 details = params.products.get(0).productDetails;
        Map<String, Object> fields = new HashMap<>();
        fields.put("orderId", "GPA." + UUID.randomUUID());
        fields.put("packageName", activity.getPackageName());
        fields.put("productIds", Collections.singletonList(details.c()));
        fields.put("purchaseTime", System.currentTimeMillis());
        fields.put("purchaseState", 1);
        fields.put("purchaseToken", UUID.randomUUID().toString());
        fields.put("quantity", 1);
        fields.put("autoRenewing", details.d().equals("subs"));
        fields.put("acknowledged", false);
        fields.put("obfuscatedAccountId", params.obfuscatedAccountId);
        fields.put("obfuscatedProfileId", params.obfuscatedProfileId);

        Purchase purchase = new Purchase(new JSONObject(fields));
        owned.put(purchase, details.d());
        purchasesUpdatedListener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
    }

    /** Queries the owned purchases of a type. */
    public void j(H0.m_2 params, H0.k_2 listener) {
        List<Purchase> result = new ArrayList<>();
        for (Map.Entry<Purchase, String> entry : owned.entrySet()) {
            if (entry.getValue().equals(params.productType)) {
                result.add(entry.getKey());
            }
        }
        listener.onQueryPurchasesResponse(ok(), result);
    }

    private Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : owned.keySet()) {
            if (purchase.g().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static f_2 notOwned() {
        return new f_2(8, "Item not owned.");
    }

    /** Consumes an owned purchase: it is owned no more. */
    public void b(H0.e_2 params, H0.f_2 listener) {
        Purchase purchase = findOwned(params.purchaseToken);
        if (purchase == null) {
            listener.onConsumeResponse(notOwned(), params.purchaseToken);
            return;
        }
        owned.remove(purchase);
        listener.onConsumeResponse(ok(), params.purchaseToken);
    }

    /** Acknowledges an owned purchase. */
    public void a(H0.a_2 params, H0.b_2 listener) {
        Purchase purchase = findOwned(params.purchaseToken);
        if (purchase == null) {
            listener.onAcknowledgePurchaseResponse(notOwned());
            return;
        }
        try {
            purchase.json.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onAcknowledgePurchaseResponse(ok());
    }

    /** Shows in-app messages: none needs showing here. */
    public void k(Activity activity, g_2 params, H0.h_2 listener) {
        listener.onInAppMessageResponse(new H0.i_2(0, null));
    }

    /** Gets the billing config: the country of the default locale. */
    public void c(H0.g_2 params, H0.d_2 listener) {
        listener.onBillingConfigResponse(ok(), new d_2(Locale.getDefault().getCountry()));
    }
}
