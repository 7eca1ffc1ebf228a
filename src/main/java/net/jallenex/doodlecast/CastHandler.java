/*
 * Runs one cast session for the app, held as a process-wide singleton. When the user picks a
 * device in the media route menu, the MediaRouter callback builds a GoogleApiClient for it; once
 * connected, the handler launches the receiver app named by the app_id string and registers a
 * message channel on the namespace string, then notifies the OnConnectedToCastcallback. Outgoing
 * text goes through sendMessage, and incoming text is handed to the ServerMessageCallback. The
 * client, channel and the two flags are shared by all the callbacks and are cleared together by
 * teardown. The owning screen must call onResume and onPause to start and stop device scanning,
 * and onDestroy to end the session.
 */
package net.jallenex.doodlecast;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

import net.jallenex.doodlecast.activity.DoodlecastEntryActivity;
import net.jallenex.doodlecast.state.GameStateManager;

import org.json.JSONObject;

public class CastHandler {

    /**
     * Null until createInstance has run for the first time.
     */
    private static CastHandler instance;

    /**
     * Only the first call builds the handler. Later calls return that same instance and ignore
     * their arguments, so the context, resources and connect callback from the first call stay in
     * use.
     */
    public static synchronized CastHandler createInstance(
            Context context,
            Resources resources,
            OnConnectedToCastcallback onConnectedCallback)
    {
        if (instance != null)
            return instance;

        instance = new CastHandler(context, resources, onConnectedCallback);
        return instance;
    }

    /**
     * Returns null if createInstance has not been called yet.
     */
    public static synchronized CastHandler getInstance()
    {
        return instance;
    }

    public interface ServerMessageCallback {
        public void onMessageReceived(String message);
    }

    public interface OnConnectedToCastcallback {
        public void onChannelEstablished();
    }

    private final MediaRouter mMediaRouter;
    /**
     * Public so other code can reuse the same Cast route filter that onCreateOptionsMenu gives to
     * the menu button.
     */
    public MediaRouteSelector mMediaRouteSelector;
    private final MediaRouter.Callback mMediaRouterCallback;
    private CastDevice mSelectedDevice;
    private GoogleApiClient mApiClient;
    private Cast.Listener mCastListener;
    private ConnectionCallbacks mConnectionCallbacks;
    private ConnectionFailedListener mConnectionFailedListener;
    /**
     * Set only after the receiver app launched and its message callbacks were registered.
     * isConnected and sendMessage both treat a null value as having no session.
     */
    private DoodleCastChannel mChannel;
    /**
     * Set true on a successful launch. teardown reads it to decide whether the channel callbacks
     * must be unregistered before disconnecting.
     */
    private boolean mApplicationStarted;
    /**
     * Set by onConnectionSuspended. onConnected reads it to tell a reconnect apart from a first
     * connection.
     */
    private boolean mWaitingForReconnect;

    private final OnConnectedToCastcallback onConnectedToCastCallback;

    private final Context mContext;

    /**
     * May be null. In that case DoodleCastChannel logs each incoming message and drops it.
     */
    private ServerMessageCallback mServerMessageCallback;

    private CastHandler(Context context, Resources resources, OnConnectedToCastcallback onConnectedCallback)
    {
        mContext = context;

        this.onConnectedToCastCallback = onConnectedCallback;

        mMediaRouter = MediaRouter.getInstance(context);

        // Prints the router's routes and providers to standard output at construction, for
        // diagnostics only.
        System.out.println(mMediaRouter.getDefaultRoute());
        System.out.println(mMediaRouter.getProviders());
        System.out.println(mMediaRouter.getRoutes());
        System.out.println(mMediaRouter.getSelectedRoute());

        // Matches only routes that can run the receiver with this app_id. onConnected launches the
        // same ID.
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(resources.getString(R.string.app_id)))
                .build();

        mMediaRouterCallback = new MyMediaRouterCallback();
    }

    public void onResume() {

        // Active scanning runs from resume until onPause removes this same callback object, so the
        // two calls must stay paired.
        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    public void onPause() {

        mMediaRouter.removeCallback(mMediaRouterCallback);
    }

    /**
     * Ends the session but leaves the router callback in place. onPause is what removes it.
     */
    public void onDestroy()
    {
        teardown();
    }

    /**
     * Requires the menu to contain media_route_menu_item backed by a MediaRouteActionProvider. The
     * cast button then lists only routes matching mMediaRouteSelector.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
        MediaRouteActionProvider mediaRouteActionProvider =
                (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
        mediaRouteActionProvider.setRouteSelector(mMediaRouteSelector);
        return true;
    }

    /**
     * Uses mSelectedDevice, which onRouteSelected must set first. connect() returns at once, and
     * the outcome arrives later at ConnectionCallbacks.onConnected or
     * ConnectionFailedListener.onConnectionFailed.
     */
    private void launchReceiver() {
        try {
            mCastListener = new Cast.Listener() {

                @Override
                public void onApplicationDisconnected(int errorCode) {
                    Log.i(Debug.TAG, "application has stopped");
                    teardown();
                }

            };

            mConnectionCallbacks = new ConnectionCallbacks();
            mConnectionFailedListener = new ConnectionFailedListener();
            Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions
                    .builder(mSelectedDevice, mCastListener);

            mApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(Cast.API, apiOptionsBuilder.build())
                    .addConnectionCallbacks(mConnectionCallbacks)
                    .addOnConnectionFailedListener(mConnectionFailedListener)
                    .build();

            mApiClient.connect();
        } catch (Exception e) {
            // Any failure while building or connecting is only logged. No session is set up and no
            // callback fires.
            Log.e(Debug.TAG, "Failed launchReceiver", e);
        }
    }

    /**
     * Order matters here: the channel callbacks are removed while the client is still usable, then
     * the client disconnects, and only then is it dropped. A repeat call finds mApiClient null and
     * only resets mSelectedDevice and mWaitingForReconnect.
     */
    private void teardown() {
        if (mApiClient != null) {
            if (mApplicationStarted) {
                try {
                    if (mChannel != null) {
                        Cast.CastApi.removeMessageReceivedCallbacks(
                                mApiClient,
                                mChannel.getNamespace());
                        mChannel = null;
                    }
                } catch (IOException e) {
                    Log.e(Debug.TAG, "Exception while removing channel", e);
                }

                mApplicationStarted = false;
            }

            // Disconnects only an already connected client, because a client that is still
            // connecting is dropped without a disconnect call.
            if (mApiClient.isConnected()) {
                mApiClient.disconnect();
            }

            mApiClient = null;
        }

        mSelectedDevice = null;
        mWaitingForReconnect = false;
    }

    /**
     * Sends the object's toString() form, so callers can pass a built JSONObject directly.
     */
    public void sendMessage(JSONObject jsonMessage)
    {
        sendMessage(jsonMessage.toString());
    }


    public void sendMessage(String message)
    {
        // With no session or no channel yet, the message is logged and discarded. The caller gets
        // no error, so messages sent before onChannelEstablished are lost.
        if (mApiClient == null || mChannel == null)
        {
            Log.i(Debug.TAG, "Unable to send message since : " + mApiClient + " " + mChannel);
            return;
        }
        try
        {
            Log.d(Debug.TAG,"Sending message: "+message);

            // Sending happens asynchronously. A failed Status is only logged from the result
            // callback, and nothing is retried.
            Cast.CastApi.sendMessage(mApiClient, mChannel.getNamespace(), message).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status result) {
                    if (!result.isSuccess()) {
                        Log.e(Debug.TAG, "Sending message failed");
                    }
                }
            });
        } catch (Exception e)
        {
            Log.e(Debug.TAG, "Exception while sending message", e);
        }
    }

    public void setServerMessageCallback(ServerMessageCallback serverMessageCallback) {
        this.mServerMessageCallback = serverMessageCallback;
    }

    /**
     * True from channel registration in onConnected until teardown or a failed re-registration
     * clears mChannel.
     */
    public boolean isConnected() {
        return mChannel != null;
    }

    /**
     * Selecting the default route makes MediaRouter unselect the cast route. That reaches
     * onRouteUnselected, which runs teardown.
     */
    public void disconnect() {
        mMediaRouter.getDefaultRoute().select();
    }


    /**
     * Non-static inner class, so it can reach mContext for the namespace string and the current
     * mServerMessageCallback.
     */
    class DoodleCastChannel implements Cast.MessageReceivedCallback {

        public String getNamespace() {
            return mContext.getString(R.string.namespace);
        }

        /*
         * Receive message from the receiver app
         */
        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
            Log.i(Debug.TAG, "onMessageReceived: " + message);
            // The callback is read on every message, so setServerMessageCallback can swap handlers
            // mid-session.
            if (mServerMessageCallback != null) {
                mServerMessageCallback.onMessageReceived(message);
            } else {
                Log.i(Debug.TAG, "No serverMessageCallback. Ignoring message");
            }
        }

    }

    /**
     * Google Play services callbacks
     */
    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        /**
         * Runs for both the first connection and every reconnection of mApiClient. Which path it
         * takes depends on mWaitingForReconnect together with mChannel.
         */
        @Override
        public void onConnected(Bundle connectionHint) {
            Log.i(Debug.TAG, "onConnected");

            if (mApiClient == null) {
                // Already torn down
                return;
            }

            try {
                // After a suspension the app is still running, so only the channel is registered
                // again on the same namespace instead of launching a second time. A suspension
                // before the channel was made launches the app as on a first connection.
                if (mWaitingForReconnect && mChannel != null) {
                    // Cleared first, so that a later suspension starts a fresh reconnect cycle.
                    mWaitingForReconnect = false;

                    // Check if the receiver app is still running
                    if ((connectionHint != null)
                            && connectionHint.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
                        Log.i(Debug.TAG, "App  is no longer running");
                        teardown();
                    } else {
                        // Re-create the custom message channel
                        try {
                            Cast.CastApi.setMessageReceivedCallbacks(
                                    mApiClient,
                                    mChannel.getNamespace(),
                                    mChannel);
                        } catch (IOException e) {
                            Log.e(Debug.TAG, "Exception while creating channel", e);
                            // Nulled before teardown so teardown does not try to remove callbacks
                            // that never registered.
                            mChannel = null;
                            teardown();
                        }
                    }
                } else {
                    // Launch the receiver app
                    Cast.CastApi.launchApplication(mApiClient, mContext.getString(R.string.app_id), false)
                            .setResultCallback(
                                    new ResultCallback<Cast.ApplicationConnectionResult>() {
                                        // Runs later on the launch result. Passing false to
                                        // launchApplication joins an instance that is already
                                        // running instead of restarting it, and wasLaunched in the
                                        // log shows which one happened.
                                        @Override
                                        public void onResult(Cast.ApplicationConnectionResult result) {
                                            Status status = result.getStatus();
                                            Log.i(Debug.TAG,
                                                    "ApplicationConnectionResultCallback.onResult: statusCode"
                                                            + status.getStatusCode());
                                            if (status.isSuccess()) {
                                                ApplicationMetadata applicationMetadata = result.getApplicationMetadata();
                                                String sessionId = result.getSessionId();
                                                String applicationStatus = result.getApplicationStatus();
                                                boolean wasLaunched = result.getWasLaunched();
                                                Log.i(Debug.TAG, "application name: "
                                                        + applicationMetadata.getName() + ", status: "
                                                        + applicationStatus + ", sessionId: "
                                                        + sessionId + ", wasLaunched: " + wasLaunched);
                                                // Marked as started before the channel exists, so
                                                // any later teardown enters the channel cleanup
                                                // branch.
                                                mApplicationStarted = true;

                                                // Create the custom message
                                                // channel
                                                mChannel = new DoodleCastChannel();
                                                try {
                                                    Cast.CastApi.setMessageReceivedCallbacks(
                                                            mApiClient,
                                                            mChannel.getNamespace(),
                                                            mChannel);
                                                } catch (IOException e) {
                                                    Log.e(Debug.TAG, "Exception while creating channel", e);
                                                    mChannel = null;
                                                    teardown();
                                                    return;
                                                }

                                                // The listener fires only after registration
                                                // succeeded, so isConnected is already true when it
                                                // runs.
                                                onConnectedToCastCallback.onChannelEstablished();
                                            } else {
                                                Log.e(Debug.TAG, "application could not launch");
                                                // A failed launch clears the client and device. The
                                                // user has to pick the route again to retry.
                                                teardown();
                                            }
                                        }
                                    });
                }
            } catch (Exception e) {
                // Exceptions from the launch or re-registration calls are only logged, and the
                // client stays connected.
                Log.e(Debug.TAG, "Failed to launch application", e);
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.i(Debug.TAG, "onConnectionSuspended");
            // The next onConnected re-registers the existing channel if there is one; otherwise it
            // launches the app again.
            mWaitingForReconnect = true;
        }
    }

    /**
     * Google Play services callbacks
     */
    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Log.e(Debug.TAG, "onConnectionFailed ");
            // A failed connection clears the client and the selected device. No further callbacks
            // come from that client.
            teardown();
        }
    }

    /**
     * Callback for MediaRouter events
     */
    private class MyMediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.i(Debug.TAG, "onRouteSelected");

            // Handle the user route selection.
            mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
            launchReceiver();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.i(Debug.TAG, "onRouteUnselected: info=" + info);

            // teardown already clears mSelectedDevice.
            teardown();
            mSelectedDevice = null;

            // Unless the entry screen is in front, this opens the entry screen and finishes the
            // current foreground activity, so that activity leaves the back stack.
            if(! (GameStateManager.getForegroundActivity() instanceof DoodlecastEntryActivity)) {
                DoodlecastEntryActivity.goHere(mContext);
                GameStateManager.getForegroundActivity().finish();
            }
        }
    }
}
