/*
 * Holds an OptType and an UnblockKey, both strings, through getters and setters that store and
 * return values unchanged.
 */
package com.lanvizo.videosdk.Model;

public class UnblockEntity {
    private String OptType;
    private String UnblockKey;

    public String getOptType() {
        return OptType;
    }

    public String getUnblockKey() {
        return UnblockKey;
    }

    public void setOptType(String OptType) {
        this.OptType = OptType;
    }

    public void setUnblockKey(String UnblockKey) {
        this.UnblockKey = UnblockKey;
    }
}
