/*
 * Static forwarding layer with no state of its own beyond one listener field. Each entry point
 * reads the registered IpcamClientInterface once and passes the report's arguments through
 * unchanged, on whatever thread the caller used.
 */
package object.kguard.client;

/**
 * Where the P2P library's callbacks enter the app: its static entry points hand each report on to
 * the registered interface, and drop it while none is set.
 */
public class BridgeService {
	public static boolean bAlarmCallOpen = true;

	/**
	 * Only one listener at a time: setting a new one replaces the old one, and setting null stops
	 * delivery.
	 */
	private static IpcamClientInterface ipcamClientInterface = null;

	public static void setIpcamClientInterface(IpcamClientInterface ipcamClient) {
		ipcamClientInterface = ipcamClient;
	}

	public static void PPPPMsgNotify(String did, int type, int param) {
		// Read into a local so that the null check and the call see the same listener, even if
		// another thread replaces the field in between.
		IpcamClientInterface ipcamClient = ipcamClientInterface;
		if (ipcamClient != null) {
			ipcamClient.BSMsgNotifyData(did, type, param);
		}
	}

	public static void PPPPSnapshotNotify(String did, byte[] bImage, int len) {
		IpcamClientInterface ipcamClient = ipcamClientInterface;
		if (ipcamClient != null) {
			ipcamClient.BSSnapshotNotify(did, bImage, len);
		}
	}

	public static void CallBack_UserParams(String did, String user1, String pwd1, String user2,
			String pwd2, String user3, String pwd3) {
		IpcamClientInterface ipcamClient = ipcamClientInterface;
		if (ipcamClient != null) {
			ipcamClient.callBackUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
		}
	}

	public interface IpcamClientInterface {
		void BSMsgNotifyData(String did, int type, int param);

		void BSSnapshotNotify(String did, byte[] bImage, int len);

		void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2,
				String user3, String pwd3);
	}
}
