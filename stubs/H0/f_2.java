// Stand-in for Play Billing's consume listener (not the real library).
package H0;

public interface f_2 {
    void onConsumeResponse(com.android.billingclient.api.f_2 billingResult, String purchaseToken);
}
