/*
 * Shows a dialog for editing event guests as comma-separated RFC 822 addresses in a
 * multi-auto-complete field. The field is pre-filled from the recipients passed in, and it offers
 * contact suggestions only when contacts permission is granted; otherwise it shows a permission
 * notice. After the dialog closes, callers check isFinished to tell Finish from Cancel and call
 * getGuests to read the parsed addresses. getGuests drops any address the validator rejects.
 */
package calendar.view;

import android.app.Dialog;
import android.content.Context;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedHashSet;

import jp.ne.tordavel.prirotor.R;
import util.PermissionChecker;
import sources.EmailAddressValidator;

public class GuestsDialog extends Dialog implements android.view.View.OnClickListener{
	private ContactSuggestAdapter suggestAdapter;
	private Button finishButton,cancelButton;
	private MultiAutoCompleteTextView guestsInput;
	private TextView permissionInfo;
	private EmailAddressValidator emailValidator;
	/**
	 * This is set only by the Finish button; cancelling or dismissing the dialog any other way
	 * leaves it false.
	 */
	private boolean finished = false;

	public GuestsDialog(Context context, LinkedHashSet recipients) {
		super(context);
		setup(recipients);
	}

	private void setup(LinkedHashSet recipients) {
		// The title feature has to be requested before setContentView, or the window raises an
		// error.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.edit_guests);

		finishButton = (Button) findViewById(R.id.finish);
		cancelButton = (Button) findViewById(R.id.cancel);
		guestsInput = (MultiAutoCompleteTextView) findViewById(R.id.guests);
		permissionInfo = (TextView) findViewById(R.id.permission_info);

		finishButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		this.emailValidator = new EmailAddressValidator("gmail.com");

		// The RFC 822 tokenizer makes the field split at commas, so each suggestion completes only
		// the address currently being typed.
		guestsInput.setTokenizer(new Rfc822Tokenizer());
		guestsInput.setValidator(emailValidator);
		setupContacts(guestsInput);

		if (recipients != null) {
			StringBuilder text = new StringBuilder();
			Iterator it = recipients.iterator();
			while (it.hasNext()) {
				Rfc822Token to = (Rfc822Token) it.next();
				// Each recipient is written as name<address> followed by ", ", so the text ends
				// with a separator and the next typed address starts a new token.
				text.append(to.getName() + "<" + to.getAddress() + ">");
				text.append(", ");
			}
			guestsInput.setText(text.toString());
		}

	}

	private void setupContacts(
			MultiAutoCompleteTextView recipientsInput) {
		if (PermissionChecker.hasContactsPermission(this.getContext())) {
			suggestAdapter = new ContactSuggestAdapter(this.getContext());
			recipientsInput.setAdapter(suggestAdapter);

			if (permissionInfo != null)
				permissionInfo.setVisibility(View.GONE);
		} else {
			if (permissionInfo != null) {
				permissionInfo.setVisibility(View.VISIBLE);
				permissionInfo.setText(R.string.contacts_permission_info);
			}
		}
	}

	public LinkedHashSet getGuests() {
		// Composing spans are cleared so that text still being typed by the input method is
		// tokenized as ordinary text.
		guestsInput.clearComposingText();
		// A LinkedHashSet keeps the guests in the order they were typed.
		LinkedHashSet newRecipients = new LinkedHashSet();
		Rfc822Token[] newTokens = Rfc822Tokenizer.tokenize(guestsInput
				.getText());
		for (Rfc822Token to : newTokens) {
			newRecipients.add(to);
		}
		Iterator it = newRecipients.iterator();
		while (it.hasNext()) {
			Rfc822Token to = (Rfc822Token) it.next();
			// Tokens whose address fails the validator are removed, so the returned set holds only
			// addresses that pass validation.
			if (!this.emailValidator.isValid(to.getAddress())) {
				it.remove();
			}
		}
		return newRecipients;
	}

	public boolean isFinished() {
		return finished;
	}

	@Override
	public void onClick(View v) {
		if(v == cancelButton) cancel();
		if(v == finishButton) {
			finished = true;
			this.dismiss();
		}
	}
}
