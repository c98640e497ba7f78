/*
 * Shared base of the app's screens, giving them a short toast from a string resource and an exit
 * confirmation dialog.
 */
package object.kguard.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class BaseActivity extends Activity {

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks whether to exit: OK finishes the activity given, Cancel only closes the dialog.
	 */
	public void showSureDialog(final Context context) {
		// The context must be an Activity, because OK casts it to one; the dialog is built on that
		// same context.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.exit_alert);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				((Activity) context).finish();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}
}
