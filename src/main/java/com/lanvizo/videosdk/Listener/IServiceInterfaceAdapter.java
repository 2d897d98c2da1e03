/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.lanvizo.videosdk.Listener;

public interface IServiceInterfaceAdapter {

}
