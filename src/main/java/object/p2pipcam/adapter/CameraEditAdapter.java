/*
 * Holds its own list of CameraParamsBean rows, separate from the main list adapter, plus a set of
 * selected beans. getView binds each row's CheckBox to that set, and every selection change
 * recomputes hasSelect. delCamera reads the selection, removes those beans, clears the selection
 * and hands back the removed DIDs for the caller to act on. Methods that touch the list or the set
 * synchronize on the adapter.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import object.kguard.client.R;
import object.p2pipcam.bean.CameraParamsBean;

/**
 * The list in edit mode: the cameras the main screen adds to it, each with a CheckBox that
 * selects it for deletion.
 */
public class CameraEditAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<CameraParamsBean> cameraList = new ArrayList<CameraParamsBean>();
	/**
	 * CameraParamsBean defines no equals or hashCode, so membership is by object identity: two
	 * beans with the same DID are separate entries.
	 */
	private final HashSet<CameraParamsBean> selected = new HashSet<CameraParamsBean>();
	/** Whether any row is checked. */
	public boolean hasSelect = false;

	public CameraEditAdapter(Context context) {
		this.context = context;
	}

	public synchronized void addCamera(String name, String did, String user, String pwd) {
		// No duplicate check, so the same DID can be added twice. The subscribe token and ID start
		// empty.
		cameraList.add(new CameraParamsBean(name, did, user, pwd, "", ""));
	}

	/**
	 * Takes did before name, unlike CameraListAdapter.UpdateCamera. Only the first bean whose DID
	 * equals oldDid changes, and the method returns false when none matches.
	 */
	public synchronized boolean modifyCamera(String oldDid, String did, String name, String user, String pwd) {
		for (CameraParamsBean bean : cameraList) {
			if (bean.getDid().equals(oldDid)) {
				bean.setCamera(name, did, user, pwd);
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized int getCount() {
		return cameraList.size();
	}

	public synchronized CameraParamsBean getItemCamera(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to count-1.
		return cameraList.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getItemCamera(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public synchronized void selectAll(boolean select) {
		selected.clear();
		if (select) {
			// Select all copies the current beans, so beans added later start unselected.
			selected.addAll(cameraList);
		}
		hasSelect = !selected.isEmpty();
	}

	/** Inverts each row's selection. */
	public synchronized void reverseSelect(boolean select) {
		// The select argument is not read; each bean flips. For example, with rows A, B and C and
		// only A selected, the result is B and C selected.
		for (CameraParamsBean bean : cameraList) {
			setSelected(bean, !selected.contains(bean));
		}
	}

	private synchronized void setSelected(CameraParamsBean bean, boolean select) {
		if (select) {
			selected.add(bean);
		} else {
			selected.remove(bean);
		}
		hasSelect = !selected.isEmpty();
	}

	/** Removes the checked rows and returns their DIDs. */
	public synchronized ArrayList<String> delCamera() {
		ArrayList<String> didList = new ArrayList<String>();
		for (CameraParamsBean bean : cameraList) {
			if (selected.contains(bean)) {
				didList.add(bean.getDid());
			}
		}
		// Removes every listed bean in the set; selectAll(false) then empties the set and leaves
		// hasSelect false.
		cameraList.removeAll(selected);
		selectAll(false);
		return didList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.camera_edit_item, parent, false);
		}
		final CameraParamsBean bean = getItemCamera(position);
		CheckBox check = view.findViewById(R.id.camera_check);
		// Views are recycled, so both the checked state and the listener are reset on every bind
		// for the bean now at this position.
		check.setChecked(selected.contains(bean));
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the CheckBox state after the click has already toggled it.
				setSelected(bean, ((CheckBox) v).isChecked());
			}
		});
		((TextView) view.findViewById(R.id.camera_name)).setText(bean.getName());
		((TextView) view.findViewById(R.id.camera_did)).setText(bean.getDid());
		return view;
	}
}
