/*
 * Sends one contact message in the background and reports the outcome on the UI thread.
 * onPreExecute shows a progress dialog, doInBackground calls ContactService, and onPostExecute
 * dismisses the dialog. On success it clears the stored message and returns to the dashboard; on
 * failure it offers a dialog whose buttons call back into onClick. The fragment is held through a
 * WeakReference so the task does not keep it alive, and each use checks that it still exists.
 */
package de.ralravia.c31c3.a;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.b.MainContentFragment;

import java.lang.ref.WeakReference;

public final class ContactSendTask extends AsyncTask implements DialogInterface.OnClickListener {

	private WeakReference<ContactFragment> fragment;
	private ContactService service;
	private String name, mail, message;
	private ProgressDialog progressDialog;
	private Context context;

	public ContactSendTask(Context ctx, final String name, final String mail, final String message, final ContactFragment fragment) {
		this.context = ctx;
		this.service = new ContactService(ctx);
		this.name = name;
		this.mail = mail;
		this.message = message;
		this.fragment = new WeakReference<ContactFragment>(fragment);
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		return doSend();
	}

	private Boolean doSend() {
		// Stays false when offline or when the service throws, so onPostExecute then sees false
		// and shows the failure dialog.
		Boolean res = false;
		
		// Names the worker thread after this class, which makes it recognisable in thread listings
		// and logs.
		Thread.currentThread().setName(getClass().getName());

		try {
			if (!AppUtils.isOnline(context)) {
				return false;
			}

			res = this.service.sendMessage(this.name, this.mail, this.message);
		} catch (final Exception e) {
			AppUtils.logException(e);
		}
		return res;
	}

	@Override
	public void onClick(DialogInterface arg0, int wahl) {
		// The positive button hands the message to a mail app the user picks; the negative
		// ("later") button does nothing and keeps the draft.
		switch (wahl) {
		case DialogInterface.BUTTON_POSITIVE:
			// Mail APP !!!
			try {
				final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "developer@mail.example" });
				// The subject is the app name, then " von " and the sender's name; the body
				// carries only the message, without name or mail.
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.context.getText(R.string.app_name) + " von " + this.name);
				intent.putExtra(android.content.Intent.EXTRA_TEXT, message);

				// An ActivityNotFoundException from this call is caught below, and then the
				// message is not cleared, since the clearing steps come after it.
				this.context.startActivity(Intent.createChooser(intent, "Mail-Apps:"));
				
				// Entferne die Nachricht
				SharedPreferences.Editor editor = AppUtils.getEditor(context);
				editor.putString("KONTAKT_MESSAGE", "");
				editor.apply();
				// The field is cleared too, if the fragment still exists, because
				// ContactFragment.onPause would otherwise write the old text back into
				// preferences.
				if (this.fragment.get() != null) this.fragment.get().kontakt_message.setText("");
			} catch (final ActivityNotFoundException ex) {
				AppUtils.logException(ex);
			}
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}

	@Override
	protected final void onPostExecute(Object resultRaw) {
		final Boolean result = (Boolean) resultRaw;
		super.onPostExecute(result);

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (result.booleanValue()) {
			// Entferne die Nachricht
			SharedPreferences.Editor editor = AppUtils.getEditor(context);
			editor.putString("KONTAKT_MESSAGE", "");
			editor.apply();
			// Same clearing as in onClick, for the same reason.
			if (this.fragment.get() != null) this.fragment.get().kontakt_message.setText("");

			// Hauptansicht laden!
			Toast.makeText(context, (context.getResources().getString(R.string.kontakt_send)), Toast.LENGTH_LONG).show();

			if (this.fragment.get() != null) {
				// This transaction adds no back-stack entry of its own.
				this.fragment.get().getFragmentManager().beginTransaction().replace(R.id.container, new MainContentFragment()).commit();
			}
		} else {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setMessage(this.context.getText(R.string.kontakt_err_send_big));
			// Both buttons pass this task as their listener, so either choice goes through
			// onClick; cancelling with Back triggers neither.
			alertDialogBuilder.setCancelable(true);

			// Button: Mail-App
			alertDialogBuilder.setPositiveButton(this.context.getText(R.string.kontakt_send_mail), this);

			// Button: Spater
			alertDialogBuilder.setNegativeButton(this.context.getText(R.string.kontakt_send_later), this);

			// Anzeigen
			alertDialogBuilder.create().show();
		}
	}

	@Override
	protected final void onPreExecute() {
		/**
		 * Fortschrittsanzeige den Nutzer mitteilen, dass gerade etwas passiert!
		 */
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getResources().getString(R.string.wait));
		progressDialog.setIndeterminate(true);
		// Cancelling the progress dialog only hides it; the task keeps running and onPostExecute
		// still reports the result.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
}
