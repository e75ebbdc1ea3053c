/*
 * Shows a contact form with name, mail and message fields, restores their text from shared
 * preferences when the view is built and writes it back on pause, so a draft survives leaving the
 * screen. The send button (through ContactClickListener) and the send menu item both call
 * sendKontakt. That method validates all three fields, saves them again and hands their text to a
 * ContactSendTask run on an executor made for that one send.
 */
package de.ralravia.c31c3.a;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.R;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

public final class ContactFragment extends Fragment {

	/**
	 * Package-visible so ContactSendTask can clear the message field once a message is handed off;
	 * these stay null until onCreateView has run.
	 */
	EditText kontakt_name, kontakt_mail, kontakt_message;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed so that onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first drops items left by other screens, so only the kontakt menu shows.
		menu.clear();
		inflater.inflate(R.menu.kontakt, menu);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.kontakt_settings_send:
			sendKontakt();
			break;
		}
		return false;
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.kontakt_fragment, container, false);

		kontakt_name = (EditText) rootView.findViewById(R.id.kontakt_name);
		kontakt_mail = (EditText) rootView.findViewById(R.id.kontakt_mail);
		kontakt_message = (EditText) rootView.findViewById(R.id.kontakt_message);

		// These keys match those written in onPause and sendKontakt; the empty default leaves a
		// field blank on first use.
		final SharedPreferences pref = AppUtils.getPreferences(getActivity());
		kontakt_name.setText(pref.getString("KONTAKT_NAME", ""));
		kontakt_mail.setText(pref.getString("KONTAKT_MAIL", ""));
		kontakt_message.setText(pref.getString("KONTAKT_MESSAGE", ""));
		
		final Button button = (Button) rootView.findViewById(R.id.kontakt_btn);
		button.setOnClickListener(new ContactClickListener(this));

		return rootView;
	}

	@Override
	public final void onPause() {
		super.onPause();

		final SharedPreferences.Editor editor = AppUtils.getEditor(getActivity());
		editor.putString("KONTAKT_NAME", kontakt_name.getText().toString());
		editor.putString("KONTAKT_MAIL", kontakt_mail.getText().toString());
		editor.putString("KONTAKT_MESSAGE", kontakt_message.getText().toString());
		editor.commit();
	}

	final void sendKontakt() {
		boolean valid = true;

		// All three checks run even after one fails, so every bad field shows its own error at
		// once; a name needs at least three characters, so "Al" fails and "Ali" passes.
		if (kontakt_name.getText().length() < 3) {
			valid = false;
			kontakt_name.setError(getActivity().getText(R.string.kontakt_err_name));
		}

		// matches() requires the whole text to fit the address pattern, so an address with extra
		// words around it is rejected.
		final Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(kontakt_mail.getText());
		final boolean match = matcher.matches();
		if (!match) {
			valid = false;
			kontakt_mail.setError(getActivity().getText(R.string.kontakt_err_mail));
		}

		if (kontakt_message.getText().length() <= 0) {
			valid = false;
			kontakt_message.setError(getActivity().getText(R.string.kontakt_err_message));
		}

		if (!valid) {
			Toast.makeText(getActivity(), getActivity().getText(R.string.kontakt_err_send), Toast.LENGTH_LONG).show();
		} else {
			// Saving before the send keeps the draft if sending fails; ContactSendTask later
			// clears only the stored message, never name or mail.
			final SharedPreferences.Editor editor = AppUtils.getEditor(getActivity());
			editor.putString("KONTAKT_NAME", kontakt_name.getText().toString());
			editor.putString("KONTAKT_MAIL", kontakt_mail.getText().toString());
			editor.putString("KONTAKT_MESSAGE", kontakt_message.getText().toString());
			editor.commit();

			final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(20);

			// Create a ThreadPoolExecutor with 10 to 20 threads, and keep some
			// threads alive for 10 seconds; shut down once the send is queued, so its threads end after it
			final ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS, workQueue);
			final ContactSendTask contactTask = new ContactSendTask(getActivity(), kontakt_name.getText().toString(),
					kontakt_mail.getText().toString(), kontakt_message.getText().toString(), this);
			// The empty Integer array is only the params argument; doInBackground ignores it.
			contactTask.executeOnExecutor(executor, new Integer[0]);
			executor.shutdown();
		}
	}
}
