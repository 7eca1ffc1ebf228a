/*
 * Stand-in for the cast client API of Google Play services, which needs that app and a device.
 * It talks to the stand-in CastDevice and answers on the main looper, as the real client does.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class Cast {

    public static final String EXTRA_APP_NO_LONGER_RUNNING =
            "com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING";

    /** Names the cast API for GoogleApiClient.Builder.addApi. */
    public static final Object API = "Cast.API";

    /**
     * The failure code used for every unsuccessful result in this stub, whatever the cause.
     */
    private static final int ERROR = 13;

    private Cast() {
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public abstract static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public static final class CastOptions {
        final CastDevice device;
        final Listener listener;

        private CastOptions(CastDevice device, Listener listener) {
            this.device = device;
            this.listener = listener;
        }

        public CastDevice getDevice() {
            return device;
        }

        public static Builder builder(CastDevice device, Listener listener) {
            return new Builder(new CastOptions(device, listener));
        }

        public static final class Builder {
            private final CastOptions options;

            private Builder(CastOptions options) {
                this.options = options;
            }

            public CastOptions build() {
                return options;
            }
        }
    }

    public static final class ApplicationConnectionResult {
        private final Status status;
        private final ApplicationMetadata metadata;
        private final String sessionId;
        private final String applicationStatus;
        private final boolean wasLaunched;

        ApplicationConnectionResult(Status status, ApplicationMetadata metadata, String sessionId,
                String applicationStatus, boolean wasLaunched) {
            this.status = status;
            this.metadata = metadata;
            this.sessionId = sessionId;
            this.applicationStatus = applicationStatus;
            this.wasLaunched = wasLaunched;
        }

        public Status getStatus() {
            return status;
        }

        public ApplicationMetadata getApplicationMetadata() {
            return metadata;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getApplicationStatus() {
            return applicationStatus;
        }

        public boolean getWasLaunched() {
            return wasLaunched;
        }
    }

    public static final class CastApi {
        private CastApi() {
        }

        public static PendingResult<ApplicationConnectionResult> launchApplication(
                GoogleApiClient client, String applicationId, boolean relaunchIfRunning) {
            // A client that is not connected yields a failed result here instead of whatever error
            // the library gives.
            if (!client.isConnected()) {
                return new PendingResult<ApplicationConnectionResult>(
                        new ApplicationConnectionResult(new Status(ERROR), null, null, null, false));
            }
            // relaunchIfRunning is ignored: an app already running with the same id is always
            // joined, whereas the library relaunches it when the flag is true.
            CastOptions options = client.getCastOptions();
            return new PendingResult<ApplicationConnectionResult>(
                    options.device.launch(applicationId, options.listener));
        }

        public static PendingResult<Status> sendMessage(GoogleApiClient client, String namespace,
                String message) {
            // The namespace is not checked; the device only records the message, and it fails when
            // no receiver app is running, rather than being delivered to a receiver.
            boolean sent = client.isConnected()
                    && client.getCastOptions().device.receive(namespace, message);
            return new PendingResult<Status>(new Status(sent ? 0 : ERROR));
        }

        public static void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                MessageReceivedCallback callback) throws IOException {
            if (!client.isConnected()) {
                throw new IOException("Not connected to the device");
            }
            client.getCastOptions().device.setChannel(namespace, callback);
        }

        public static void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace)
                throws IOException {
            setMessageReceivedCallbacks(client, namespace, null);
        }
    }
}
