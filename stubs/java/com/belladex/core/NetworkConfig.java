// Stand-in for the BellaDex core's network settings: plain, the network's code and account id.
package com.belladex.core;

public final class NetworkConfig {

    private final int code;
    private final String accountId;

    public NetworkConfig(int code, String accountId) {
        this.code = code;
        this.accountId = accountId;
    }

    public int getCode() {
        return code;
    }

    public String getAccountId() {
        return accountId;
    }
}
