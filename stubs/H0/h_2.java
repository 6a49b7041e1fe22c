// Stand-in for Play Billing's in-app message listener (not the real library).
package H0;

public interface h_2 {
    void onInAppMessageResponse(i_2 inAppMessageResult);
}
