/*
 * Resolves the host of a URL to an IP address and canonical host name on an AsyncTask and passes
 * both to a callback. A lookup that fails produces no callback at all.
 */
package com.raltatia.datacollection.storage;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class DnsLookup {

    public interface HostResolveCallback {
        void onHostResolved(final String ip, final String canonicalHostname);
    }

    public static void resolveHost(final String address,
                                   final HostResolveCallback callback) {
        new HostResolveTask(callback).execute(address);
    }

    private static class HostResolveTask extends AsyncTask<String,String,Void> {

        /**
         * Held weakly so a pending lookup does not keep the callback's owner alive; if it has been
         * collected, the lookup still runs but the result is dropped.
         */
        private WeakReference<HostResolveCallback> listener;

        HostResolveTask(HostResolveCallback callback) {
            listener = new WeakReference<HostResolveCallback>(callback);
        }

        @Override
        protected Void doInBackground(final String... args) {
            final String address = args[0];
            final HostResolveCallback callback = listener.get();
            try {
                // network I/O on background thread is required in android
                InetAddress queryHost = InetAddress.getByName(new URL(address).getHost());
                final String ip = queryHost.getHostAddress();
                final String canonicalHostname = queryHost.getCanonicalHostName();
                if (callback != null) {
                    callback.onHostResolved(ip, canonicalHostname);
                }
            } catch (UnknownHostException e) {
                // do nothing
            } catch (SecurityException e) {
                // do nothing
            } catch (MalformedURLException e) {
                // do nothing
            }
            return null;
        }
    }
}
