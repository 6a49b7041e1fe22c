/*
 * Starts the game's two bridges in order. After the normal activity setup it hands the activity to
 * the OBB overlay, registers a country listener, creates the billing client with a purchase
 * listener, and then connects. It queries in-app and subscription SKUs and pending in-app
 * purchases only when the connect reply contains the SUCCESS message, so no request is sent before
 * the connection has answered.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.m4399.ObbOverlay;
import com.zalvovan.googleplay.GooglePlayBillingProvider;

/**
 * Plays the game's part: its activity starts the OBB overlay, and its native side calls the
 * billing bridge. Every reply is printed.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObbOverlay.onActivityCreate(this);

        GooglePlayBillingProvider.setBillingConfigChangeListener(country -> System.out.println("billing country: " + country));
        GooglePlayBillingProvider.createBillingClient(this, reply -> System.out.println("purchase: " + reply));
        GooglePlayBillingProvider.startConnection(reply -> {
            System.out.println("startConnection: " + reply);
            if (reply.contains("\"message\":\"SUCCESS\"")) {
                GooglePlayBillingProvider.getSkuList("{\"skuType\":\"inapp\",\"skuList\":[\"gem_pack_100\"]}",
                        skus -> System.out.println("getSkuList inapp: " + skus));
                GooglePlayBillingProvider.getSkuList("{\"skuType\":\"subs\",\"skuList\":[\"vip_monthly\"]}",
                        skus -> System.out.println("getSkuList subs: " + skus));
                GooglePlayBillingProvider.getRemainTransactions("{\"skuType\":\"inapp\"}",
                        purchases -> System.out.println("getRemainTransactions inapp: " + purchases));
            }
        });
    }
}
