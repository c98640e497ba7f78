/*
 * Builds a single TextView in code from the camera_name and cameraid extras, with the name on the
 * first line and the DID on the second; it keeps no state.
 */
package object.kguard.client;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The settings screen of one camera: shows its name and DID.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		TextView text = new TextView(this);
		text.setText(intent.getStringExtra("camera_name") + "\n" + intent.getStringExtra("cameraid"));
		setContentView(text);
	}
}
