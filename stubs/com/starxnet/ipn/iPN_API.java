/*
 * Stand-in for the push relay service's client (a server): kept in memory. A token is made from
 * the query's inputs, so the same inputs give the same token; a subscription needs a token issued
 * here and gets a subscriber ID, the same one again for the same token and target; an unsubscribe
 * removes the subscription it names.
 */
package com.starxnet.ipn;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

public class iPN_API {
	private static final int ERROR = -1;
	private static final HashSet<String> tokens = new HashSet<String>();
	private static final HashMap<String, Integer> subscriptions = new HashMap<String, Integer>();
	private static int nextSubscriberID = 1;

	public static synchronized void iPN_NetworkDetect() {
	}

	/** Writes a zero-terminated ASCII token into out. */
	public static synchronized int iPN_QueryToken(String did, String event, String target, byte[] out, String aesKey) {
		String token = UUID.nameUUIDFromBytes((did + "\n" + event + "\n" + target + "\n" + aesKey)
				.getBytes(StandardCharsets.UTF_8)).toString();
		byte[] bytes = token.getBytes(StandardCharsets.US_ASCII);
		if (out.length <= bytes.length) {
			return ERROR;
		}
		System.arraycopy(bytes, 0, out, 0, bytes.length);
		out[bytes.length] = 0;
		tokens.add(token);
		return 0;
	}

	public static synchronized int iPN_Subscribe_XinGe(String token, String aesKey, String target, int[] subscriberID) {
		if (!tokens.contains(token)) {
			return ERROR;
		}
		String key = token + "\n" + target;
		if (!subscriptions.containsKey(key)) {
			subscriptions.put(key, nextSubscriberID++);
		}
		subscriberID[0] = subscriptions.get(key);
		return 0;
	}

	public static synchronized int iPN_UnSubscribe_XinGe(String token, String aesKey, int subscriberID) {
		for (Map.Entry<String, Integer> subscription : subscriptions.entrySet()) {
			if (subscription.getValue() == subscriberID && subscription.getKey().startsWith(token + "\n")) {
				subscriptions.remove(subscription.getKey());
				return 0;
			}
		}
		return ERROR;
	}
}
