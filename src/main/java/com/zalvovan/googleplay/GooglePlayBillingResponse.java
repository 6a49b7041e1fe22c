/*
 * Builds the JSON reply handed to listeners. A Response constant opens a Builder through
 * getBuilder, and the optional detail code, detail message and data are set on it. build copies
 * them into a response whose fields never change, and encodeToJsonString gives the text a listener
 * receives.
 */
package com.zalvovan.googleplay;

import com.zalvovan.googleplay.internal.JsonSerializable;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply every listener gets: "code" and "message" from the response, then "detailCode",
 * "detailMessage" and "responseData" each only when set.
 */
public class GooglePlayBillingResponse implements JsonSerializable {

    /**
     * The code is the constant's position: SUCCESS 0, USER_CANCELED 1, and so on.
     */
    public enum Response {
        SUCCESS,
        USER_CANCELED,
        MARKET_ERROR,
        REQUEST_PARSING_ERROR,
        REQUEST_PARAMETER_ERROR,
        NOT_CREATED_ERROR,
        NOT_INITIALIZED_ERROR,
        ALREADY_INITIALIZED_ERROR,
        FEATURE_NOT_SUPPORTED_ERROR;

        /**
         * Each call makes a fresh Builder, so settings made for one reply never leak into another
         * reply of the same constant.
         */
        public Builder getBuilder() {
            return new Builder(this);
        }
    }

    public static class Builder {
        private final Response response;
        /**
         * Boxed so that null can mean "not set", which keeps it distinct from a real detail code
         * of 0.
         */
        private Integer detailCode;
        private String detailMessage;
        private HashMap<String, Object> responseData;

        Builder(Response response) {
            this.response = response;
        }

        public Builder setDetailCode(int detailCode) {
            this.detailCode = detailCode;
            return this;
        }

        public Builder setDetailMessage(String detailMessage) {
            this.detailMessage = detailMessage;
            return this;
        }

        /**
         * The map is stored by reference, so changes made to it before encodeToJson runs still
         * show in the JSON.
         */
        public Builder setResponseData(HashMap<String, Object> responseData) {
            this.responseData = responseData;
            return this;
        }

        public GooglePlayBillingResponse build() {
            return new GooglePlayBillingResponse(this);
        }
    }

    private final Response response;
    private final Integer detailCode;
    private final String detailMessage;
    private final HashMap<String, Object> responseData;

    private GooglePlayBillingResponse(Builder builder) {
        this.response = builder.response;
        this.detailCode = builder.detailCode;
        this.detailMessage = builder.detailMessage;
        this.responseData = builder.responseData;
    }

    @NotNull
    @Override
    public JSONObject encodeToJson() {
        JSONObject result = new JSONObject();
        try {
            // Inserting or reordering constants shifts every later code: a new constant placed
            // before MARKET_ERROR would move it from 2 to 3.
            result.put("code", this.response.ordinal());
            result.put("message", this.response.name());
            // org.json's put with a null value removes the key, so unset fields are left out.
            result.put("detailCode", this.detailCode);
            result.put("detailMessage", this.detailMessage);
            if (this.responseData != null) {
                // An empty map still gives "responseData":{}; only a null map leaves the key out.
                result.put("responseData", new JSONObject(this.responseData));
            }
        } catch (JSONException ex) {
            // On failure the caller still gets a result holding whatever keys were put before the
            // exception.
            ex.printStackTrace();
        }
        return result;
    }

    public String encodeToJsonString() {
        return encodeToJson().toString();
    }
}
