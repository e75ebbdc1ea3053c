package de.ralravia.c31c3.e.session;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ralravia.c31c3.R;

/**
 * One pane container holding the session list
 */
public final class SessionPaneFragment extends Fragment
{
    /** Tag */
    private String dayId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Options menu is enabled so the menu of the nested list fragment can be shown.
        setHasOptionsMenu(true);

        // Determine Day to be displayed
        if (this.getArguments().containsKey("dayID"))
        {
            this.dayId = this.getArguments().getString("dayID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.session_onepane_fragment, container, false);
        Bundle arguments = new Bundle();
        // Passes the day id on to the list fragment; it is null if the arguments held no "dayID".
        arguments.putString("dayID", this.dayId);
        SessionListFragment listFragment = new SessionListFragment();
        listFragment.setArguments(arguments);

        // Replacing rather than adding keeps only one list fragment in the container.
        getFragmentManager().beginTransaction()
            .replace(R.id.session_list_container, listFragment)
            .commit();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The list stays added when this pane leaves, so its menu must no longer take part.
        getFragmentManager().findFragmentById(R.id.session_list_container).setMenuVisibility(false);
    }
}
