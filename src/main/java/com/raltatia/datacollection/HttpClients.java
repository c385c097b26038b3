/*
 * Holds the single ClientWrapper that DataCollectionApp.getHttpClient applies to the client it
 * builds.
 */
package com.raltatia.datacollection;

import com.raltatia.datacollection.network.ClientWrapper;
import com.raltatia.datacollection.network.DefaultClientWrapper;

public final class HttpClients {

  public final static ClientWrapper clientWrapper = new DefaultClientWrapper();

}
