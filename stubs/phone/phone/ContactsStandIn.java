package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Contacts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the phone's contacts provider (authority "contacts"), which Robolectric lacks: one
 * SQLite table of contacts with the columns the app reads, answering the people and phones paths
 * alike.
 */
@SuppressWarnings("deprecation")
public class ContactsStandIn extends ContentProvider {
	private SQLiteDatabase db;

	public static void register() {
		Robolectric.setupContentProvider(ContactsStandIn.class, Contacts.AUTHORITY);
	}

	/** Adds a contact through the ContentResolver, as the phone's contacts app would. */
	public static void add(String name, String number) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("number", number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Contacts.Phones.CONTENT_URI, values);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
				+ " number TEXT, type INTEGER, label TEXT, primary_phone INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
