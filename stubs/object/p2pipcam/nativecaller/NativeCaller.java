/*
 * Stand-in for the camera maker's P2P library (JNI), which talks to the cameras. No camera answers
 * here: a session that starts is reported as the library reports a camera that is not online
 * (status 6), and every other call is only logged under the tag "NativeCaller".
 */
package object.p2pipcam.nativecaller;

import android.util.Log;

import object.kguard.client.BridgeService;

public class NativeCaller {
	private static final String TAG = "NativeCaller";

	public static void Init() {
		Log.d(TAG, "Init");
	}

	public static void StartPPPP(String did, String user, String pwd) {
		Log.d(TAG, "StartPPPP " + did);
		BridgeService.PPPPMsgNotify(did, 0, 6);
	}

	public static void StopPPPP_Debug(String did, String tag) {
		Log.d(TAG, "StopPPPP " + did + " " + tag);
	}

	public static void PPPGetSystemParamsWrapper(String did) {
		Log.d(TAG, "PPPGetSystemParamsWrapper " + did);
	}

	public static void PPPPGetSystemParams(String did, int type) {
		Log.d(TAG, "PPPPGetSystemParams " + did + " " + type);
	}
}
