// Stand-in for Play Billing's get-billing-config parameters (not the real library).
package H0;

public class g_2 {
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        public g_2 a() {
            return new g_2();
        }
    }
}
