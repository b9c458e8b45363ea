/*
 * Plain stand-in for Google Play services (a device service, not rebuilt here): push
 * messaging. register answers this device's registration id (one per process until unregister);
 * a push message arrives as the RECEIVE broadcast and has the message type "gcm".
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static String sRegistrationId;

	private GoogleCloudMessaging() {
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (sRegistrationId == null) {
			sRegistrationId = "gcm-" + UUID.randomUUID();
		}
		return sRegistrationId;
	}

	public synchronized void unregister() throws IOException {
		sRegistrationId = null;
	}

	public String getMessageType(Intent intent) {
		return ACTION_RECEIVE.equals(intent.getAction()) ? MESSAGE_TYPE_MESSAGE : null;
	}
}
