// Stand-in for Play Billing's consume parameters (not the real library).
package H0;

public class e_2 {
    public String purchaseToken;

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private final e_2 params = new e_2();

        public Builder b(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public e_2 a() {
            return params;
        }
    }
}
