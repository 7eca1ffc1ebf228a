/*
 * Stand-in for the Google Play services client (it needs that app, which cannot run here). It
 * carries only the cast API: connecting succeeds when the cast options name a device, and the
 * answer comes through the registered callbacks on the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Builder builder;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public Cast.CastOptions getCastOptions() {
        return builder.castOptions;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Connecting succeeds just when the cast options name a device, with no Play
                // services app involved, and a failure hands over an empty ConnectionResult that
                // carries no error code.
                connected = builder.castOptions != null && builder.castOptions.getDevice() != null;
                if (connected) {
                    builder.connectionCallbacks.onConnected(null);
                } else {
                    builder.failedListener.onConnectionFailed(new ConnectionResult());
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public static class Builder {
        private Cast.CastOptions castOptions;
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener failedListener;

        /**
         * The context is ignored.
         */
        public Builder(Context context) {
        }

        public Builder addApi(Object api, Cast.CastOptions options) {
            if (api == Cast.API) {
                castOptions = options;
            }
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
