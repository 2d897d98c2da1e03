/*
 * Callback pair that delivers either a response object or an error text, each tagged with its
 * ServiceType.
 */
package com.lanvizo.videosdk.Listener;

import com.lanvizo.videosdk.Constants.ServiceType;

public interface IServiceResponseListener {

    public void onResponseReceived(Object object, ServiceType serviceType);

    public void onErrorReceived(String errorMessage, ServiceType serviceType);
}
