/*
 * Hands out request managers bound to the application context. getInstance keeps one ApiManager
 * and replaces it only when a different context object arrives. Every accessor below, whatever its
 * name, ends in getApi, which builds a new ApiRequestManager each time, so callers never share a
 * manager through this class.
 */
package com.quanenia.core.session;

import android.content.Context;

import com.quanenia.api.ApiRequestManager;

/**
 * Entry point to the backend requests. Every accessor gives a new ApiRequestManager, so each call
 * keeps its own listener.
 */
public class ApiManager {

    private static ApiManager instance;
    private final Context context;

    private ApiManager(Context context) {
        this.context = context;
    }

    public static synchronized ApiManager getInstance(Context context) {
        // If getApplicationContext returns null, the context passed in is used as it is.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Contexts are compared by identity, so any different context object replaces the stored
        // instance.
        if (instance == null || instance.context != appContext) {
            instance = new ApiManager(appContext);
        }
        return instance;
    }

    public ApiRequestManager getApi() {
        // Nothing is cached: two calls give two separate managers, each with its own listener.
        return new ApiRequestManager(context);
    }

    public ApiRequestManager getApiService() {
        return getApi();
    }

    public ApiRequestManager getService() {
        return getApi();
    }

    public ApiRequestManager getDataService() {
        return getApi();
    }

    public ApiRequestManager getAsyncDataService() {
        return getApi();
    }

    public ApiRequestManager getRequestService() {
        return getApi();
    }

    public ApiRequestManager getRequestManager() {
        return getApi();
    }

    public ApiRequestManager getRequestClient() {
        return getApi();
    }

    public ApiRequestManager getRequestHandler() {
        return getApi();
    }

    public ApiRequestManager getRequestHelper() {
        return getApi();
    }

    public ApiRequestManager getClient() {
        return getApi();
    }

    public ApiRequestManager getApiClient() {
        return getApi();
    }

    public ApiRequestManager getWebService() {
        return getApi();
    }

    public ApiRequestManager getSyncService() {
        return getApi();
    }

    public ApiRequestManager getDownloader() {
        return getApi();
    }
}
