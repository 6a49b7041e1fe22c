// Stand-in for Play Billing's query-purchases parameters (not the real library).
package H0;

public class m_2 {
    public String productType;

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private final m_2 params = new m_2();

        public Builder b(String productType) {
            params.productType = productType;
            return this;
        }

        public m_2 a() {
            return params;
        }
    }
}
