// Stand-in for Play Billing's in-app message result (not the real library).
package H0;

public class i_2 {
    private final int responseCode;
    private final String purchaseToken;

    public i_2(int responseCode, String purchaseToken) {
        this.responseCode = responseCode;
        this.purchaseToken = purchaseToken;
    }

    /** 0: no action needed, 1: subscription status updated. */
    public int b() {
        return responseCode;
    }

    /** The purchase token the message was about, or null. */
    public String a() {
        return purchaseToken;
    }
}
