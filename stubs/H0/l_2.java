// Stand-in for Play Billing's purchases-updated listener (not the real library).
package H0;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.f_2;

import java.util.List;

public interface l_2 {
    void onPurchasesUpdated(f_2 billingResult, List<Purchase> purchases);
}
