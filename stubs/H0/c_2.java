// Stand-in for Play Billing's billing-client state listener (not the real library).
package H0;

import com.android.billingclient.api.f_2;

public interface c_2 {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(f_2 billingResult);
}
