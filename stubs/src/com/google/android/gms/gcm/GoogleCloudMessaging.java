// Stands in for Google Play services' GoogleCloudMessaging: registration ids made locally from the sender ids and the app's package.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/** The same app and senders always get the same id. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) throw new IOException("INVALID_SENDER");
		String key = context.getPackageName() + ":" + TextUtils.join(",", senderIds);
		// Never fails offline, unlike GoogleCloudMessaging, which throws IOException
		// SERVICE_NOT_AVAILABLE when it cannot reach the service.
		return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
	}
}
