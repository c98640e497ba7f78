/*
 * Keeps the list of saved IP cameras on screen, opens and closes a P2P session for each camera
 * through NativeCaller, and ties each camera to push alarms through iPN_API and XGPushManager.
 * onCreate loads the rows from DataBaseHelper into two adapters: listAdapter for normal use and
 * editAdapter for multi-select editing. It then starts a background thread that connects every
 * camera, and, when alarms are enabled, another that registers for push and subscribes each
 * camera. Status, type and snapshot callbacks from BridgeService arrive on other threads and are
 * sent through PPPPMsgHandler, so the adapters are redrawn on the UI thread. Adds, edits and
 * deletes coming back from AddCameraActivity or the delete dialog update the database, both
 * adapters, the native session and the push subscription, and each one is announced with a
 * "del_add_modify_camera" broadcast.
 */
package object.kguard.client;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.starxnet.ipn.iPN_API;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

import object.p2pipcam.adapter.CameraEditAdapter;
import object.p2pipcam.adapter.CameraListAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.utils.DataBaseHelper;

/**
 * Acts as the bridge, add-camera and list callback target. onCreate registers it with
 * BridgeService and AddCameraActivity, and onDestroy unregisters it.
 */
public class IpcamClientActivity extends BaseActivity implements 
		View.OnClickListener, BridgeService.IpcamClientInterface, AdapterView.OnItemClickListener,
			AddCameraActivity.P2PConnectInterface
{
	private static final String TAG = "IpcamClientActivity";
	
	/**
	 * Message type that tells PPPPMsgHandler to redraw after a camera image changes. It shares the
	 * handler with the 0 and 1 types forwarded by BSMsgNotifyData, so it must not collide with any
	 * type the bridge sends.
	 */
	private final int SNAPSHOT = 200;

	/**
	 * Static so that the static XG_Receive_Noti path and the worker threads in this class can
	 * reach the same camera list. It is rebuilt in every onCreate.
	 */
	public static CameraListAdapter listAdapter = null;
	private CameraEditAdapter editAdapter;
	/**
	 * Set only after initCameraList has filled the list, so a push notification is always checked
	 * against a loaded list. onDestroy clears it only while it still points to this instance.
	 */
	public static IpcamClientActivity ipcamContext = null;
	private ImageButton imageButtonRefresh;
	private ProgressBar progressBar;
	private ImageButton   imageButton_apphome;
	private LinearLayout addCameraListHeader;
	private Button btnEdit;
	private Button btnSelectAll;
	private Button btnSelectReverse;
	private Button btnDelCamera;
	private LinearLayout delBottomLayout;
	
	private CameraInfoReceiver receiver = null;
	private DataBaseHelper helper = null;
	/**
	 * True while editAdapter is attached to cameraListView. It decides whether an item tap edits a
	 * camera or plays it.
	 */
	private boolean isEdited = false;
	private ListView cameraListView = null;
	
	private int timeTag = 0;
	private int timeOne = 0;
	private int timeTwo = 0;
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";
	private static int cameraStatus = 0;
	
	public static void changerCameraStatus(int status){
		cameraStatus = status;
	}
	/**
	 * Read from preferences in onCreate, with a default of true, and copied to
	 * BridgeService.bAlarmCallOpen. When false, push registration is skipped and the app is
	 * unregistered instead.
	 */
	private boolean bCallAlarmOpen = true;
	
	private String APP_SETTING = "MY_APP_SETTING";
	private String ALARM_STATUS = "ALARM_STATUS";
	private String DEVICE_TOKEN = "DEVICE_TOKEN";
	/**
	 * Empty until a stored token is read or registration succeeds. InitDIDPush and unsubscrib_xg
	 * do nothing while it is empty. Subscriptions are made under "kview:android:" followed by this
	 * token.
	 */
	private String DeviceToken = "";
	/**
	 * Passed to each iPN_API token query, subscribe and unsubscribe call in this class.
	 */
	private final String AES_KEY = "0123456789ABCDEF"; 
	/**
	 * Event name for every iPN_QueryToken call here. The camera DID is passed as both of the other
	 * ID arguments.
	 */
	private final String EventName = "Alarm_Test";
	/**
	 * Handed to unsubscrib_thread through this field. Each thread copies it when it is created, so
	 * a later unsubscrib_xg call does not change the DID an earlier thread unsubscribes.
	 */
	private String un_did = "";

	/**
	 * Network work runs on a new thread, so this can be called from the notification path without
	 * blocking it.
	 */
	private void unsubscrib_xg(String did){
		if(!"".equals(DeviceToken)){
			un_did = did;
			new Thread(new unsubscrib_thread()).start();
		}
	}
	
	/**
	 * Returns true as soon as any listed DID occurs inside the notification text. For example,
	 * text "ABC-123 motion" matches a camera with DID "ABC-123". If nothing matches, the first
	 * space-separated word is treated as a DID whose subscription should be removed, and the
	 * method returns false.
	 */
	private boolean checkDIDValid(String str)
	{
		boolean bRet = false;
		int nCount = listAdapter.getCount();

		for(int i = 0; i < nCount; i++){
			CameraParamsBean bean = listAdapter.getOnItem(i);
			String did = bean.getDid();
			// Entries whose DID is shorter than 3 characters are skipped, as in iPnPush and
			// InitDIDPush.
			if(did.length() < 3) continue;
			if(str.contains(did))
			{
				bRet = true;
				return bRet;
			}
		}
		
		// Notification for a camera that is no longer in the list: drop its subscription
		String [] strA = str.split(" ");
		// For "XYZ-9 alarm" with no matching camera, strA[0] is "XYZ-9", and that is the DID
		// passed to unsubscrib_xg.
		if(strA.length > 0)
		{
			unsubscrib_xg(strA[0]);
		}

		return bRet;
	}

	/**
	 * Static entry point for the push receiver. It returns false while no activity instance is
	 * live, so no unsubscribe can happen before the list is loaded.
	 */
	public static boolean XG_Receive_Noti(String str){
		Log.w("TPush", "=====>>>>>> XG_Receive_Noti === str: "+str);
		if(ipcamContext == null)
		{
			return false;
		}else
		{
			return ipcamContext.checkDIDValid(str);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ipcamclient);

		findView();
		setControlListener();

		// Both adapters must exist before initCameraList, because that method fills both of them
		// from the database.
		listAdapter = new CameraListAdapter(this, this);
		editAdapter = new CameraEditAdapter(this);
		cameraListView.setAdapter(listAdapter);
		
		// The helper is shared with the synchronized database methods, which skip their write once
		// onDestroy has set it to null.
		helper = DataBaseHelper.getInstance(this);

		initCameraList();
		ipcamContext = this;
		BridgeService.setIpcamClientInterface(this);
		AddCameraActivity.setP2PConnectInterface(this);
		
		// Init runs before StartPPPPThread is started below, so the native layer is set up before
		// any StartPPPP call from this class.
		NativeCaller.Init();
		SharedPreferences settings = getSharedPreferences(APP_SETTING, MODE_PRIVATE);
		bCallAlarmOpen = settings.getBoolean(ALARM_STATUS, true);
		DeviceToken = settings.getString(DEVICE_TOKEN, "");
		Log.w("TPush", "=====>>>>>> Read === DeviceToken: "+DeviceToken);
		System.out.println("bCallAlarmOpen: " + bCallAlarmOpen);
		BridgeService.bAlarmCallOpen = bCallAlarmOpen;
		Context context = getApplicationContext();
		// With alarms enabled, registration runs on a thread because StartiPN sleeps and does
		// network detection first.
		if(bCallAlarmOpen)
		{
			new Thread(new StartiPN()).start();
		}else
		{
			XGPushManager.unregisterPush(context);
		}
		
	    // Every saved camera is connected on a background thread, because StartCameraPPPP sleeps
	    // between cameras.
	    new Thread( new StartPPPPThread() ).start();
		
	}
	
	/**
	 * Waits 2 seconds, runs iPN network detection, then registers for push. On success the token
	 * is saved to preferences and DeviceToken before StartPushProcess subscribes the cameras. A
	 * failed registration is only logged, and any exception in this runnable is swallowed.
	 */
	class StartiPN  implements Runnable {
	    public void run() {
	        try {
	            Thread.sleep(2000);
	    		iPN_API.iPN_NetworkDetect();
	    		Context context = getApplicationContext();
	    		XGPushManager.registerPush(context,new XGIOperateCallback() {
	    		    @Override
	    		    public void onSuccess(Object data, int flag) {
	    		    	Log.w("TPush", "register success, token: "+data);
	    		    	DeviceToken = (String) data;
	    				SharedPreferences settings = getSharedPreferences(APP_SETTING, MODE_PRIVATE);
	    				SharedPreferences.Editor localEditor = settings.edit();
	    				localEditor.putString(DEVICE_TOKEN, DeviceToken);
	    				localEditor.commit();
	    				Log.w("TPush", "DeviceToken: "+DeviceToken);
	    				new Thread(new StartPushProcess()).start();
	    		     }
	    		     @Override
	    		     public void onFail(Object data, int errCode, String msg) {
	    		        Log.w("TPush", "register error: " + errCode + ",msg: " + msg);
	    		     }
	    		 }
	    		);
	        } catch (Exception e) {
	        }
	    }
	};
	 /**
	  * Gets the camera's subscribe token, subscribes this device once to obtain a subscriber ID,
	  * and then unsubscribes that ID. If the query or the subscribe returns non-zero, it stops
	  * without unsubscribing.
	  */
	 class unsubscrib_thread implements Runnable{
		    private final String did = un_did;
		    public void run() {		    	
				byte[] SubscribeToken = new byte[160];
				int iPN_Error = iPN_API.iPN_QueryToken(did, EventName, did, SubscribeToken,AES_KEY);
				Log.w("TPush", "iPN_Error: "+iPN_Error);
				if(iPN_Error == 0)
				{
					int [] SubscriberID = new int[1];
					// Token is zero-terminated
					int nPos;
					// The native call fills a 160-byte buffer with a zero-terminated ASCII token.
					// nPos ends at the first zero byte, or at 160 if there is none. A 40-character
					// token gives nPos 40.
					for(nPos = 0; nPos < SubscribeToken.length && SubscribeToken[nPos] != 0; nPos++)
					{
					}
					String _SubscribeToken = null;
					try {
						_SubscribeToken = new String(SubscribeToken, 0, nPos, "US-ASCII");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
						Log.w("TPush", "Exception");
						return;
					}
					
						Log.w("TPush", " ==Sub Token: "+_SubscribeToken);						
						SubscriberID[0] = 0;						
						// The unsubscribe call needs a subscriber ID, and this subscribe is the
						// step that produces one for this device.
						int nRet = iPN_API.iPN_Subscribe_XinGe(_SubscribeToken, AES_KEY, "kview:android:"+DeviceToken, SubscriberID);
						Log.w("TPush", "===nRet: "+nRet);
						if(nRet == 0)
						{
							iPN_API.iPN_UnSubscribe_XinGe(_SubscribeToken, AES_KEY, (SubscriberID[0]));
				        }
				}		        
		    }	    
	};

	/**
	 * Gives the registration callback 100 ms before walking the camera list. Any exception stops
	 * the walk silently.
	 */
	class StartPushProcess implements Runnable {		
	    public void run() {								
	        try {
	            Thread.sleep(100);
	            iPnPush();	            
	        } catch (Exception e) {
	        }
	    }
	};

	/**
	 * For each camera, compares the token the server returns now with the one stored on the bean.
	 * If no token is stored, it stores the new one and subscribes. If the token is the same, it
	 * subscribes only when no subscriber ID is stored. If the token has changed, it unsubscribes
	 * the old pair, stores the new token and subscribes again. A failed token query skips that
	 * camera.
	 */
	private void iPnPush()
	{
		int nCount = listAdapter.getCount();
		for(int i = 0; i < nCount; i++){   		
			CameraParamsBean bean = listAdapter.getOnItem(i);
			String did = bean.getDid();
			if(did.length() < 3) continue;			
			Log.w("TPush", "=====DeviceToken: "+DeviceToken);
			Log.w("TPush", "start did: "+did+" "+bean.getSubscribeToken()+" "+bean.getSubscribeID());
											
			byte[] SubscribeToken = new byte[160];
			int iPN_Error = iPN_API.iPN_QueryToken(did, EventName, did, SubscribeToken,AES_KEY);
			Log.w("TPush", "iPN_Error: "+iPN_Error);	
			if(iPN_Error == 0)
			{			
				int [] SubscriberID = new int[1];
				int nPos;
				for(nPos = 0; nPos < SubscribeToken.length && SubscribeToken[nPos] != 0; nPos++)
				{
				}
				String _SubscribeToken;
				try {
					_SubscribeToken = new String(SubscribeToken, 0, nPos, "US-ASCII");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.w("TPush", "Exception");
					// A decoding failure ends the whole walk, not just the current camera.
					return;
				}				
				Log.w("TPush", " ==Sub Token: "+_SubscribeToken);
				
					String old_subscribe_token = bean.getSubscribeToken();
					Log.w("TPush", "!!!!!!!!!!!!!DeviceToken: "+DeviceToken);
					// If the subscribe fails in this branch, the ID stays empty, so the next run
					// takes the same-token branch and retries.
					if(old_subscribe_token.length() == 0){
						updateSubscribeToken(did, _SubscribeToken);
						
						SubscriberID[0] = 0;						
						int nRet = iPN_API.iPN_Subscribe_XinGe(_SubscribeToken, AES_KEY, "kview:android:"+DeviceToken, SubscriberID);
						Log.w("TPush", "===nRet: "+nRet);
						if(nRet == 0)
						{						
							updateSubscribeID(did, String.valueOf(SubscriberID[0]));
						}	
						
					}else if( old_subscribe_token.equals(_SubscribeToken) ) {		
						// A camera that already has an ID for this token is left alone, and no
						// network call is made for it.
						Log.w("TPush", "old_subscribe_token.equals(_SubscribeToken)");
						String subscribe_id = bean.getSubscribeID();
						Log.w("TPush", "subscribe_id: "+subscribe_id);
						if(subscribe_id.length() == 0) {
							SubscriberID[0] = 0;
							int nRet = iPN_API.iPN_Subscribe_XinGe(_SubscribeToken, AES_KEY, "kview:android:"+DeviceToken, SubscriberID);
							Log.w("TPush", "nRet: "+nRet);
							if(nRet == 0)
							{						
								updateSubscribeID(did, String.valueOf(SubscriberID[0]));
							}	
						}				
					} else {
						// Token changed: drop the old subscription and subscribe again
						String subscribe_id = bean.getSubscribeID();
						// IDs stored by this class are either String.valueOf of an int or empty,
						// and the length check here skips the empty case, so Integer.valueOf
						// parses them.
						if(subscribe_id.length() > 0) {
							iPN_API.iPN_UnSubscribe_XinGe(old_subscribe_token, AES_KEY, Integer.valueOf(subscribe_id));
						}
						updateSubscribeToken(did, _SubscribeToken);
						
						SubscriberID[0] = 0;						
						int nRet = iPN_API.iPN_Subscribe_XinGe(_SubscribeToken, AES_KEY, "kview:android:"+DeviceToken, SubscriberID);
						Log.w("TPush", "nRet: "+nRet);
						if(nRet == 0)
						{						
						  	updateSubscribeID(did, String.valueOf(SubscriberID[0]));
						}else
						{
							// The ID is cleared on failure so the next iPnPush sees the same token
							// with no ID and subscribes again.
							updateSubscribeID(did, "");
						}	
					}
			}
		}
	}
	
	/**
	 * Synchronized on the activity so database writes from push threads and the UI thread do not
	 * interleave. Callers ignore the result. onDestroy holds the same lock, so once it has released
	 * the helper, later writes from threads still running are skipped.
	 */
	private synchronized boolean updataSubscribeToken2db(String did,String subscribe_token){
		boolean bRes = false;
		if(helper != null && helper.updateSubscribeToken(did, subscribe_token)){
			bRes = true;
		}
		return bRes;
	}
	
	private synchronized boolean updataSubscribeID2db(String did,String subscribe_id){
		boolean bRes = false;
		if(helper != null && helper.updateSubscribeID(did, subscribe_id)){
			bRes = true;
		}
		return bRes;
	}
	
	/**
	 * Writes the database first and then the in-memory bean, both keyed by DID. It is called from
	 * background threads.
	 */
	private void updateSubscribeToken(String did, String subscribe_token)
	{
		updataSubscribeToken2db(did, subscribe_token);
		listAdapter.updateSubscribeToken(did, subscribe_token);
	}
	
	private void updateSubscribeID(String did, String subscribe_id)
	{
		updataSubscribeID2db(did, subscribe_id);
		listAdapter.updateSubscribeID(did, subscribe_id);
	}
	
	private void StopCameraPPPP()
	{
		int nCount = listAdapter.getCount();
		
	    for(int i = 0 ; i < nCount ; i++){   
	    	CameraParamsBean bean = listAdapter.getOnItem(i);
		    try {
	            Thread.sleep(100);
	        } catch (Exception e) {
	        }
		    NativeCaller.StopPPPP_Debug(bean.getDid(), "22222");
		}
	}
	/**
	 * Each camera's session is stopped before StartPPPP, so a refresh restarts sessions that are
	 * already open. There is a 100 ms pause between cameras, and one CamerStatuThread per camera
	 * checks the result 30 seconds later.
	 */
	private  void StartCameraPPPP()
	{
		int nCount = listAdapter.getCount();
		
	    for(int i = 0 ; i < nCount ; i++){   
	    	CameraParamsBean bean = listAdapter.getOnItem(i);
		    try {
	            Thread.sleep(100);
	        } catch (Exception e) {
	        }
		    NativeCaller.StopPPPP_Debug(bean.getDid(), "33333");
			NativeCaller.StartPPPP(bean.getDid(), bean.getUser(), bean.getPwd());
			new CamerStatuThread(bean).start();
		}
	}
	 /**
	  * Runs StartCameraPPPP off the UI thread, because it sleeps 100 ms for each camera. Any
	  * exception ends the loop early without notice.
	  */
	 class StartPPPPThread  implements Runnable {	    
	    public void run() {
	    	
	        try {
	            Thread.sleep(100);
	            StartCameraPPPP();
	           
	        } catch (Exception e) {
	        }
	    }
	};
	private void pppp_refresh()
	{
		new GetDataTask().execute();
	}
	
	/**
	 * Any message triggers a refresh. onActivityResult uses it to refresh 4 seconds after a 2000
	 * result code.
	 */
	private Handler PPPPRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	pppp_refresh();
        }
	};

	/**
	 * The add header starts AddCameraActivity with request code 1000, the code onActivityResult
	 * handles for adds and edits.
	 */
	private void findView()
	{
		cameraListView = findViewById(R.id.listviewCamera);
		imageButton_apphome = findViewById(R.id.app_home);
		addCameraListHeader = findViewById(R.id.addvidicon_listitem);
		imageButtonRefresh = findViewById(R.id.refresh);
		progressBar = findViewById(R.id.progressBar1);
		
		addCameraListHeader.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {				
					Intent in = new Intent(IpcamClientActivity.this, AddCameraActivity.class);
					startActivityForResult(in, 1000);	
				
			}
			
		});
		
		imageButtonRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				pppp_refresh();
				Log.i("PPPPPPPPP","PPPPPPPPPPPp11111");
				
			}
		});
		
		imageButton_apphome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IpcamClientActivity.this,IpcamClientActivityFour.class);
				startActivity(intent);
			}
		});
		
		btnEdit = findViewById(R.id.main_edit);
		btnSelectAll = findViewById(R.id.main_selectall);
		btnSelectReverse = findViewById(R.id.main_selectreverse);
		btnDelCamera = findViewById(R.id.main_delete_camera);
		delBottomLayout = findViewById(R.id.del_bottom_layout);

	}
	
	/**
	 * Must run after findView, which assigns every view used here.
	 */
	private void setControlListener()
	{
		cameraListView.setOnItemClickListener(this);
		btnEdit.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);
		btnSelectReverse.setOnClickListener(this);
		btnDelCamera.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()) {
		case R.id.main_edit:
			{
				// Edit mode can be entered only when at least one camera exists. Leaving it always
				// restores listAdapter and the add header.
				int count = listAdapter.getCount();
				if(isEdited) {
					isEdited = false;
					addCameraListHeader.setVisibility(View.VISIBLE);
					delBottomLayout.setVisibility(View.GONE);
					btnEdit.setText(getResources().getString(R.string.main_edit));
					cameraListView.setAdapter(listAdapter);
				}else {
					if(count > 0) {
						addCameraListHeader.setVisibility(View.GONE);
						isEdited = true;
						delBottomLayout.setVisibility(View.VISIBLE);
						btnEdit.setText(getResources().getString(R.string.done));
						cameraListView.setAdapter(editAdapter);
					}else {
						showToast(R.string.main_plea_addcam);
					}
				}
			}
			break;
		case R.id.main_selectall:
			editAdapter.selectAll(true);
			editAdapter.notifyDataSetChanged();
			break;
		case R.id.main_selectreverse:
			editAdapter.reverseSelect(false);
			editAdapter.notifyDataSetChanged();
			break;
		case R.id.main_delete_camera:
			// With nothing selected, the delete button does nothing and no dialog is shown.
			if(editAdapter.hasSelect) {
				showDelSureDialog();
			}
			break;
		}
	}
	/**
	 * Adds a camera the same way as a manual add. The list is capped at 20 entries, and nothing
	 * happens if listAdapter.AddCamera rejects the camera.
	 */
	public void SmartAddCamera(final String name, final String did, final String user, final String pwd)
	{
		int nCount = listAdapter.getCount();
		if(nCount < 20){
			if(listAdapter.AddCamera(name, did, user, pwd,"","")){
				cameraListView.setVisibility(View.VISIBLE);
				listAdapter.notifyDataSetChanged();
				// The session starts at once on the UI thread. The database row, the edit list
				// entry, the broadcast and the push subscription follow on a worker thread,
				// because InitDIDPush does network calls.
				NativeCaller.StartPPPP(did, user, pwd);
				new Thread() {
					public void run() {
						addCamera2db(name, did, user, pwd);
						editAdapter.addCamera(name, did, user, pwd);
						Intent intentAdd = new Intent("del_add_modify_camera");
						intentAdd.putExtra("type", 1);
						intentAdd.putExtra("cameraid", did);
						intentAdd.putExtra("name", name);
						sendBroadcast(intentAdd);		
						
						InitDIDPush(did);
					}
				}.start();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 2 is the PlayActivity launch from onItemClick. Result 2 reloads that
		// camera's last saved snapshot.
		if(requestCode == 2 && resultCode == 2)
		{
			Log.i("IPCAM2222222222", "IPCAM2222222222");
			final String did = data.getStringExtra(STR_DID);
			showPlayLastBmp(did);
		}
		
		// && binds before ||, so this means request 1000 with result 1000 or result 2000.
		if(requestCode == 1000 && resultCode == 1000 || requestCode == 1000 && resultCode == 2000)
		{
			String action = data.getAction();
			if("other".equals(action))
			{
				// Action "other" only re-sends camera status, and no camera is changed.
				listAdapter.sendCameraStatus();
			}else{
				int option = data.getIntExtra("camera_option", 0xFFFF);
				// A result without camera_option returns here, and that also skips the delayed
				// refresh at the end for result 2000.
				if(option == 0xFFFF) return ;
				final String name = data.getStringExtra("camera_name");
				final String did = data.getStringExtra("cameraid");
				final String user = data.getStringExtra("camera_user");
				final String pwd = data.getStringExtra("camera_pwd");
				// Option 2 is an edit from the edit list. It changes nothing in memory or in the
				// session unless the database update succeeds first.
				if(option == 2)
				{
					final String strOldDID = data.getStringExtra("camera_old_id");				    
					if(UpdataCamera2db(strOldDID, name, did, user, pwd))
					{
						boolean bOK = true;
						if(!strOldDID.equals(did))
						{
							// DID changed: the old push subscription is no longer valid
							CameraParamsBean bean = listAdapter.getCameraInfoByDID(strOldDID);
							if(bean != null)
							{
								final String sub_token = bean.getSubscribeToken();
								final String sub_id = bean.getSubscribeID();
								if(sub_token.length() > 0 && sub_id.length() > 0)
								{
									new Thread(){
											public void run() {
												iPN_API.iPN_UnSubscribe_XinGe(sub_token, AES_KEY, Integer.valueOf(sub_id));
											}
										}.start();									
								}
								bOK = false;
							}
							// The database row is already renamed, while the adapter entry is
							// still keyed by strOldDID until listAdapter.UpdateCamera, so the
							// renamed entry starts with an empty token and ID in both.
							updataSubscribeToken2db(did, "");
							updataSubscribeID2db(did, "");
							listAdapter.updateSubscribeToken(strOldDID, "");
							listAdapter.updateSubscribeID(strOldDID, "");
						}
						// The adapter is renamed only after the subscription fields were cleared
						// under the old DID. The session is then restarted under the new DID.
						if(listAdapter.UpdateCamera(strOldDID, name, did, user, pwd))
						{
							    NativeCaller.PPPPGetSystemParams(did, 4);
								listAdapter.notifyDataSetChanged();
								NativeCaller.StopPPPP_Debug(did, "11111");
								NativeCaller.StartPPPP(did, user, pwd);
							
							// bOK is false only when the DID changed and the old entry was found.
							// In that case the new DID gets a fresh subscription off the UI
							// thread.
							if(!bOK){
								new Thread() {
									public void run() {
								InitDIDPush(did);
									}
								}.start();
							}
						}
						if(editAdapter.modifyCamera(strOldDID, did, name, user, pwd))
						{
							editAdapter.notifyDataSetChanged();
						}
						Intent intentChange = new Intent("del_add_modify_camera");
						intentChange.putExtra("type", 2);
						intentChange.putExtra("cameraid", did);
						intentChange.putExtra("olddid", strOldDID);
						intentChange.putExtra("name", name);
						sendBroadcast(intentChange);
					}
				}else if(option == 3)
				{
					// Option 3 updates the adapters, the session and the broadcast only, and
					// writes nothing to the database here.
					String strOldDID = data.getStringExtra("camera_old_id");
					
					if(listAdapter.UpdateCamera(strOldDID, name, did, user, pwd))
					{
						listAdapter.notifyDataSetChanged();
						NativeCaller.StopPPPP_Debug(did, "4444");
						NativeCaller.StartPPPP(did, user, pwd);
						if(editAdapter.modifyCamera(strOldDID, did, name, user, pwd))
						{
							editAdapter.notifyDataSetChanged();
						}
						Intent intentChange = new Intent("del_add_modify_camera");
						intentChange.putExtra("type", 2);
						intentChange.putExtra("cameraid", did);
						intentChange.putExtra("olddid", strOldDID);
						intentChange.putExtra("name", name);
						sendBroadcast(intentChange);
					}
				}else {
					int nCount = listAdapter.getCount();
					// Any other option is an add, capped at 20 cameras like SmartAddCamera.
					if( nCount < 20){
						if(did.compareTo("KG_IPCamDemo") == 0)
		    			{
		    				// Demo entry: pick one of the demo cameras at random
		    				Random classRandom = new Random();
		    				// nextInt() can be negative, so the remainder runs from -2 to 2. Only
		    				// 2 and 1 pick the first two entries, and every other value, including
		    				// -1 and -2, picks the third.
		    				int nRandom = classRandom.nextInt()%3;
			   				final String devInfo[] = new String[4];
	    					devInfo[0] = name;
	    					if(nRandom==2)
	    					{
	    						devInfo[1] = "KOCG-000076-ZLFFV";
	    	    				devInfo[2] = "guest";
	    	    				devInfo[3] = "123456";
	    					}else if(nRandom==1){
	    						devInfo[1] = "KOCG-000499-SSZEW";
	    	    				devInfo[2] = "guest";
		    					devInfo[3] = "123456";
	    					}else
	    					{
	    						devInfo[1] = "KOCG-004025-ECPUH";
	    	    				devInfo[2] = "guest";
		    					devInfo[3] = "123456";
	    					}
		    				
	    					// The demo branch writes no database row and starts no push
	    					// subscription here. Its broadcast carries "KG_IPCamDemo" rather than
	    					// the chosen DID.
	    					if(listAdapter.AddCamera( devInfo[0], devInfo[1], devInfo[2], devInfo[3],"","")){
	    						cameraListView.setVisibility(View.VISIBLE);
	    						listAdapter.notifyDataSetChanged();
	    						NativeCaller.StartPPPP(devInfo[1], devInfo[2], devInfo[3]);
								new Thread() {
		    						public void run() {
		    							editAdapter.addCamera(devInfo[0], devInfo[1], devInfo[2], devInfo[3]);
										Intent intentAdd = new Intent("del_add_modify_camera");
										intentAdd.putExtra("type", 1);
										intentAdd.putExtra("cameraid", did);
										intentAdd.putExtra("name", name);
										sendBroadcast(intentAdd);
		    						}
		        				}.start();
	    					}
		    			}else
		    			{		    				
		    					if(listAdapter.AddCamera(name, did, user, pwd,"","")){
		    						cameraListView.setVisibility(View.VISIBLE);
		    						listAdapter.notifyDataSetChanged();
		    						NativeCaller.StartPPPP(did, user, pwd);		    						
		    						new Thread() {
		    							public void run() {
		    								addCamera2db(name, did, user, pwd);
		    								editAdapter.addCamera(name, did, user, pwd);
		    								Intent intentAdd = new Intent("del_add_modify_camera");
		    								intentAdd.putExtra("type", 1);
		    								intentAdd.putExtra("cameraid", did);
		    								intentAdd.putExtra("name", name);
		    								sendBroadcast(intentAdd);
		    								
		    								InitDIDPush(did);
		    							}
		    						}.start();
		    					}
		    				}
						}else{
							showToast(R.string.add_camer_no_add);
						}
				}
				
			}
		}
		if(resultCode == 2000)
		{
			// Result 2000 schedules a refresh of all sessions 4 seconds later, whichever request
			// produced it.
			PPPPRefreshHandler.sendEmptyMessageDelayed(1, 4000);
		}
	}
	
	
	/**
	 * Subscribes one camera without comparing against stored values. The token is stored before
	 * subscribing, so a failed subscribe leaves the new token with an empty ID, which iPnPush
	 * later retries through its same-token branch. It returns at once for short DIDs or when there
	 * is no device token.
	 */
	private void InitDIDPush(String did)
	{
		
		if(did.length() < 3) return;
		if( DeviceToken.length() == 0) return;

		Log.w("TPush", "InitDIDPush===>> did: "+did);
        byte[] SubscribeToken = new byte[160];
        
        Log.w("TPush", "iPN_QueryToken start..");
        
        int iPN_Error = iPN_API.iPN_QueryToken(did, EventName, did, SubscribeToken, AES_KEY);
        
        if(iPN_Error == 0)
		{
			int [] SubscriberID = new int[1];
			int nPos;
			for(nPos = 0; nPos < SubscribeToken.length && SubscribeToken[nPos] != 0; nPos++)
			{
			}
			String _SubscribeToken;
			try {
				_SubscribeToken = new String(SubscribeToken, 0, nPos, "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}	
			
			Log.w("TPush", "_SubscribeToken: "+_SubscribeToken);
			Log.w("TPush", "length: "+_SubscribeToken.length());
																		
			updateSubscribeToken(did, _SubscribeToken);
			
			SubscriberID[0] = 0;					
			Log.w("TPush", "0000 _SubscribeToken: "+_SubscribeToken);
			int nRet = iPN_API.iPN_Subscribe_XinGe(_SubscribeToken, AES_KEY, "kview:android:"+DeviceToken, SubscriberID);
			
			Log.w("TPush", "1111nRet: "+nRet);
			if(nRet == 0)
			{						
				updateSubscribeID(did, String.valueOf(SubscriberID[0]));
			}
			else
			{
				updateSubscribeID(did, "");
			}	

        }
        else
        {
        	Log.w("TPush", "iPN_QueryToken("+did+", "+SubscribeToken+")="+iPN_Error);
        }
	}
	
	/**
	 * Reads ipcam/pic/<did>.jpg from external storage on a worker thread and, if the adapter
	 * accepts the image, asks PPPPMsgHandler to redraw on the UI thread.
	 */
	private void showPlayLastBmp(final String did)
	{
		new Thread() {
			public void run() {
			    File dir = new File(Environment.getExternalStorageDirectory(), "ipcam/pic");
			    File file = new File(dir, did + ".jpg");
			    String filepath=file.getAbsolutePath();
			    Bitmap bitmap =BitmapFactory .decodeFile(filepath);
			    if(listAdapter.UpdateCameraImage(did, bitmap))
			    {
			    	PPPPMsgHandler.sendEmptyMessage(SNAPSHOT);
			    }
			}
		}.start();
	}
	

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown still runs for the menu key after the dialog is shown. The back key
        // stops here: passed on, its release would close the screen behind the dialog.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
        	showSureDialog(this);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
        	showSureDialog(this);
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	private void showDelSureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.del_alert);

		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The database holds demo cameras under "KG_IPCamDemo", but the adapters
						// hold the chosen demo DID. didDemo is the storage key, while the list and
						// the session use the DID the adapter returned.
						ArrayList<String> didList = editAdapter.delCamera();
						// One Intent is reused for every deleted camera. Its extras are
						// overwritten before each sendBroadcast, so each broadcast carries that
						// camera's DID.
						Intent intent = new Intent("del_add_modify_camera");
						for (int i = 0; i < didList.size(); i++) {
							String did = didList.get(i);
							// Demo cameras are stored under the demo DID
							String didDemo = "KG_IPCamDemo";
							// The comparison ignores case. A DID outside the three demo DIDs is
							// deleted under its own name.
							if( did.compareToIgnoreCase("KOCG-000076-ZLFFV") != 0 && did.compareToIgnoreCase("KOCG-000499-SSZEW") != 0 && did.compareToIgnoreCase("KOCG-004025-ECPUH") != 0 ){
								didDemo = did;
							}
							// The adapter entry, the session and the subscription are removed only
							// when the database delete succeeds. A failed delete leaves the camera
							// listed.
							if(delCameraFromdb(didDemo)) {
								CameraParamsBean bean = listAdapter.getCameraInfoByDID(did);
								if(bean != null)
								{
									final String sub_token = bean.getSubscribeToken();
									final String sub_id = bean.getSubscribeID();
									// The unsubscribe runs only when both token and ID are stored.
									// It runs on its own thread, because this listener runs on the
									// UI thread.
									if(sub_token.length() > 0 && sub_id.length() > 0)
									{
										new Thread(){
											public void run() {
												iPN_API.iPN_UnSubscribe_XinGe(sub_token, AES_KEY, Integer.valueOf(sub_id));
											}
										}.start();	
									}
								}
								listAdapter.delCamera(did);
								NativeCaller.StopPPPP_Debug(did,"66666");
								listAdapter.notifyDataSetChanged();

								intent.putExtra("cameraid", didDemo);
								intent.putExtra("type", 4);
								sendBroadcast(intent);
							}
						}

						// When every camera is gone, edit mode is left and the list is hidden,
						// just as when the edit button is tapped.
						if(editAdapter.getCount() == 0) {
							cameraListView.setVisibility(View.GONE);
							isEdited = false;
							addCameraListHeader.setVisibility(View.VISIBLE);
							delBottomLayout.setVisibility(View.GONE);
							btnEdit.setText(getResources().getString(R.string.main_edit));
							cameraListView.setAdapter(listAdapter);
						}
						editAdapter.notifyDataSetChanged();
					}
				});

		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}
	
	/**
	 * Uses the same lock as onDestroy, so once the helper is released the delete returns false and
	 * the dialog skips that camera.
	 */
	private synchronized boolean delCameraFromdb(String did){
		boolean bRes = false;
		if(helper != null && helper.deleteCamera(did)){
			bRes = true;
		}
		return bRes;
	}
	
	private synchronized boolean UpdataCamera2db(String oldDID, String name,String did,String user,String pwd){
		boolean bRes = false;
		if(helper != null && helper.updateCamera(oldDID, name, did, user, pwd)){
			bRes = true;
		}
		return bRes;
	}
	
	private synchronized void addCamera2db(String name, String did, String user, String pwd) {
		if(helper != null) helper.createCamera(name, did, user, pwd);
	}

	/**
	 * Reads columns by position: 1 name, 2 DID, 3 user, 4 password, 5 subscribe token, 6 subscribe
	 * ID. Each row goes into both adapters.
	 */
	private void initCameraList() {
		Cursor cursor = helper.fetchAllCameras();
		if(cursor != null) {
			if(cursor.getCount() > 0) {
				cameraListView.setVisibility(View.VISIBLE);
			}else {
				cameraListView.setVisibility(View.GONE);
			}
			while(cursor.moveToNext()) {
				String name = cursor.getString(1);
				String did = cursor.getString(2);
				String user = cursor.getString(3);
				String pwd = cursor.getString(4);
				String subscribe_token = cursor.getString(5);
				String subscribe_id = cursor.getString(6);
				// A stored demo row gets one of three demo DIDs, picked at random on each load,
				// with the same split as in onActivityResult. It keeps the token and ID stored for
				// the row.
				if(did.compareTo("KG_IPCamDemo") == 0)
    			{
    				Random classRandom = new Random();
    				int nRandom = classRandom.nextInt()%3;
	   				
    					if(nRandom==2)
    					{
    						did = "KOCG-000076-ZLFFV";
    					}else if(nRandom==1){
    						did = "KOCG-000499-SSZEW";
    					}else
    					{
    						did = "KOCG-004025-ECPUH";
    					}
	    				user = "guest";
	    				pwd = "123456";
    			}
				
				listAdapter.AddCamera(name, did, user, pwd,subscribe_token,subscribe_id);
				editAdapter.addCamera(name, did, user, pwd);
			}
			listAdapter.notifyDataSetChanged();
		}
		// The cursor is closed even when it held no rows.
		if(cursor != null)
			cursor.close();
	}

	/**
	 * Created during construction on the main thread, so its messages run there. That lets the
	 * bridge callbacks update the adapters from any thread.
	 */
	private Handler PPPPMsgHandler = new Handler() {
        public void handleMessage(Message msg)
        {
        	Bundle bd = msg.getData();
			int nMsgParam = bd.getInt(STR_MSG_PARAM);
		    int msgType = msg.what;
		    String strDID = bd.getString(STR_DID);

		    Log.d("test","did=="+strDID+"  msgType="+msgType);
		    switch(msgType) {
		    	case SNAPSHOT: {
		    		listAdapter.notifyDataSetChanged();
		    	}
		    	break;
		    	// P2P connection status
		    	case 0: {
		    		// The status broadcast goes out for every status message, even when the
		    		// adapter has no camera with this DID.
		    		Intent intent  = new Intent("camera_status_change");
		    		intent.putExtra("cameraid", strDID);
		    		intent.putExtra("pppp_status", nMsgParam);
		    		sendBroadcast(intent);
					// Only when UpdataCameraStatus returns true is the list redrawn and the
					// follow-up native call made.
					if(listAdapter.UpdataCameraStatus(strDID, nMsgParam)) {
						listAdapter.notifyDataSetChanged();
						
						// Status 2 is the state in which onItemClick opens playback. Reaching it
						// fetches the camera's system parameters.
						if(nMsgParam == 2) {
							NativeCaller.PPPGetSystemParamsWrapper(strDID);
						}
						
						// The session is stopped for statuses 3, 5, 6, 7, 8 and 9. A later tap on
						// the item calls StartPPPP again.
						if(nMsgParam == 5 || nMsgParam == 3 || nMsgParam == 6 || nMsgParam == 7 || nMsgParam == 8 || nMsgParam == 9)
						{
							NativeCaller.StopPPPP_Debug(strDID, "55555");
						}
					}
		    	}
		    	break;
		    	// P2P connection type
		    	case 1: {
		    		listAdapter.UpdataCameraType(strDID, nMsgParam);
		    	}
		    	break;
		    }
		}
	};
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
	}
	
	@Override 
	protected void onRestart()
	{
		// Redraws the list when returning from another screen, so edits made there show up.
		listAdapter.notifyDataSetChanged();
		Log.d(TAG, "onRestart()");
		super.onRestart();
	}
	
	@Override
    protected void onStart() 
    {
		Log.d(TAG, "onStart()");
		super.onStart();
		// The null check keeps the receiver from being registered twice on repeated onStart calls.
		// onDestroy unregisters it.
		if(receiver == null)
		{
			 receiver = new CameraInfoReceiver();
			 IntentFilter filter = new IntentFilter();
			 filter.addAction("object.ipcam.client.camerainforeceiver");
			 filter.addAction("back");
			 filter.addAction("other");
			 registerReceiver(receiver, filter);
		}
    }
	
	@Override
	protected synchronized void onDestroy() {
		super.onDestroy();
		// Held under the activity lock, so a database write already in progress on a worker thread
		// finishes before the helper is released.
		if ( helper != null ){
			helper = null;
		}
		unregisterReceiver(receiver);
		// A newer instance will already have replaced the static hooks, so they are cleared only
		// while they still refer to this one.
		if(ipcamContext == this) {
			ipcamContext = null;
			BridgeService.setIpcamClientInterface(null);
			AddCameraActivity.setP2PConnectInterface(null);
		}
	}
	
	
	/**
	 * One per camera, started by StartCameraPPPP. If the bean's status is still 0 after 30
	 * seconds, the status is set to 7 on the UI thread, and PPPPMsgHandler is not involved.
	 */
	class CamerStatuThread extends Thread
	{
		String id;
		CameraParamsBean bean;
		public CamerStatuThread(CameraParamsBean bean){
			id = bean.getDid();
			this.bean = bean;
		}

		public void run() {
			super.run();
			try {
				Thread.sleep(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(bean.getStatus() == 0 ){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(listAdapter.UpdataCameraStatus(id, 7)) {
							
							listAdapter.notifyDataSetChanged();
						}
					}
				});

			}
		}
		
	}
	/**
	 * Settings open only for a camera in status 2 whose bean has authority. Any other status only
	 * shows a prompt.
	 */
	public void showSetting(int position)
	{
		CameraParamsBean bean = listAdapter.getItemCamera(position);
		
		if(bean.getStatus() == 2) {
			boolean authority = bean.isAuthority();
			if(authority) {
				Intent intent = new Intent(IpcamClientActivity.this, SettingActivity.class);
				intent.putExtra("cameraid", bean.getDid());
				intent.putExtra("camera_name", bean.getName());
				startActivity(intent);
			}else {
				showToast(R.string.main_not_administrator);
			}
		}else {
			showToast(R.string.main_setting_prompt);
		}
	}

	/**
	 * Called by BridgeService off the UI thread. It packs the DID and parameter into a Bundle, and
	 * the message type becomes msg.what for PPPPMsgHandler.
	 */
	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
		Log.d(TAG, "BSMsgNotifyData did:" + did + " type:" + type + " param:" + param);
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
    	bd.putInt(STR_MSG_PARAM, param);
    	bd.putString(STR_DID, did);
    	msg.setData(bd);
    	PPPPMsgHandler.sendMessage(msg);
	}

	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {
		// Only the first len bytes are decoded. An image that fails to decode is logged and
		// dropped.
		Bitmap bmp = BitmapFactory.decodeByteArray(bImage, 0, len);
		if(bmp == null) 
			Log.d(TAG,"bmp can't be decode...");
		else
		{
			if(listAdapter.UpdateCameraImage(did, bmp))
		    {
		    	PPPPMsgHandler.sendEmptyMessage(SNAPSHOT);
		    }
		}
	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3) {
		// Only the third user and password pair is passed on to set the camera's authority.
		listAdapter.upadeUserAuthority(did, user3, pwd3);
	}

	class CameraInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	/**
	 * Shows the progress bar, starts StartPPPPThread, and hides the bar after a fixed 5-second
	 * wait that does not depend on any connection finishing.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			imageButtonRefresh.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			new Thread( new StartPPPPThread() ).start();
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressBar.setVisibility(View.GONE);
			imageButtonRefresh.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}
	}
	
	/**
	 * In edit mode a tap opens AddCameraActivity with option 2 and request code 1000. Otherwise
	 * status 5 is ignored, status 2 opens PlayActivity with request code 2, and any other status
	 * retries the connection.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if(isEdited) {
			Intent in;
			String name,did,user,pwd;
			if(editAdapter != null) {
				CameraParamsBean bean = editAdapter.getItemCamera(position);
				name = bean.getName();
 				did = bean.getDid();
				user = bean.getUser();
 				pwd = bean.getPwd();
 				in = new Intent(this, AddCameraActivity.class);
				in.putExtra("camera_option", 2);
				in.putExtra("camera_name", name);
				in.putExtra("cameraid", did);
				in.putExtra("camera_user", user);
				in.putExtra("camera_pwd", pwd);
				startActivityForResult(in, 1000);
			}
		}else {
			Intent in;
			String name,did,user,pwd;
			CameraParamsBean bean = listAdapter.getOnItem(position);
			
	       	Log.d("test","00000000");
			if(bean==null){
	           	Log.d("test","111111");	
			}else{
				int status = bean.getStatus();
	       		Log.d("test","22222222");	
	          	if (status == 5){	
	          		Log.d("test","33333333");	
	          	}else{
	           		Log.d("test","4444444444");
					if(status != 2) 
					{
						// Not online: try to connect again
						Log.d("test","55555555");
						did = bean.getDid();
						user = bean.getUser();
						pwd = bean.getPwd();
						NativeCaller.StartPPPP(did, user, pwd);
					}else {
						did = bean.getDid();
						name = bean.getName();
						user = bean.getUser();
						pwd = bean.getPwd();
						int p2pMode = bean.getMode();

						in = new Intent(this, PlayActivity.class);
						in.putExtra("camera_type", 1);
						in.putExtra("stream_type", 3);
						in.putExtra("camera_name", name);
						in.putExtra("cameraid", did);
						in.putExtra("camera_user", user);
						in.putExtra("camera_pwd", pwd);
						// This second camera_type replaces the 1 put above, so PlayActivity
						// receives the bean's mode.
						in.putExtra("camera_type", p2pMode);
						startActivityForResult(in, 2);
					}
				}
			}
		}
	}

	/**
	 * Called from AddCameraActivity to open a session, for example to test a camera before it is
	 * saved.
	 */
	@Override
	public void P2PConnect(String did, String user, String pwd) {
		NativeCaller.StartPPPP(did, user, pwd);
	}

	@Override
	public void P2PDisconnect(String did) {
		NativeCaller.StopPPPP_Debug(did, "99999");
	}
}
