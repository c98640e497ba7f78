/*
 * Stand-in for the push service's client: registration answers at once with a device token made
 * from the app's package name; unregistering is only logged under the tag "XGPushManager".
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class XGPushManager {
	private static final String TAG = "XGPushManager";

	public static void registerPush(Context context, XGIOperateCallback callback) {
		String token = UUID.nameUUIDFromBytes(context.getPackageName().getBytes(StandardCharsets.UTF_8)).toString();
		// Answers at once here, while the real SDK calls back after registering online.
		callback.onSuccess(token.replace("-", ""), 0);
	}

	public static void unregisterPush(Context context) {
		Log.d(TAG, "unregisterPush " + context.getPackageName());
	}
}
