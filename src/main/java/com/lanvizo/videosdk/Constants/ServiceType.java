package com.lanvizo.videosdk.Constants;

/** The video SDK's server calls; a response listener is told which call it answers. */
public enum ServiceType {
}
