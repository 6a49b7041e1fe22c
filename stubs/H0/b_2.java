// Stand-in for Play Billing's acknowledge-purchase listener (not the real library).
package H0;

import com.android.billingclient.api.f_2;

public interface b_2 {
    void onAcknowledgePurchaseResponse(f_2 billingResult);
}
