/*
 * Lists all speakers sorted by name, opens a speaker's detail fragment on tap, and offers a search
 * action that filters the list. If no list was set through setSpeakers, onActivityCreated starts a
 * SpeakerLoadTask, which later sets both the adapter and the speaker list. While a filter is
 * active, filteredSpeakers backs the shown adapter and click positions index into it. Collapsing
 * the search restores the full list and clears the filter.
 */
package de.ralravia.c31c3.speaker.ui;

import android.app.ListFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.model.Speaker;

import java.util.ArrayList;
import java.util.regex.Pattern;

public final class SpeakerListFragment extends ListFragment implements SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener {

    private ArrayList<Speaker> speakers;
    private ArrayList<Speaker> filteredSpeakers;

    /**
     * A speaker matches when the query occurs in its name or, failing that, its organization,
     * ignoring case. The query is treated as literal text, so "c++" or "a.b" match as typed. A
     * null or empty query leaves the current list as it is.
     */
    private void filterSpeakers(final String newText) {
        if (newText != null && !newText.isEmpty()) {
            this.filteredSpeakers = new ArrayList<Speaker>();
            for (final Speaker speaker : this.speakers) {
                if (Pattern.compile("(?i)" + Pattern.quote(newText)).matcher(speaker.getName()).find()) {
                    this.filteredSpeakers.add(speaker);
                } else {
                    if (Pattern.compile("(?i)" + Pattern.quote(newText)).matcher(speaker.getOrganization()).find()) {
                        this.filteredSpeakers.add(speaker);
                    }
                }
            }
            setListAdapter(new SpeakerAdapter(getActivity(), this.filteredSpeakers));
        }
    }

    public final void setSpeakers(final ArrayList<Speaker> speakers) {
        this.speakers = speakers;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.speaker_list_empty));
        // A list handed in through setSpeakers skips loading; until the task ends, speakers stays
        // null and the search handlers do nothing.
        if (this.speakers == null) {
            new SpeakerLoadTask(getActivity(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public final void onCreate(final Bundle state) {
        super.onCreate(state);
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items already in the menu before this fragment adds its own.
        menu.clear();
        inflater.inflate(R.menu.speaker_list, menu);
        final MenuItem searchItem = menu.findItem(R.id.speaker_list_settings_search);
        MenuItemCompat.setOnActionExpandListener(searchItem, this);
        ((android.support.v7.widget.SearchView) searchItem.getActionView()).setOnQueryTextListener(this);
    }

    @Override
    public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
        Speaker speaker = this.speakers.get(position);
        // Positions refer to the shown adapter, so with a filter active the speaker comes from the
        // filtered list.
        if (this.filteredSpeakers != null) {
            speaker = this.filteredSpeakers.get(position);
        }
        final Bundle arguments = new Bundle();
        arguments.putString("speakerID", speaker.getId());
        final SpeakerDetailFragment fragment = new SpeakerDetailFragment();
        fragment.setArguments(arguments);

        // In a two-pane layout, the detail replaces the previous one without a back stack entry.
        // In one pane, it replaces the list itself and goes on the back stack, so Back returns to
        // the list.
        if (getActivity().findViewById(R.id.speaker_detail_container) != null) {
            getFragmentManager().beginTransaction().replace(R.id.speaker_detail_container, fragment).commit();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.speaker_list_container, fragment).addToBackStack(null).commit();
        }
    }

    @Override
    public final boolean onMenuItemActionCollapse(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.speaker_list_settings_search) {
            setListAdapter(new SpeakerAdapter(getActivity(), this.speakers));
            this.filteredSpeakers = null;
        }
        return true;
    }

    @Override
    public final boolean onMenuItemActionExpand(final MenuItem item) {
        return true;
    }

    @Override
    public final boolean onQueryTextChange(final String newText) {
        if (this.speakers != null) {
            // Live filtering runs only for fewer than 100 speakers; larger lists filter only on
            // submit.
            if (this.speakers.size() < 100) {
                filterSpeakers(newText);
            }
        }
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(final String query) {
        if (this.speakers != null) {
            filterSpeakers(query);
        }
        return true;
    }
}
