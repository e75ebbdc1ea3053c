package de.ralravia.c31c3.speaker.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ralravia.c31c3.R;

/**
 * Single-pane host that places a new SpeakerListFragment into speaker_list_container each time its
 * view is created.
 */
public final class SpeakerOnePaneFragment extends Fragment {

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation changes).
     */
    public SpeakerOnePaneFragment() {
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.speaker_onepane_fragment, container, false);

        final Fragment fragment = new SpeakerListFragment();
        getFragmentManager().beginTransaction().replace(R.id.speaker_list_container, fragment).commit();

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The list stays added when this pane leaves, so its menu must no longer take part.
        getFragmentManager().findFragmentById(R.id.speaker_list_container).setMenuVisibility(false);
    }
}
