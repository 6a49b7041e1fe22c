// Stand-in for Play Billing's billing config (not the real library): the user's billing country.
package com.android.billingclient.api;

public class d_2 {
    private final String countryCode;

    d_2(String countryCode) {
        this.countryCode = countryCode;
    }

    public String a() {
        return countryCode;
    }
}
