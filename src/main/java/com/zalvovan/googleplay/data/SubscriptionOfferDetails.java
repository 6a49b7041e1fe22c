/*
 * A plain holder for one subscription offer, carrying its IDs, token, tags and a list of
 * PricingPhase objects.
 */
package com.zalvovan.googleplay.data;

import java.util.List;

public class SubscriptionOfferDetails {
    public String basePlanId;
    public String offerId;
    public String offerToken;
    public List<String> offerTags;
    public List<PricingPhase> pricingPhases;
}
