// Stand-in for Play Billing's purchases-query listener (not the real library).
package H0;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.f_2;

import java.util.List;

public interface k_2 {
    void onQueryPurchasesResponse(f_2 billingResult, List<Purchase> purchases);
}
