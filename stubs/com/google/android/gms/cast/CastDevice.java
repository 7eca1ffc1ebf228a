/*
 * Stand-in for a cast receiver device, which is hardware reached through the Google Play services
 * app and cannot run here. It runs one receiver app at a time, keeps every message the phone sends
 * to it, in order, and lets a test or the start class send a receiver message back to the phone.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CastDevice implements Serializable {

    /** The key under which a cast route's extras hold its device. */
    public static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String name;
    private final transient List<String> sentMessages = new ArrayList<String>();
    private final transient Map<String, Cast.MessageReceivedCallback> channels =
            new HashMap<String, Cast.MessageReceivedCallback>();
    private transient Cast.Listener listener;
    private String runningAppId;
    private String sessionId;

    public CastDevice(String name) {
        this.name = name;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        return extras == null ? null : (CastDevice) extras.getSerializable(EXTRA_CAST_DEVICE);
    }

    /** The messages the phone has sent, oldest first. */
    public List<String> getSentMessages() {
        return sentMessages;
    }

    /** The receiver sends a message on a namespace; it reaches the callback registered there. */
    public void sendToPhone(String namespace, String message) {
        Cast.MessageReceivedCallback callback = channels.get(namespace);
        if (callback != null) {
            callback.onMessageReceived(this, namespace, message);
        }
    }

    /** The receiver app stops, as when another sender or the TV closes it. */
    public void stopApplication() {
        runningAppId = null;
        channels.clear();
        if (listener != null) {
            listener.onApplicationDisconnected(0);
        }
    }

    Cast.ApplicationConnectionResult launch(String appId, Cast.Listener appListener) {
        boolean wasLaunched = !appId.equals(runningAppId);
        if (wasLaunched) {
            runningAppId = appId;
            sessionId = UUID.randomUUID().toString();
        }
        listener = appListener;
        return new Cast.ApplicationConnectionResult(new com.google.android.gms.common.api.Status(0),
                new ApplicationMetadata(appId), sessionId, "running on " + name, wasLaunched);
    }

    boolean receive(String namespace, String message) {
        if (runningAppId == null) {
            return false;
        }
        sentMessages.add(message);
        return true;
    }

    void setChannel(String namespace, Cast.MessageReceivedCallback callback) {
        if (callback == null) {
            channels.remove(namespace);
        } else {
            channels.put(namespace, callback);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
