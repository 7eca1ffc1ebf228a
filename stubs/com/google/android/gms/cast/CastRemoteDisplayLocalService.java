/*
 * Stand-in for the cast API's remote display service (Google Play services, not here): it only
 * keeps the notification settings that NotificationSettingsRunnable hands it.
 */
package com.google.android.gms.cast;

public class CastRemoteDisplayLocalService {
    private NotificationSettings notificationSettings;

    static void access$5300(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }

    public static class NotificationSettings {
    }
}
