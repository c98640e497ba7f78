/*
 * Shows the camera name as its only view. It sets result 2 with a did extra in onCreate, before
 * any user action.
 */
package object.kguard.client;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The playback screen of one online camera. However it is left, it answers result 2 with the
 * camera's DID, so the list loads the camera's last picture.
 */
public class PlayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		TextView name = new TextView(this);
		name.setText(intent.getStringExtra("camera_name"));
		setContentView(name);

		Intent data = new Intent();
		data.putExtra("did", intent.getStringExtra("cameraid"));
		// Set up front, so back or any other way of finishing returns the same result without
		// extra handling.
		setResult(2, data);
	}
}
