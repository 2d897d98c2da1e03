package com.lanvizo.videosdk.Constants;

/** The video SDK's server calls; a response listener is told which call it answers. */
public enum ServiceType {
    REGISTER_PRODUCT("RegisterProduct"), EXTEND_EXPIRY("ExtendExpiry"), UNBLOCK("Unblock");

    private final String path;

    ServiceType(String path) {
        this.path = path;
    }

    /** The call's path under the licence server's base URL. */
    public String getPath() {
        return path;
    }
}
