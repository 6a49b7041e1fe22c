/*
 * A single-method contract for types that render themselves as an org.json JSONObject, as
 * GooglePlayBillingResponse does.
 */
package com.zalvovan.googleplay.internal;

import org.json.JSONObject;

public interface JsonSerializable {
    JSONObject encodeToJson();
}
