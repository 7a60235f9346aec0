// Stand-in for the phone's contacts provider (authority com.android.contacts), another program
// on a phone: e-mail rows inserted at data, found through data/emails/filter/<text> by name or
// address. Reading needs READ_CONTACTS, as on a phone.
package standin;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;

public class ContactsProvider extends SqliteProvider {
	public static final String AUTHORITY = "com.android.contacts";

	@Override
	protected String[] schema() {
		return new String[] {
				"CREATE TABLE data (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT, times_contacted INTEGER DEFAULT 0)" };
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		getContext().enforceCallingOrSelfPermission(Manifest.permission.READ_CONTACTS, "contacts provider");
		// Selection is ignored and any URI searches its last segment, unlike Android's provider,
		// which honours selection and path.
		String text = "%" + uri.getLastPathSegment() + "%";
		return db().query("data", projection, "display_name LIKE ? OR data1 LIKE ?", new String[] { text, text },
				null, null, sortOrder);
	}
}
