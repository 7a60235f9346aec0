/*
 * Supplies contact e-mail suggestions to an auto-complete field using the contacts provider's
 * e-mail filter URI. The filter machinery calls runQueryOnBackgroundThread with the typed text.
 * That method returns a cursor of id, display name and address, or null when contacts permission
 * is missing or the query is refused. Each row is shown, and inserted into the field, as an RFC
 * 822 token built from that row's name and address.
 */
package calendar.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.text.util.Rfc822Token;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import util.PermissionChecker;

public class ContactSuggestAdapter extends ResourceCursorAdapter {

	/**
	 * Column order matters, because formatEntry reads the name at index 1 and the address at index
	 * 2.
	 */
	private final static String[] projection = new String[] {
			Email._ID, Contacts.DISPLAY_NAME, Email.DATA };

	private final static Uri filterUri = Uri
			.parse("content://com.android.contacts/data/emails/filter");

	private Context context;

	public ContactSuggestAdapter(Context context) {
		super(context, android.R.layout.simple_dropdown_item_1line, (Cursor) null);
		this.context = context;
		this.resolver = context.getContentResolver();
	}

	/**
	 * Builds the token with no comment part, so the result is the name and address in RFC 822
	 * form.
	 */
	private final String formatEntry(Cursor cursor) {
		String name = cursor.getString(1);
		String address = cursor.getString(2);
		Rfc822Token entry = new Rfc822Token(name, address, null);
		return entry.toString();
	}

	@Override
	public final String convertToString(Cursor cursor) {
		return formatEntry(cursor);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		TextView text = (TextView) view;
		text.setText(formatEntry(cursor));
	}

	private ContentResolver resolver;

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		if (!PermissionChecker.hasContactsPermission(context)) {
			return null;
		}
		// A null constraint becomes an empty string, which is still URI-encoded and appended as
		// the filter segment.
		String query = (constraint == null) ? "" : constraint.toString();
		Uri expanded = Uri.withAppendedPath(ContactSuggestAdapter.filterUri,
				Uri.encode(query));
		try {
			// Results are sorted by how often each contact was contacted, most first, and then by
			// display name.
			Cursor cursor = resolver.query(expanded, projection, null, null,
					"times_contacted DESC, "
							+ ContactsContract.Data.DISPLAY_NAME);
			return cursor;
		} catch(SecurityException e){
			// A null cursor leaves the dropdown without suggestions instead of letting the refused
			// query crash the filter thread.
			return null;
		}
	}
}
