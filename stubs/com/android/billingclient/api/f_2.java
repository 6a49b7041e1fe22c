// Stand-in for Play Billing's billing result (not the real library): a response code and a debug message.
package com.android.billingclient.api;

public class f_2 {
    private final int responseCode;
    private final String debugMessage;

    public f_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** 0 OK, 1 user canceled, 8 item not owned, -1 service disconnected. */
    public int b() {
        return responseCode;
    }

    public String a() {
        return debugMessage;
    }
}
