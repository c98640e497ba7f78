/*
 * Collects a camera's name, DID, user and password and returns them to the caller as result 1000,
 * using the same extra keys the list reads back. onCreate fixes the mode from the camera_option
 * extra, and done() reuses it. In edit mode done() also returns the previous DID. When that DID
 * changed, it asks the registered P2PConnectInterface to drop the old session before finishing.
 */
package object.kguard.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * The add and edit form. Opened with camera_option 2 it edits the camera given in the extras;
 * otherwise it adds one. Done answers result 1000, which the camera list handles.
 */
public class AddCameraActivity extends BaseActivity {

	public interface P2PConnectInterface {
		void P2PConnect(String did, String user, String pwd);

		void P2PDisconnect(String did);
	}

	/**
	 * Static, so the object registered last receives every call; while it is null, done() skips
	 * the disconnect and only returns the result.
	 */
	private static P2PConnectInterface p2pConnectInterface = null;

	public static void setP2PConnectInterface(P2PConnectInterface p2pConnect) {
		p2pConnectInterface = p2pConnect;
	}

	private EditText editName, editDid, editUser, editPwd;
	private int option;
	/**
	 * Set only in edit mode, and done() reads it only in that mode.
	 */
	private String oldDid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_camera);
		editName = findViewById(R.id.add_name);
		editDid = findViewById(R.id.add_did);
		editUser = findViewById(R.id.add_user);
		editPwd = findViewById(R.id.add_pwd);

		Intent intent = getIntent();
		// Any value other than 2 means add mode (1), and a missing extra defaults to 1; for
		// example, 3 becomes 1 and 2 stays 2.
		option = intent.getIntExtra("camera_option", 1) == 2 ? 2 : 1;
		if (option == 2) {
			oldDid = intent.getStringExtra("cameraid");
			editName.setText(intent.getStringExtra("camera_name"));
			editDid.setText(oldDid);
			editUser.setText(intent.getStringExtra("camera_user"));
			editPwd.setText(intent.getStringExtra("camera_pwd"));
		}

		findViewById(R.id.add_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
	}

	private void done() {
		String did = editDid.getText().toString();
		Intent data = new Intent();
		// The resolved mode goes back, so the caller sees 1 or 2 and never a raw value like 3.
		data.putExtra("camera_option", option);
		data.putExtra("camera_name", editName.getText().toString());
		data.putExtra("cameraid", did);
		data.putExtra("camera_user", editUser.getText().toString());
		data.putExtra("camera_pwd", editPwd.getText().toString());
		if (option == 2) {
			data.putExtra("camera_old_id", oldDid);
			// The list restarts the session under the new DID only.
			if (!oldDid.equals(did) && p2pConnectInterface != null) {
				p2pConnectInterface.P2PDisconnect(oldDid);
			}
		}
		setResult(1000, data);
		finish();
	}
}
