/*
 * Shows one day's sessions as a list and narrows them by a text search or by the filter menu built
 * by SessionFilter. The full list is kept in sessions and is loaded through SessionLoadTask when
 * the fragment has none. filteredSessions holds whatever a search or filter put on screen and is
 * null while the full list is shown, and a click reads the session from whichever of the two is
 * current. onCreateOptionsMenu builds the filter submenus, and onOptionsItemSelected toggles keys
 * in the filter's active list and rebuilds the shown list.
 */
package de.ralravia.c31c3.e.session;

import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.MenuItemCompat.OnActionExpandListener;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.ConferenceDatabase;
import de.ralravia.c31c3.data.model.Session;
import de.ralravia.c31c3.data.model.Speaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * List
 */
public final class SessionListFragment extends ListFragment implements OnQueryTextListener,
        OnActionExpandListener
{
    /** Tableselected */
    private String selectedSessionId;

    /** Filtermenu */
    private MenuItem filterItem;

    /** Sessions */
    private ArrayList<Session> sessions;

    /** Filtered Sessions */
    private ArrayList<Session> filteredSessions;

    /** Filt */
    private SessionFilter filter;

    /** Tag */
    private String dayId;

    /**
     *
     * Search session
     *
     * @param query Query
     */
    private void searchSessions(String query)
    {
        // A null or empty query leaves the shown list as it is, so clearing the search field does
        // not restore the full list; collapsing the search view does.
        if ((query != null) && !query.isEmpty())
        {
            filteredSessions = new ArrayList<Session>();
            // The search always starts from the full list, so active menu filters do not narrow
            // its results.
            for (Session session : sessions)
            {
                if (!session.isGroupHeader())
                {
                    // Pattern.quote makes the query match literally and (?i) makes it ignore case,
                    // so "c++" finds "Intro to C++" without the plus signs acting as regex
                    // operators.
                    Pattern pattern = Pattern.compile("(?i)" + Pattern.quote(query));
                    Matcher matcher = pattern.matcher(session.getTitle());
                    if (matcher.find())
                    {
                        filteredSessions.add(session);
                    }
                    else
                    {
                        // Speakers are checked only when the title misses, and the break stops at
                        // the first matching name, so a session is added at most once.
                        for (Speaker speaker : session.getSpeakers())
                        {
                            pattern = Pattern.compile("(?i)" + Pattern.quote(query));
                            matcher = pattern.matcher(speaker.getName());
                            if (matcher.find())
                            {
                                filteredSessions.add(session);
                                break;
                            }
                        }
                    }
                }
            }

            // Add group sessions
            filteredSessions.addAll(AppUtils.getGroupSessions(getActivity(), filteredSessions));
            // Resort
            Collections.sort(filteredSessions, new SessionComparator());

            // Set new list
            setListAdapter(new SessionListAdapter(getActivity(), filteredSessions, false));
        }
    }

    /**
     * Setter
     * @param sessions Sessions
     */
    public void setSessions(ArrayList<Session> sessions)
    {
        // Search, filtering and clicks all read this list, so it must be set before any of them is
        // used.
        this.sessions = sessions;
    }

    /**
     * Setter
     *
     * @param filteredSessions
     */
    public void setFilteredSessions(ArrayList<Session> filteredSessions)
    {
        // Must hold the list behind the current adapter, or be null when the adapter shows the
        // full list, because onListItemClick picks the session by position from it.
        this.filteredSessions = filteredSessions;
    }

    /**
     * Getter
     * @return Filter
     */
    public SessionFilter getFilter()
    {
        return filter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.session_list_empty));

        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        if (sessions == null)
        {
            SessionLoadTask loadTask = new SessionLoadTask(getActivity(), SessionListFragment.this,
                    dayId);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            // Check if we have a selected Session
            if ((selectedSessionId != null) && !selectedSessionId.isEmpty())
            {
                // A set id means a detail view was opened from this list, so when the list is
                // shown again only that session's favorite flag is reread from the database.
                ConferenceDatabase database = new ConferenceDatabase(getActivity());

                for (Session session : sessions)
                {
                    if (selectedSessionId.equalsIgnoreCase(session.getId()))
                    {
                        session.setFavorite(database
                            .isFavorite(selectedSessionId));
                        // Emptying the id makes the refresh run once per click.
                        selectedSessionId = "";
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        // The filter keeps the active keys for the fragment's lifetime, so they survive each
        // rebuild of the menu.
        this.filter = new SessionFilter(getActivity());

        // Determine Day to be displayed
        if (getArguments().containsKey("dayID"))
        {
            // getArguments must be non-null here; without a "dayID" entry, dayId stays null and is
            // passed that way to SessionLoadTask.
            this.dayId = getArguments().getString("dayID");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items already in this menu, so inflating the layout again does
        // not double them.
        menu.clear();
        inflater.inflate(R.menu.session_list, menu);

        MenuItem searchItem = menu.findItem(R.id.session_list_settings_search);
        // The fragment handles both the expand state and the query text of the search action.
        MenuItemCompat.setOnActionExpandListener(searchItem, this);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(SessionListFragment.this);

        // The item is kept so the clean-filter action can later find and untick its submenu items.
        this.filterItem = menu.findItem(R.id.session_list_settings_filter);
        // Building the submenus also rebuilds the key table, so item ids match getFilterKeys when
        // an item is selected.
        this.filter.buildFilterMenu(filterItem);

        // Set current menu
        MenuItem onlyAktuellMenuItem = menu.findItem(R.id.session_list_settings_entf_old_session);
        SharedPreferences pref = AppUtils.getPreferences(getActivity());
        // The option shows as checked when the preference was never stored.
        if (pref.getBoolean("SESSION_LIST_ONLY_AKT", true))
        {
            onlyAktuellMenuItem.setChecked(true);
        }
        else
        {
            onlyAktuellMenuItem.setChecked(false);
        }
    }

    /**
     *
     * (non-Javadoc)
     * @see android.app.ListFragment#onListItemClick(android.widget.ListView,
     * android.view.View, int, long)
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // The position indexes filteredSessions while a search or filter result is shown and
        // sessions otherwise, matching the adapter that those paths set.
        Session session = this.sessions.get(position);
        if (this.filteredSessions != null)
        {
            session = this.filteredSessions.get(position);
        }

        if (!session.isGroupHeader())
        {
            // Remembered so that onActivityCreated can refresh this session's favorite flag when
            // the list is shown again.
            selectedSessionId = session.getId();
            Bundle arguments = new Bundle();
            arguments.putString("sessionID", session.getId());
            SessionDetailFragment detailFragment = new SessionDetailFragment();
            detailFragment.setArguments(arguments);
            // A detail container in the activity means a two-pane layout, where the detail
            // replaces that pane without a back stack entry. Otherwise the detail replaces the
            // list itself and goes on the back stack, so Back returns to the list.
            if (getActivity().findViewById(R.id.session_detail_container) != null)
            {
                getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.session_detail_container, detailFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
            }
            else
            {
                getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.session_list_container, detailFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .addToBackStack(null)
                    .commit();
            }
        }
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item)
    {
        if (item.getItemId() == R.id.session_list_settings_search)
        {
            // Restores the full list even while menu filters are active, and clears
            // filteredSessions so clicks index into sessions again.
            setListAdapter(new SessionListAdapter(getActivity(), sessions, false));
            filteredSessions = null;
        }
        // Returning true lets the action view collapse.
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item)
    {
        // Returning true lets the search view expand.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The tick is toggled by hand first, and every later branch reads the new state from
        // isChecked.
        item.setChecked(!item.isChecked());

        // Sub menu headers (id Menu.NONE) have no action
        if (item.getItemId() == Menu.NONE)
        {
            return true;
        }
        else if (item.getItemId() <= this.filter.getFilterKeys().size())
        {
            // Dynamic filters
            if (item.isChecked())
            {
                // Ids up to the key count are taken as indexes into getFilterKeys, which relies on
                // the static item ids from R.id being larger than that count. Example: with the
                // keys nichts, catA and trackX, id 2 adds "trackX".
                this.filter.getActiveFilters().add(
                    this.filter.getFilterKeys().get(item.getItemId()));
            }
            else
            {
                // remove drops only the first equal entry.
                this.filter.getActiveFilters().remove(
                    this.filter.getFilterKeys().get(item.getItemId()));
            }
        }
        else
        {
            // Static filters
            switch (item.getItemId())
            {
                case R.id.session_list_settings_only_favo:
                    if (item.isChecked())
                    {
                        // Static keys are plain strings that filterSessions recognises after its
                        // schedule lookups.
                        this.filter.getActiveFilters().add("favorit");
                    }
                    else
                    {
                        this.filter.getActiveFilters().remove("favorit");
                    }
                break;

                case R.id.session_list_settings_entf_old_session:
                    SharedPreferences.Editor ediPrefs = AppUtils.getEditor(getActivity());
                    if (item.isChecked())
                    {
                        this.filter.getActiveFilters().add("entf_old");
                        // The preference is written with apply, which saves in the background, and
                        // it is read back to set the tick the next time the menu is created.
                        ediPrefs.putBoolean("SESSION_LIST_ONLY_AKT", true);
                    }
                    else
                    {
                        this.filter.getActiveFilters().remove("entf_old");
                        ediPrefs.putBoolean("SESSION_LIST_ONLY_AKT", false);
                    }
                    ediPrefs.apply();
                break;
                case R.id.session_list_settings_clean_filter:
                    // Remove all checkboxes
                    for (String filterKey : this.filter.getActiveFilters())
                    {
                        // Each key is turned back into its menu id, and the null check skips any
                        // key for which no item is found.
                        int filterID = this.filter.getFilterKeys().indexOf(filterKey);
                        MenuItem menuItem = this.filterItem.getSubMenu().findItem(filterID);
                        if (menuItem != null)
                        {
                            if (menuItem.isCheckable())
                            {
                                menuItem.setChecked(false);
                            }
                        }
                    }

                    // Remove old filter
                    boolean favo = false;
                    // Favorites and the upcoming cut are static options, so they survive the reset
                    // and only the schedule keys are dropped.
                    if (this.filter.getActiveFilters().contains("favorit"))
                    {
                        favo = true;
                    }
                    boolean currentFilter = false;
                    if (this.filter.getActiveFilters().contains("entf_old"))
                    {
                        currentFilter = true;
                    }

                    this.filter.getActiveFilters().clear();
                    if (favo)
                    {
                        this.filter.getActiveFilters().add("favorit");
                    }

                    if (currentFilter)
                    {
                        this.filter.getActiveFilters().add("entf_old");
                    }

                    break;
                default:
                    break;
            }

        }
        // Set new list
        if (!this.filter.getActiveFilters().isEmpty())
        {
            // Any active key, static or not, sends the list through filterSessions; with none, the
            // full list is shown and filteredSessions goes back to null.
            this.filteredSessions = this.filter.filterSessions(this.sessions);
            setListAdapter(new SessionListAdapter(getActivity(),
                this.filteredSessions, false));
        }
        else
        {
            this.filteredSessions = null;
            setListAdapter(new SessionListAdapter(getActivity(), this.sessions, false));
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query)
    {
        // Live search while typing runs only for lists under 100 sessions; larger lists are
        // searched on submit.
        if ((this.sessions != null) && (this.sessions.size() < 100))
        {
            searchSessions(query);
        }
        // Returning true marks the text change as handled by the fragment.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        if (this.sessions != null)
        {
            searchSessions(query);
        }
        // True tells the SearchView that the submit was handled, so it takes no default action.
        return true;
    }
}
