/*
 * Main in-memory camera list, holding one CameraParamsBean per DID. Every read and update finds a
 * bean by DID under the adapter's lock. The update methods return whether a listed camera was
 * found, and UpdataCameraStatus also whether the value changed, which lets the caller decide
 * whether to redraw. getView binds rows from the bean, and the settings button calls back into
 * IpcamClientActivity.showSetting with the row's position. sendCameraStatus rebroadcasts the
 * current statuses as camera_status_change intents.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import object.kguard.client.IpcamClientActivity;
import object.kguard.client.R;
import object.p2pipcam.bean.CameraParamsBean;

/**
 * The main list of cameras, one row a camera: its last picture, name, DID, status and a settings
 * button. The push and snapshot threads reach it too, so the list is guarded by the adapter.
 */
public class CameraListAdapter extends BaseAdapter {
	private final Context context;
	private final IpcamClientActivity ipcamClientActivity;
	private final ArrayList<CameraParamsBean> cameraList = new ArrayList<CameraParamsBean>();

	public CameraListAdapter(Context context, IpcamClientActivity ipcamClientActivity) {
		this.context = context;
		this.ipcamClientActivity = ipcamClientActivity;
	}

	public synchronized boolean AddCamera(String name, String did, String user, String pwd,
			String subscribeToken, String subscribeID) {
		// A DID already listed is refused and the method returns false; this method sets no limit
		// on the number of cameras.
		if (getCameraInfoByDID(did) != null) {
			return false;
		}
		cameraList.add(new CameraParamsBean(name, did, user, pwd, subscribeToken, subscribeID));
		return true;
	}

	@Override
	public synchronized int getCount() {
		return cameraList.size();
	}

	public synchronized CameraParamsBean getOnItem(int position) {
		// Out-of-range positions give null rather than throwing.
		if (position < 0 || position >= cameraList.size()) {
			return null;
		}
		return cameraList.get(position);
	}

	public CameraParamsBean getItemCamera(int position) {
		return getOnItem(position);
	}

	@Override
	public Object getItem(int position) {
		return getOnItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public synchronized CameraParamsBean getCameraInfoByDID(String did) {
		// Linear scan returning the first bean whose DID equals the one given, or null when none
		// matches.
		for (CameraParamsBean bean : cameraList) {
			if (bean.getDid().equals(did)) {
				return bean;
			}
		}
		return null;
	}

	public synchronized void delCamera(String did) {
		// When the DID is absent this is remove(null), and the list, which never holds null, stays
		// unchanged.
		cameraList.remove(getCameraInfoByDID(did));
	}

	public synchronized boolean UpdateCamera(String oldDid, String name, String did, String user, String pwd) {
		// The bean is found by oldDid and then takes the new DID, so later lookups must use did.
		CameraParamsBean bean = getCameraInfoByDID(oldDid);
		if (bean == null) {
			return false;
		}
		bean.setCamera(name, did, user, pwd);
		return true;
	}

	/** True when the camera is listed and its status changes. */
	public synchronized boolean UpdataCameraStatus(String did, int status) {
		CameraParamsBean bean = getCameraInfoByDID(did);
		// An equal status returns false. For example, status 2 reported twice gives true and then
		// false, so only real changes report as updates.
		if (bean == null || bean.getStatus() == status) {
			return false;
		}
		bean.setStatus(status);
		return true;
	}

	public synchronized void UpdataCameraType(String did, int type) {
		CameraParamsBean bean = getCameraInfoByDID(did);
		if (bean != null) {
			bean.setMode(type);
		}
	}

	public synchronized boolean UpdateCameraImage(String did, Bitmap bmp) {
		CameraParamsBean bean = getCameraInfoByDID(did);
		if (bean == null) {
			return false;
		}
		bean.setBmp(bmp);
		return true;
	}

	/** The camera's own user is its administrator when it equals the pair given. */
	public synchronized void upadeUserAuthority(String did, String user, String pwd) {
		CameraParamsBean bean = getCameraInfoByDID(did);
		if (bean != null) {
			// Both user and password must match. For example, stored admin/pw against admin/pw
			// gives true, while admin/other gives false. A later call can clear the authority
			// again.
			bean.setAuthority(bean.getUser().equals(user) && bean.getPwd().equals(pwd));
		}
	}

	public synchronized void updateSubscribeToken(String did, String subscribeToken) {
		CameraParamsBean bean = getCameraInfoByDID(did);
		if (bean != null) {
			bean.setSubscribeToken(subscribeToken);
		}
	}

	public synchronized void updateSubscribeID(String did, String subscribeID) {
		CameraParamsBean bean = getCameraInfoByDID(did);
		if (bean != null) {
			bean.setSubscribeID(subscribeID);
		}
	}

	/** Sends each listed camera's status again, as the status reports do. */
	public synchronized void sendCameraStatus() {
		for (CameraParamsBean bean : cameraList) {
			// One broadcast per camera, in list order, each with the cameraid and pppp_status
			// extras.
			Intent intent = new Intent("camera_status_change");
			intent.putExtra("cameraid", bean.getDid());
			intent.putExtra("pppp_status", bean.getStatus());
			context.sendBroadcast(intent);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.camera_list_item, parent, false);
		}
		CameraParamsBean bean = getOnItem(position);
		((ImageView) view.findViewById(R.id.camera_picture)).setImageBitmap(bean.getBmp());
		((TextView) view.findViewById(R.id.camera_name)).setText(bean.getName());
		((TextView) view.findViewById(R.id.camera_did)).setText(bean.getDid());
		((TextView) view.findViewById(R.id.camera_status)).setText(statusText(bean.getStatus()));
		// The listener captures the position at bind time, so it refers to whichever bean sits at
		// that index when it is clicked.
		view.findViewById(R.id.camera_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ipcamClientActivity.showSetting(position);
			}
		});
		return view;
	}

	private String statusText(int status) {
		// Maps the status to the pppp_status string array by index. Negative or out-of-range
		// values fall back to pppp_status_unknown; for example, with a 10-entry array both -1 and
		// 10 show the unknown text.
		String[] texts = context.getResources().getStringArray(R.array.pppp_status);
		if (status < 0 || status >= texts.length) {
			return context.getString(R.string.pppp_status_unknown);
		}
		return texts[status];
	}
}
