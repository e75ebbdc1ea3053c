/*
 * Forwards taps on the contact form's send button to the fragment's sendKontakt, so the button and
 * the fragment's send menu item run the same validation and send path.
 */
package de.ralravia.c31c3.a;

import android.view.View;

/**
 * Click-Listener für das absenden von Kontaktanfragen.
 */
final class ContactClickListener implements View.OnClickListener {

	// ===========================================================
	// Fields
	// ===========================================================

	private ContactFragment fragment;

	// ===========================================================
	// Constructors
	// ===========================================================

	ContactClickListener(final ContactFragment pFragment) {
		this.fragment = pFragment;
	}

	@Override
	public final void onClick(final View pV) {
		fragment.sendKontakt();
	}

}
