// Stand-in for the InMobi SDK's request status: plain, its message.
package com.inmobi.ads;

public final class InMobiAdRequestStatus {

    private final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
