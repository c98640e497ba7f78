/*
 * Robolectric tests that drive IpcamClientActivity end to end. Cameras are seeded through
 * DataBaseHelper, and the activity is launched and waited on until its background connection and
 * push work settle. The tests then feed in button clicks, list taps, activity results and
 * BridgeService callbacks. Effects are checked in three places: the list rows and the static
 * listAdapter, the stored database rows, and both the library calls logged under the NativeCaller
 * tag and the broadcasts the app sends.
 */
package object.kguard.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.starxnet.ipn.iPN_API;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, driven as the app drives it: through its views and the library's calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IpcamClientActivityTest {
	/**
	 * Key passed to every iPN_API call the tests make directly.
	 */
	private static final String KEY = "0123456789ABCDEF";
	/**
	 * The demo entry stored as KG_IPCamDemo is listed under one of these DIDs, so the tests check
	 * membership rather than a single value.
	 */
	private static final List<String> DEMO = Arrays.asList("KOCG-000076-ZLFFV", "KOCG-000499-SSZEW", "KOCG-004025-ECPUH");
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same helper the app gets from getInstance, since both use the test application's
	 * context; rows stored here are the ones the activity loads.
	 */
	private final DataBaseHelper db = DataBaseHelper.getInstance(app);
	private ActivityController<IpcamClientActivity> controller;
	private IpcamClientActivity activity;

	// --- start ---

	@Test
	public void startListsStoredCamerasStartsSessionsAndRegistersPush() throws Exception {
		store("START-000001-AAAAA");
		// The demo entry is listed second, with guest/123456 credentials in place of the stored
		// x/y.
		db.createCamera("demo", "KG_IPCamDemo", "x", "y");
		launch();
		assertEquals(2, count());
		assertEquals("START-000001-AAAAA", text(row(0), R.id.camera_did));
		assertEquals("Not online", text(row(0), R.id.camera_status));
		assertTrue(library().contains("StartPPPP START-000001-AAAAA"));
		CameraParamsBean demo = IpcamClientActivity.listAdapter.getOnItem(1);
		assertTrue(DEMO.contains(text(row(1), R.id.camera_did)));
		assertEquals("guest", demo.getUser());
		assertEquals("123456", demo.getPwd());
		// A non-empty stored device token shows the push registration finished.
		assertFalse(deviceToken().isEmpty());
	}

	@Test
	public void startWithAlarmsOffUnregistersPush() throws Exception {
		// The alarm switch is turned off before launch; the token stays empty, and exactly one
		// XGPushManager log entry is expected.
		app.getSharedPreferences("MY_APP_SETTING", Context.MODE_PRIVATE).edit().putBoolean("ALARM_STATUS", false).commit();
		activity = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
		// launch() would wait for a device token that never comes here, so a fixed wait is used
		// instead.
		Thread.sleep(2500);
		idle();
		assertEquals("", deviceToken());
		assertEquals(1, ShadowLog.getLogsForTag("XGPushManager").size());
	}

	// --- add a camera ---

	@Test
	public void addCameraThroughForm() throws Exception {
		launch();
		Intent opened = openAdd();
		Intent data = form(opened, "ADD-000001-AAAAA");
		// A fresh form returns option 1, an add.
		assertEquals(1, data.getIntExtra("camera_option", 0));
		answer(opened, 1000, data);
		// Subscription runs off the main thread, so the stored token and ID fill in later.
		waitFor(() -> subscribed("ADD-000001-AAAAA"));
		assertEquals("cam ADD-000001-AAAAA", text(row(0), R.id.camera_name));
		assertEquals("Not online", text(row(0), R.id.camera_status));
		assertEquals("ADD-000001-AAAAA", broadcasts("del_add_modify_camera").get(0).getStringExtra("cameraid"));
		// The add broadcast carries type 1 and the new DID.
		assertEquals(1, broadcasts("del_add_modify_camera").get(0).getIntExtra("type", 0));
		click(R.id.main_edit);
		// Edit mode swaps in the edit adapter, which holds the same camera.
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("ADD-000001-AAAAA", text(row(0), R.id.camera_did));
		click(R.id.main_edit);
		Intent again = openAdd();
		// The result and the teardown both run while the test holds the activity's monitor. The
		// wait below checks that the camera added just before destroy still receives a subscribe
		// ID.
		synchronized (activity) {
			answer(again, 1000, result(1, null, "ADD-000002-BBBBB"));
			controller.pause().stop().destroy();
		}
		waitFor(() -> !IpcamClientActivity.listAdapter.getCameraInfoByDID("ADD-000002-BBBBB").getSubscribeID().isEmpty());
	}

	@Test
	public void demoCameraIsNotStoredAndTheTwentyFirstIsRefused() throws Exception {
		// Stores nineteen cameras, 10 through 28.
		for (int i = 10; i < 29; i++) {
			store("CAP-0000" + i + "-AAAAA");
		}
		launch();
		Intent opened = openAdd();
		answer(opened, 1000, result(1, null, "KG_IPCamDemo"));
		// The demo entry brings the list to 20; it is listed but not stored.
		assertEquals(20, count());
		assertTrue(DEMO.contains(IpcamClientActivity.listAdapter.getOnItem(19).getDid()));
		assertNull(stored("KG_IPCamDemo"));
		// At 20 cameras a further add is refused with a toast and not stored.
		answer(opened, 1000, result(1, null, "CAP-000099-AAAAA"));
		assertEquals(20, count());
		assertEquals(activity.getString(R.string.add_camer_no_add), ShadowToast.getTextOfLatestToast());
		assertNull(stored("CAP-000099-AAAAA"));
	}

	// --- edit a camera; the form's P2PDisconnect ---

	@Test
	public void editCameraThroughFormWithNewDid() throws Exception {
		store("EDIT-000001-AAAAA");
		launch();
		String[] old = stored("EDIT-000001-AAAAA");
		click(R.id.main_edit);
		// In edit mode a row tap opens the form in edit mode (option 2) with the stored password
		// and request code 1000.
		tap(0);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		assertEquals(2, started.intent.getIntExtra("camera_option", 0));
		assertEquals("pw", started.intent.getStringExtra("camera_pwd"));
		// Cleared so that only the form's own library calls are recorded.
		ShadowLog.clear();
		Intent data = form(started.intent, "EDIT-000002-BBBBB");
		assertEquals("EDIT-000001-AAAAA", data.getStringExtra("camera_old_id"));
		// A changed DID makes the form stop the old session through P2PDisconnect before it
		// returns.
		assertEquals(Arrays.asList("StopPPPP EDIT-000001-AAAAA 99999"), library());
		answer(started.intent, 1000, data);
		waitFor(() -> subscribed("EDIT-000002-BBBBB"));
		// The stored row moves to the new DID; the old one is gone and the list keeps one row.
		assertNull(stored("EDIT-000001-AAAAA"));
		assertTrue(library().contains("StartPPPP EDIT-000002-BBBBB"));
		assertEquals("EDIT-000002-BBBBB", text(row(0), R.id.camera_did));
		assertEquals("EDIT-000002-BBBBB", IpcamClientActivity.listAdapter.getOnItem(0).getDid());
		Intent change = broadcasts("del_add_modify_camera").get(0);
		assertEquals(2, change.getIntExtra("type", 0));
		// The edit broadcast carries type 2 and the previous DID as olddid.
		assertEquals("EDIT-000001-AAAAA", change.getStringExtra("olddid"));
		// -1 is expected here, after the app has removed the old subscription.
		assertEquals(-1, iPN_API.iPN_UnSubscribe_XinGe(old[4], KEY, Integer.parseInt(old[5])));
	}

	@Test
	public void formKeepsSessionWhenDidIsUnchangedAndConnectStartsOne() throws Exception {
		launch();
		// Opened directly with an edit Intent, without going through the list.
		Intent opened = new Intent(activity, AddCameraActivity.class).putExtras(result(2, null, "KEEP-000001-AAAAA"));
		ShadowLog.clear();
		assertEquals("KEEP-000001-AAAAA", form(opened, "KEEP-000001-AAAAA").getStringExtra("camera_old_id"));
		// The DID is unchanged, so no library call is made.
		assertTrue(library().isEmpty());
		// P2PConnect on the activity starts a session directly.
		activity.P2PConnect("KEEP-000001-AAAAA", "admin", "pw");
		assertEquals(Arrays.asList("StartPPPP KEEP-000001-AAAAA"), library());
	}

	// --- other results of the form ---

	@Test
	public void optionThreeUpdatesListOnlyAndOtherResendsStatus() throws Exception {
		store("OPT-000001-AAAAA");
		store("OPT-000002-BBBBB");
		launch();
		Intent opened = openAdd();
		// Option 3 with an unchanged DID renames the list row but not the stored row, and stops
		// and restarts the session.
		Intent data = result(3, "OPT-000001-AAAAA", "OPT-000001-AAAAA");
		data.putExtra("camera_name", "renamed");
		ShadowLog.clear();
		answer(opened, 1000, data);
		assertEquals("renamed", text(row(0), R.id.camera_name));
		assertEquals("cam OPT-000001-AAAAA", stored("OPT-000001-AAAAA")[0]);
		assertEquals(Arrays.asList("StopPPPP OPT-000001-AAAAA 4444", "StartPPPP OPT-000001-AAAAA"), library());
		int before = broadcasts("camera_status_change").size();
		// A result without camera_option resends every camera's status, one broadcast each and two
		// here, with the second camera's broadcast last.
		answer(opened, 1000, new Intent("other"));
		List<Intent> status = broadcasts("camera_status_change");
		assertEquals(before + 2, status.size());
		assertEquals("OPT-000002-BBBBB", status.get(before + 1).getStringExtra("cameraid"));
		assertEquals(6, status.get(before + 1).getIntExtra("pppp_status", 0));
	}

	// --- edit mode ---

	@Test
	public void editModeSelectsAndDeletesCameras() throws Exception {
		store("DEL-000001-AAAAA");
		store("DEL-000002-BBBBB");
		db.createCamera("demo", "KG_IPCamDemo", "x", "y");
		launch();
		String[] first = stored("DEL-000001-AAAAA");
		CameraParamsBean demo = IpcamClientActivity.listAdapter.getOnItem(2);
		click(R.id.main_edit);
		// Edit mode retitles the button to Done and shows the delete bar.
		assertEquals("Done", ((Button) activity.findViewById(R.id.main_edit)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.del_bottom_layout).getVisibility());
		// With nothing selected, delete shows no dialog.
		click(R.id.main_delete_camera);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(R.id.main_selectall);
		assertTrue(((CheckBox) row(1).findViewById(R.id.camera_check)).isChecked());
		// After select all, reverse clears every row.
		click(R.id.main_selectreverse);
		assertFalse(((CheckBox) row(0).findViewById(R.id.camera_check)).isChecked());
		// Checks only the first camera.
		row(0).findViewById(R.id.camera_check).performClick();
		ShadowLog.clear();
		click(R.id.main_delete_camera);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.del_alert), shadowOf(dialog).getMessage().toString());
		// Confirming deletes the stored row, stops the session and broadcasts type 4.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(stored("DEL-000001-AAAAA"));
		assertEquals(2, count());
		assertEquals(2, list().getAdapter().getCount());
		assertTrue(library().contains("StopPPPP DEL-000001-AAAAA 66666"));
		assertEquals(4, broadcasts("del_add_modify_camera").get(0).getIntExtra("type", 0));
		// Unsubscribing happens off the main thread, so the short sleep lets it finish before the
		// check.
		Thread.sleep(200);
		assertEquals(-1, iPN_API.iPN_UnSubscribe_XinGe(first[4], KEY, Integer.parseInt(first[5])));
		// Deleting the rest, the demo entry included, empties the list and leaves edit mode.
		click(R.id.main_selectall);
		click(R.id.main_delete_camera);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, count());
		assertTrue(library().contains("StopPPPP " + demo.getDid() + " 66666"));
		Thread.sleep(200);
		assertEquals(-1, iPN_API.iPN_UnSubscribe_XinGe(demo.getSubscribeToken(), KEY, Integer.parseInt(demo.getSubscribeID())));
		assertEquals("Edit", ((Button) activity.findViewById(R.id.main_edit)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.del_bottom_layout).getVisibility());
		// Back in normal mode the ListView shows the static listAdapter again.
		assertSame(IpcamClientActivity.listAdapter, list().getAdapter());
		click(R.id.main_edit);
		// With no cameras, Edit only shows a prompt to add one and stays out of edit mode.
		assertEquals(activity.getString(R.string.main_plea_addcam), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.del_bottom_layout).getVisibility());
	}

	// --- refresh ---

	@Test
	public void refreshRestartsSessionsBehindTheProgressBar() throws Exception {
		store("REF-000001-AAAAA");
		launch();
		ShadowLog.clear();
		// Refresh shows the progress bar in place of the button, stops and then restarts each
		// session, and brings the button back after a delay.
		click(R.id.refresh);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.refresh).getVisibility());
		waitFor(() -> library().contains("StartPPPP REF-000001-AAAAA"));
		assertEquals("StopPPPP REF-000001-AAAAA 33333", library().get(0));
		// Covers the delay before the refresh button returns.
		Thread.sleep(4000);
		waitFor(() -> activity.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
	}

	// --- status reports ---

	@Test
	public void statusReportsUpdateRowsAndSessions() throws Exception {
		store("STAT-000001-AAAAA");
		launch();
		ShadowLog.clear();
		// A type 0 report with param 2 shows Online, rebroadcasts status 2 and requests the
		// camera's system params.
		BridgeService.PPPPMsgNotify("STAT-000001-AAAAA", 0, 2);
		idle();
		assertEquals("Online", text(row(0), R.id.camera_status));
		Intent status = broadcasts("camera_status_change").get(broadcasts("camera_status_change").size() - 1);
		assertEquals(2, status.getIntExtra("pppp_status", 0));
		assertEquals(Arrays.asList("PPPGetSystemParamsWrapper STAT-000001-AAAAA"), library());
		// Param 9 on type 0 shows Connection closed and stops the session, while a type 1 report
		// sets the bean's mode to 3.
		BridgeService.PPPPMsgNotify("STAT-000001-AAAAA", 0, 9);
		BridgeService.PPPPMsgNotify("STAT-000001-AAAAA", 1, 3);
		idle();
		assertEquals("Connection closed", text(row(0), R.id.camera_status));
		assertTrue(library().contains("StopPPPP STAT-000001-AAAAA 55555"));
		assertEquals(3, IpcamClientActivity.listAdapter.getOnItem(0).getMode());
	}

	// --- snapshots ---

	@Test
	public void snapshotsShowInTheRowUnlessTheyDoNotDecode() throws Exception {
		store("SNAP-000001-AAAAA");
		launch();
		byte[] image = jpeg();
		BridgeService.PPPPSnapshotNotify("SNAP-000001-AAAAA", image, image.length);
		idle();
		// A decodable JPEG for a listed DID becomes the row's picture.
		Bitmap shown = picture(0);
		assertNotNull(shown);
		// Bytes that do not decode leave the earlier picture in place.
		BridgeService.PPPPSnapshotNotify("SNAP-000001-AAAAA", new byte[] { 1, 2, 3 }, 3);
		idle();
		assertSame(shown, picture(0));
	}

	// --- settings ---

	@Test
	public void settingsOpenOnlyForAnOnlineAdministrator() throws Exception {
		store("SET-000001-AAAAA");
		launch();
		// Before an online status, settings only show a prompt toast.
		row(0).findViewById(R.id.camera_setting).performClick();
		assertEquals(activity.getString(R.string.main_setting_prompt), ShadowToast.getTextOfLatestToast());
		BridgeService.PPPPMsgNotify("SET-000001-AAAAA", 0, 2);
		// With admin/pw only in the first pair, the camera is not treated as administrator and
		// settings stay closed.
		BridgeService.CallBack_UserParams("SET-000001-AAAAA", "admin", "pw", "", "", "admin", "other");
		idle();
		row(0).findViewById(R.id.camera_setting).performClick();
		assertEquals(activity.getString(R.string.main_not_administrator), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// With admin/pw in the third pair, settings open with the camera's DID.
		BridgeService.CallBack_UserParams("SET-000001-AAAAA", "", "", "", "", "admin", "pw");
		row(0).findViewById(R.id.camera_setting).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("SET-000001-AAAAA", opened.getStringExtra("cameraid"));
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
		assertEquals("cam SET-000001-AAAAA\nSET-000001-AAAAA",
				((TextView) ((ViewGroup) setting.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
	}

	// --- tap a camera ---

	@Test
	public void tapReconnectsOrPlaysAndBackShowsTheLastPicture() throws Exception {
		store("PLAY-000001-AAAAA");
		launch();
		ShadowLog.clear();
		// Tapping a camera that is not online starts its session again.
		tap(0);
		assertEquals(Arrays.asList("StartPPPP PLAY-000001-AAAAA"), library());
		// After a param 5 status report, a tap neither restarts the session nor starts playback.
		BridgeService.PPPPMsgNotify("PLAY-000001-AAAAA", 0, 5);
		idle();
		ShadowLog.clear();
		tap(0);
		assertTrue(library().isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// Once online with mode 1, a tap opens playback with request 2 and camera_type 1.
		BridgeService.PPPPMsgNotify("PLAY-000001-AAAAA", 0, 2);
		BridgeService.PPPPMsgNotify("PLAY-000001-AAAAA", 1, 1);
		idle();
		tap(0);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2, started.requestCode);
		assertEquals(1, started.intent.getIntExtra("camera_type", 0));
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, started.intent).setup().get();
		play.onBackPressed();
		assertTrue(play.isFinishing());
		// A picture file named after the DID under ipcam/pic on external storage; the playback
		// result makes the list load it into the row.
		File dir = new File(Environment.getExternalStorageDirectory(), "ipcam/pic");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "PLAY-000001-AAAAA.jpg"))) {
			out.write(jpeg());
		}
		// Not shown until the playback result arrives.
		assertNull(picture(0));
		shadowOf(activity).receiveResult(started.intent, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
		waitFor(() -> picture(0) != null);
	}

	// --- home ---

	@Test
	public void homeOpensTheHomeScreen() throws Exception {
		launch();
		click(R.id.app_home);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(IpcamClientActivityFour.class.getName(), opened.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(IpcamClientActivityFour.class, opened).setup().get());
	}

	// --- push subscriptions ---

	@Test
	public void pushPassSubscribesAndRenewsChangedTokens() throws Exception {
		store("PUSH-000001-AAAAA");
		// A two-character DID is skipped by the push pass, so its stored token stays empty.
		store("PU");
		store("PUSH-000002-BBBBB");
		byte[] buffer = new byte[160];
		// Stores a token and ID obtained for another name against the second camera; launch must
		// replace both and remove that subscription.
		iPN_API.iPN_QueryToken("STALE", "Alarm_Test", "STALE", buffer, KEY);
		// The first 36 bytes of the buffer are read as the token.
		String stale = new String(buffer, 0, 36, "US-ASCII");
		int[] id = new int[1];
		iPN_API.iPN_Subscribe_XinGe(stale, KEY, "target", id);
		db.updateSubscribeToken("PUSH-000002-BBBBB", stale);
		db.updateSubscribeID("PUSH-000002-BBBBB", String.valueOf(id[0]));
		launch();
		assertTrue(subscribed("PUSH-000001-AAAAA"));
		assertEquals("", stored("PU")[4]);
		assertNotEquals(stale, stored("PUSH-000002-BBBBB")[4]);
		assertNotEquals(String.valueOf(id[0]), stored("PUSH-000002-BBBBB")[5]);
		assertEquals(-1, iPN_API.iPN_UnSubscribe_XinGe(stale, KEY, id[0]));
		String[] renewed = stored("PUSH-000002-BBBBB");
		// A second launch keeps the renewed pair, so a current token is not renewed again.
		launch();
		assertEquals(Arrays.asList(renewed), Arrays.asList(stored("PUSH-000002-BBBBB")));
	}

	// --- incoming notifications ---

	@Test
	public void notificationsMatchListedCamerasAndDropUnknownOnes() throws Exception {
		// With no activity context, a notification is refused.
		IpcamClientActivity.ipcamContext = null;
		assertFalse(IpcamClientActivity.XG_Receive_Noti("NOTE-000001-AAAAA motion"));
		store("NOTE-000001-AAAAA");
		launch();
		// A listed DID anywhere in the text matches.
		assertTrue(IpcamClientActivity.XG_Receive_Noti("alarm NOTE-000001-AAAAA motion"));
		byte[] buffer = new byte[160];
		iPN_API.iPN_QueryToken("GONE-1", "Alarm_Test", "GONE-1", buffer, KEY);
		String token = new String(buffer, 0, 36, "US-ASCII");
		int[] id = new int[1];
		// A subscription for an unlisted DID aimed at this device. The notification is refused,
		// and the subscription is removed shortly afterwards.
		iPN_API.iPN_Subscribe_XinGe(token, KEY, "kview:android:" + deviceToken(), id);
		assertFalse(IpcamClientActivity.XG_Receive_Noti("GONE-1 motion"));
		Thread.sleep(300);
		assertEquals(-1, iPN_API.iPN_UnSubscribe_XinGe(token, KEY, id[0]));
	}

	// --- exit ---

	@Test
	public void menuAndBackAskBeforeExit() throws Exception {
		launch();
		// Back asks before exiting, and Cancel keeps the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		// Menu shows the same dialog, and OK finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.exit_alert), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	// --- SmartAddCamera ---

	@Test
	public void smartAddCameraAddsUpToTwenty() throws Exception {
		for (int i = 10; i < 29; i++) {
			store("SMART-0000" + i + "-AAAAA");
		}
		launch();
		// An already listed DID is not added again, so the count stays 19.
		activity.SmartAddCamera("smart", "SMART-000010-AAAAA", "admin", "pw");
		assertEquals(19, count());
		// A new DID makes 20 and gets subscribed.
		activity.SmartAddCamera("smart", "SMART-000099-AAAAA", "admin", "pw");
		idle();
		assertEquals("Not online", text(row(19), R.id.camera_status));
		waitFor(() -> subscribed("SMART-000099-AAAAA"));
		// At 20 the next camera is refused.
		activity.SmartAddCamera("smart", "SMART-000098-AAAAA", "admin", "pw");
		assertEquals(20, count());
	}

	// --- helpers ---

	private void store(String did) {
		// Every seeded camera is named "cam " plus its DID, with admin/pw, matching what result()
		// and form() return.
		db.createCamera("cam " + did, did, "admin", "pw");
	}

	/** Starts the screen and waits until its sessions and push pass are done. */
	private void launch() throws InterruptedException {
		controller = Robolectric.buildActivity(IpcamClientActivity.class).setup();
		activity = controller.get();
		// Ready when every listed camera has a non-zero status, every DID of three or more
		// characters has a subscribe ID, and a device token is stored. Short DIDs such as PU are
		// never subscribed.
		waitFor(() -> {
			for (int i = 0; i < count(); i++) {
				CameraParamsBean bean = IpcamClientActivity.listAdapter.getOnItem(i);
				// && binds tighter than ||, so the length test guards only the subscribe ID check.
				if (bean.getStatus() == 0 || bean.getDid().length() >= 3 && bean.getSubscribeID().isEmpty()) {
					return false;
				}
			}
			return !deviceToken().isEmpty();
		});
	}

	private String deviceToken() {
		return app.getSharedPreferences("MY_APP_SETTING", Context.MODE_PRIVATE).getString("DEVICE_TOKEN", "");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 200 times with 50 ms between tries, about 10 s, running the main looper each
		// time. It then checks once more, so a timeout fails with "timed out".
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.listviewCamera);
	}

	private int count() {
		return IpcamClientActivity.listAdapter.getCount();
	}

	private View row(int position) {
		// A fresh view on each call, since convertView is null, so it reflects the current state
		// of whichever adapter is installed.
		return list().getAdapter().getView(position, null, list());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private void tap(int position) {
		// Uses the position as the row id, matching getItemId in both adapters.
		list().performItemClick(row(position), position, position);
		idle();
	}

	/** The stored row of a DID: name, did, user, pwd, token, ID; null when none. */
	private String[] stored(String did) {
		// Columns follow fetchAllCameras: index 0 is _id, so indexes 1 to 6 fill the array. The
		// first row with the DID wins.
		try (Cursor cursor = db.fetchAllCameras()) {
			while (cursor.moveToNext()) {
				if (did.equals(cursor.getString(2))) {
					return new String[] { cursor.getString(1), cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5), cursor.getString(6) };
				}
			}
		}
		return null;
	}

	private boolean subscribed(String did) {
		String[] row = stored(did);
		// Subscribed means both the token (index 4) and the ID (index 5) are non-empty.
		return row != null && !row[4].isEmpty() && !row[5].isEmpty();
	}

	private static List<String> library() {
		List<String> calls = new ArrayList<String>();
		// Library calls are read in order from log entries under the NativeCaller tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeCaller")) {
			calls.add(item.msg);
		}
		return calls;
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	private static Intent result(int option, String oldDid, String did) {
		Intent data = new Intent();
		data.putExtra("camera_option", option);
		data.putExtra("camera_name", "cam " + did);
		data.putExtra("cameraid", did);
		data.putExtra("camera_user", "admin");
		data.putExtra("camera_pwd", "pw");
		// May be null, as for an add.
		data.putExtra("camera_old_id", oldDid);
		return data;
	}

	/** Taps the "add camera" row and returns the Intent it started for request 1000. */
	private Intent openAdd() {
		click(R.id.addvidicon_listitem);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		assertEquals(AddCameraActivity.class.getName(), started.intent.getComponent().getClassName());
		return started.intent;
	}

	private void answer(Intent opened, int resultCode, Intent data) {
		shadowOf(activity).receiveResult(opened, resultCode, data);
		idle();
	}

	/** Opens the form with the list's Intent, fills the DID, presses done and returns its result. */
	private Intent form(Intent opened, String did) {
		// Builds the form with the same Intent the list started, so the form sees the same mode
		// and extras.
		AddCameraActivity form = Robolectric.buildActivity(AddCameraActivity.class, opened).setup().get();
		((EditText) form.findViewById(R.id.add_name)).setText("cam " + did);
		((EditText) form.findViewById(R.id.add_did)).setText(did);
		((EditText) form.findViewById(R.id.add_user)).setText("admin");
		((EditText) form.findViewById(R.id.add_pwd)).setText("pw");
		form.findViewById(R.id.add_done).performClick();
		assertTrue(form.isFinishing());
		assertEquals(1000, shadowOf(form).getResultCode());
		return shadowOf(form).getResultIntent();
	}

	private static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 4x4 bitmap encoded as JPEG: small but decodable.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private Bitmap picture(int position) {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) row(position).findViewById(R.id.camera_picture)).getDrawable();
		// Null when the row's ImageView has no drawable, that is, when the bean has no picture.
		return drawable == null ? null : drawable.getBitmap();
	}
}
