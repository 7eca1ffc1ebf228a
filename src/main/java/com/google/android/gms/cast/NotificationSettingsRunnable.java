/*
 * Holds a cast display service and its notification settings so that run() can later pass both to
 * a static method of CastRemoteDisplayLocalService, on whichever thread executes this Runnable.
 */
package com.google.android.gms.cast;

final class NotificationSettingsRunnable implements Runnable {
	private CastRemoteDisplayLocalService service;
	private CastRemoteDisplayLocalService.NotificationSettings settings;
	
	NotificationSettingsRunnable(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
		this.service = service;
        this.settings = settings;
	}

	@Override
	public final void run() {
		CastRemoteDisplayLocalService.access$5300(this.service, this.settings);
	}

}
