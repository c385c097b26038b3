// Stand-in for Google Play services' GoogleApiClient. Connecting is done on the client's Handler (the
// main thread unless one is set): a client with a sign-in API signs in the first Google account on the
// device (AccountManager, type com.google) and fails with code 16 when there is none, or when its
// default account was cleared; any other client always connects.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {
    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final Handler handler;
    private final boolean signIn;
    private int state = DISCONNECTED;
    private boolean accountCleared;
    private Account account;

    GoogleApiClient(Context context, List<Api> apis, Handler handler) {
        this.context = context;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        boolean withSignIn = false;
        for (Api api : apis) {
            withSignIn |= api.signIn;
        }
        this.signIn = withSignIn;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public void connect() {
        if (state != DISCONNECTED) {
            return;
        }
        state = CONNECTING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != CONNECTING) {
                    return;
                }
                account = signIn && !accountCleared ? deviceAccount() : null;
                if (signIn && account == null) {
                    state = DISCONNECTED;
                    deliverFailed(ConnectionResult.API_UNAVAILABLE);
                } else {
                    state = CONNECTED;
                    deliverConnected();
                }
            }
        });
    }

    public void disconnect() {
        state = DISCONNECTED;
        account = null;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }

    public Context getContext() {
        return context;
    }

    public Looper getLooper() {
        return handler.getLooper();
    }

    Handler getHandler() {
        return handler;
    }

    /** The account signed in, or null when not connected or without a sign-in API. */
    public Account getAccount() {
        return account;
    }

    /** clearDefaultAccount: this client signs in no account until it is built anew. */
    public void clearDefaultAccount() {
        accountCleared = true;
    }

    abstract void deliverConnected();

    abstract void deliverFailed(int errorCode);

    private Account deviceAccount() {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        private Handler handler;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addApi(Api api, Api.ApiOptions options) {
            apis.add(api);
            return this;
        }

        /** The stand-in grants every scope. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder setHandler(Handler callbackHandler) {
            handler = callbackHandler;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, apis, handler) {
                @Override
                void deliverConnected() {
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                }

                @Override
                void deliverFailed(int errorCode) {
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(new ConnectionResult(errorCode, null));
                    }
                }
            };
        }
    }
}
