/*
 * Launches the main activity under Robolectric, runs whatever is queued on the main looper, then
 * prints every visible text in the window and one line per camera list item with its name, DID and
 * status.
 */
package object.kguard.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, as a phone would, and prints what the main
 * screen shows. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		IpcamClientActivity activity = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
		Thread.sleep(2500);
		// Runs the tasks posted to the main looper, including any queued during the sleep, before
		// the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		print(activity.getWindow().getDecorView());
		ListView list = activity.findViewById(R.id.listviewCamera);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null asks the adapter for a new row for each item, so every item prints
			// whether or not the ListView laid it out.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("camera: " + text(row, R.id.camera_name) + " | " + text(row, R.id.camera_did)
					+ " | " + text(row, R.id.camera_status));
		}
	}

	private static void print(View view) {
		// The ListView is skipped because its rows are printed through the adapter loop in
		// start().
		if (view.getVisibility() != View.VISIBLE || view instanceof ListView) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
