/*
 * Opens one session's details when its row is clicked. It puts a SessionDetailFragment carrying
 * the session id into the first of four containers that the activity's current layout contains.
 * The containers are checked in this order: speaker detail, speaker list, session detail, session
 * list.
 */
package de.ralravia.c31c3.speaker.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.model.Session;
import de.ralravia.c31c3.e.session.SessionDetailFragment;

public final class SessionClickListener implements View.OnClickListener {

    private Activity activity;
    private Session session;

    public SessionClickListener(final Activity activity, final Session session) {
        this.activity = activity;
        this.session = session;
    }

    @Override
    public final void onClick(final View v) {
        final Bundle arguments = new Bundle();
        // The session is fixed at construction, so each row needs its own listener.
        arguments.putString("sessionID", this.session.getId());
        final SessionDetailFragment fragment = new SessionDetailFragment();
        fragment.setArguments(arguments);

        if (this.activity.findViewById(R.id.speaker_detail_container) != null) {
            // The transaction goes on the back stack, so Back restores the container's earlier
            // content; if none of the four containers exists, the click does nothing.
            this.activity.getFragmentManager().beginTransaction().replace(R.id.speaker_detail_container, fragment).addToBackStack(null).commit();
        } else if (this.activity.findViewById(R.id.speaker_list_container) != null) {
            this.activity.getFragmentManager().beginTransaction().replace(R.id.speaker_list_container, fragment).addToBackStack(null).commit();

        } else if (this.activity.findViewById(R.id.session_detail_container) != null) {
            this.activity.getFragmentManager().beginTransaction().replace(R.id.session_detail_container, fragment).addToBackStack(null).commit();
        } else if (this.activity.findViewById(R.id.session_list_container) != null) {
            this.activity.getFragmentManager().beginTransaction().replace(R.id.session_list_container, fragment).addToBackStack(null).commit();
        }
    }
}
