/*
 * SQLite store for the camera list, with one shared helper per application context. Adding a
 * camera inserts its four fields with an empty subscribe token and ID. Edits, deletes and the two
 * subscription setters all find rows by the did column and report whether at least one row
 * changed. Reads return a cursor over all rows in insertion order, which the caller must close.
 */
package object.p2pipcam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored cameras: one table, one row a camera, keyed by its DID.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ipcam.db";
	private static final String TABLE = "cameras";
	private static final String KEY_DID = "did";
	private static final String KEY_SUBSCRIBE_TOKEN = "subscribe_token";
	private static final String KEY_SUBSCRIBE_ID = "subscribe_id";
	private static final String[] COLUMNS = { "_id", "name", KEY_DID, "user", "pwd",
			KEY_SUBSCRIBE_TOKEN, KEY_SUBSCRIBE_ID };

	/**
	 * Replaced when getInstance is called with a different application context, for example a new
	 * test application.
	 */
	private static DataBaseHelper instance = null;
	private final Context appContext;

	private DataBaseHelper(Context appContext) {
		super(appContext, DATABASE_NAME, null, 1);
		this.appContext = appContext;
	}

	/** One shared instance for the application's context. */
	public static synchronized DataBaseHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Compared by reference, so any other application context object creates a new helper.
		if (instance == null || instance.appContext != appContext) {
			instance = new DataBaseHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The did column has no UNIQUE constraint, so createCamera can store the same DID twice,
		// and updates and deletes by DID then touch every such row.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
				+ KEY_DID + " TEXT, user TEXT, pwd TEXT, " + KEY_SUBSCRIBE_TOKEN + " TEXT, "
				+ KEY_SUBSCRIBE_ID + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Columns: row id, name, did, user, pwd, subscribe token, subscribe ID. */
	public Cursor fetchAllCameras() {
		// Ordered by _id, so cameras come back in the order they were inserted; the caller owns
		// the cursor.
		return getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "_id");
	}

	public long createCamera(String name, String did, String user, String pwd) {
		ContentValues values = camera(name, did, user, pwd);
		values.put(KEY_SUBSCRIBE_TOKEN, "");
		values.put(KEY_SUBSCRIBE_ID, "");
		// SQLiteDatabase.insert returns the new row id, or -1 on failure.
		return getWritableDatabase().insert(TABLE, null, values);
	}

	public boolean updateCamera(String oldDid, String name, String did, String user, String pwd) {
		// Leaves the subscription columns unchanged and returns false when no row has oldDid.
		return update(oldDid, camera(name, did, user, pwd));
	}

	public boolean deleteCamera(String did) {
		// Deleting an unknown DID affects no rows and returns false.
		return getWritableDatabase().delete(TABLE, KEY_DID + "=?", new String[] { did }) > 0;
	}

	public boolean updateSubscribeToken(String did, String subscribeToken) {
		ContentValues values = new ContentValues();
		values.put(KEY_SUBSCRIBE_TOKEN, subscribeToken);
		return update(did, values);
	}

	public boolean updateSubscribeID(String did, String subscribeID) {
		ContentValues values = new ContentValues();
		values.put(KEY_SUBSCRIBE_ID, subscribeID);
		return update(did, values);
	}

	private static ContentValues camera(String name, String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put(KEY_DID, did);
		values.put("user", user);
		values.put("pwd", pwd);
		return values;
	}

	private boolean update(String did, ContentValues values) {
		// Binds did as an argument to did=? and is true when one or more rows changed.
		return getWritableDatabase().update(TABLE, values, KEY_DID + "=?", new String[] { did }) > 0;
	}
}
