// Stand-in for Play Billing's billing-config listener (not the real library).
package H0;

import com.android.billingclient.api.f_2;

public interface d_2 {
    void onBillingConfigResponse(f_2 billingResult, com.android.billingclient.api.d_2 billingConfig);
}
