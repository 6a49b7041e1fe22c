/*
 * A plain mutable holder for one pricing phase of a subscription offer, with public fields and no
 * checks.
 */
package com.zalvovan.googleplay.data;

public class PricingPhase {
    public String price;
    public long priceAmountMicros;
    public String priceCurrencyCode;
    public String billingPeriod;
    public int recurrenceMode;
    public int billingCycleCount;
}
