/*
 * Keeps the user's chosen filter keys, applies them to a day's session list, and builds the
 * checkable filter submenus whose item ids point back into a key table. buildFilterMenu fills
 * filterKeys from the schedule held by ApplicationScope, and each schedule id's index becomes its
 * menu item id. The caller maps a selected id back to its key through getFilterKeys and adds or
 * removes it in the live list from getActiveFilters. filterSessions sorts each active key into a
 * group by looking it up in the same schedule and keeps the non-header sessions that satisfy every
 * group; the static keys "favorit" and "entf_old" limit the list to favorites and to sessions not
 * yet begun.
 */
package de.ralravia.c31c3.e.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.ApplicationScope;
import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.model.Category;
import de.ralravia.c31c3.data.model.Language;
import de.ralravia.c31c3.data.model.Level;
import de.ralravia.c31c3.data.model.Location;
import de.ralravia.c31c3.data.model.Schedule;
import de.ralravia.c31c3.data.model.Session;
import de.ralravia.c31c3.data.model.Track;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Filters the session list and builds the filter menu
 */
public final class SessionFilter
{
    /** Context */
    private Context context;

    /** Filterkeys */
    private ArrayList<String> filterKeys;

    /** ActiveFilter */
    private ArrayList<String> activeFilters;

    /**
     * Konstruktor
     * @param context Context
     */
    public SessionFilter(Context context)
    {
        super();
        this.context = context;
        this.filterKeys = new ArrayList<String>();
        // Index 0 holds a placeholder that no schedule id takes, so real keys get menu ids from 1
        // up and none collides with Menu.NONE, which is 0 and marks the submenu headers.
        this.filterKeys.add("nichts");
        // With no keys every group flag in filterSessions stays false, so it keeps every
        // non-header session.
        this.activeFilters = new ArrayList<String>();
    }

    /**
     * Removes sessions of the current day whose start hour has already passed
     * @param filteredSessions Filteredsessions
     * @return Filteredsessions
     */
    @SuppressLint("SimpleDateFormat")
    protected static ArrayList<Session> filterUpcoming(ArrayList<Session> filteredSessions)
    {
        // This fresh list is returned when the input is null or empty, and it also collects the
        // kept sessions when the list is of today.
        ArrayList<Session> upcomingSessions = new ArrayList<Session>();
        if (filteredSessions != null && !filteredSessions.isEmpty())
        {
            SimpleDateFormat dateFormat;
            Date date;
            date = new Date();
            dateFormat = new SimpleDateFormat("dd.MM.yyyy");

            // The whole list is taken as one day, judged by the begin date of its first entry; if
            // that day is not today, the input list itself is returned unchanged.
            if (dateFormat.format(date).equalsIgnoreCase(
                dateFormat.format(filteredSessions.get(0).getBegin())))
            {
                for (Session session : filteredSessions)
                {
                    // The comparison is in whole hours: at 15:20 a session with start hour 15 is
                    // kept and one with 14 is dropped, so a session that began within the current
                    // hour still shows.
                    if (date.getHours() <= session.getStartHour())
                    {
                        upcomingSessions.add(session);
                    }
                }
                filteredSessions = upcomingSessions;
            }
        }
        else
        {
            filteredSessions = upcomingSessions;
        }

        // Callers get either the list object they passed in or a new one, so the result cannot be
        // assumed to be a separate copy.
        return filteredSessions;
    }

    /**
     * Getter
     * @return Activefilters
     */
    public ArrayList<String> getActiveFilters()
    {
        // Returns the live list, not a copy; SessionListFragment adds and removes keys in it
        // directly, and the next filterSessions call sees the change.
        return activeFilters;
    }

    /**
     * Filtersessions
     * @param sessions Sessions
     * @return Filterd Sessions
     */
    @SuppressWarnings("boxing")
    public ArrayList<Session> filterSessions(ArrayList<Session> sessions)
    {
        // Stays empty when no schedule is loaded, so the result then holds only what
        // getGroupSessions builds for an empty list.
        ArrayList<Session> filteredSessions = new ArrayList<Session>();

        Schedule conferenceSchedule = ((ApplicationScope) context.getApplicationContext())
            .getSessionData();

        if (conferenceSchedule != null)
        {
            boolean hasCategoryFilter = false;
            boolean hasTrackFilter = false;
            boolean hasLanguageFilter = false;
            boolean hasLevelFilter = false;
            boolean hasLocationFilter = false;
            boolean onlyFavoFilter = false;
            boolean hasOldFilter = false;

            // In the first pass each key is looked up in categories, tracks, languages, levels and
            // locations in that order, and the first group that knows the id gets its flag. The
            // continue statements mean a key raises at most one flag, and a key known to no group
            // that is also not a static key is ignored.
            for (String filterKey : activeFilters)
            {
                boolean exists = false;
                // Find out what filters are active

                // Categories
                for (Category category : conferenceSchedule.getCategories())
                {
                    if (category.getId().equalsIgnoreCase(filterKey))
                    {
                        exists = true;
                        break;
                    }

                }
                if (exists)
                {
                    hasCategoryFilter = true;
                    continue;
                }

                // Track
                for (Track track : conferenceSchedule.getTracks())
                {
                    if (track.getId().equalsIgnoreCase(filterKey))
                    {
                        exists = true;
                        break;
                    }
                }
                if (exists)
                {
                    hasTrackFilter = true;
                    continue;
                }

                // Language
                for (Language language : conferenceSchedule.getLanguages())
                {
                    if (language.getId().equalsIgnoreCase(filterKey))
                    {
                        exists = true;
                        break;
                    }

                }
                if (exists)
                {
                    hasLanguageFilter = true;
                    continue;
                }

                // Level
                for (Level level : conferenceSchedule.getLevels())
                {
                    if (level.getId().equalsIgnoreCase(filterKey))
                    {
                        exists = true;
                        break;
                    }

                }
                if (exists)
                {
                    hasLevelFilter = true;
                    continue;
                }

                // Location
                for (Location location : conferenceSchedule.getLocations())
                {
                    if (location.getId().equalsIgnoreCase(filterKey))
                    {
                        exists = true;
                        break;
                    }
                }
                if (exists)
                {
                    hasLocationFilter = true;
                    continue;
                }
                // Favos
                if ("favorit".equalsIgnoreCase(filterKey))
                {
                    onlyFavoFilter = true;
                    continue;
                }
                // Nur aktuelle
                if ("entf_old".equalsIgnoreCase(filterKey))
                {
                    hasOldFilter = true;
                    continue;
                }
            }

            // Apply filters
            ArrayList<Session> sessionsToCheck;
            // The upcoming cut runs before the other filters, on the input exactly as given,
            // headers included.
            if (hasOldFilter)
            {
                sessionsToCheck = SessionFilter.filterUpcoming(sessions);
            }
            else
            {
                sessionsToCheck = sessions;
            }
            for (Session session : sessionsToCheck)
            {
                // Headers from the input are dropped here; fresh headers for the kept sessions are
                // added after the loop.
                if (!session.isGroupHeader())
                {
                    // Each active filter group must match the session
                    boolean allFiltersPassed = true;
                    // Within a group the test is an OR: the session passes if any active key
                    // equals its id for that group, and the active keys of every group are
                    // compared, not only this group's. Across groups it is an AND, because each
                    // later test runs only while allFiltersPassed is still true. Example: the keys
                    // catA, catB and trackX keep a catB session on trackX but drop a catB session
                    // on trackY.
                    if (hasCategoryFilter)
                    {
                        allFiltersPassed = false;
                        for (String filterKey : activeFilters)
                        {
                            if (filterKey.equalsIgnoreCase(session.getCategory().getId()))
                            {
                                allFiltersPassed = true;
                                break;
                            }
                        }
                    }

                    if (allFiltersPassed)
                    {
                        if (hasTrackFilter)
                        {
                            allFiltersPassed = false;
                            for (String filterKey : activeFilters)
                            {
                                if (filterKey.equalsIgnoreCase(session.getTrack().getId()))
                                {
                                    allFiltersPassed = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (allFiltersPassed)
                    {
                        if (hasLanguageFilter)
                        {
                            allFiltersPassed = false;
                            for (String filterKey : activeFilters)
                            {
                                if (filterKey.equalsIgnoreCase(session.getLanguage().getId()))
                                {
                                    allFiltersPassed = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (allFiltersPassed)
                    {
                        if (hasLevelFilter)
                        {
                            allFiltersPassed = false;
                            for (String filterKey : activeFilters)
                            {
                                if (filterKey.equalsIgnoreCase(session.getLevel().getId()))
                                {
                                    allFiltersPassed = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (allFiltersPassed)
                    {
                        if (hasLocationFilter)
                        {
                            allFiltersPassed = false;
                            for (String filterKey : activeFilters)
                            {
                                if (filterKey.equalsIgnoreCase(session.getLocation().getId()))
                                {
                                    allFiltersPassed = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (allFiltersPassed)
                    {
                        // The favorite test has no list to match against; it only drops sessions
                        // whose isFavorite is false.
                        if (onlyFavoFilter)
                        {
                            if (!session.isFavorite())
                            {
                                allFiltersPassed = false;
                            }
                        }
                    }
                    if (allFiltersPassed)
                    {
                        filteredSessions.add(session);
                    }
                }
            }
        }

        // Add group sessions
        filteredSessions
            .addAll(AppUtils.getGroupSessions(context, filteredSessions));

        // Resort
        Collections.sort(filteredSessions, new SessionComparator());
        // Headers are added and the list is sorted with SessionComparator even when no schedule
        // was loaded.
        return filteredSessions;
    }

    /**
     * Aufbau von Filterbox
     * @param filterSettingsMenu Filter menu item
     */
    @SuppressWarnings("boxing")
    public void buildFilterMenu(MenuItem filterSettingsMenu)
    {
        // The schedule is read at call time. If none is loaded, the menu gets no filter submenus
        // and filterKeys keeps the keys from the last build.
        Schedule conferenceSchedule = ((ApplicationScope) context
            .getApplicationContext()).getSessionData();

        if (conferenceSchedule != null)
        {
            // The keys are collected anew for each menu; index 0 keeps its placeholder.
            filterKeys.subList(1, filterKeys.size()).clear();

            // Category Sub-Menu
            SubMenu categorySubMenu = filterSettingsMenu.getSubMenu().addSubMenu(Menu.NONE,
                Menu.NONE,
                1, R.string.session_list_settings_filter_format);
            // indexOf returns the first occurrence, so a key shared by two groups keeps one menu id.
            for (Category category : conferenceSchedule.getCategories())
            {
                // The key is appended before the item is added so that indexOf finds it. The
                // resulting index is both the menu id and the position that getFilterKeys().get
                // reads back when the item is selected.
                filterKeys.add(category.getId());
                boolean checkBoxState = false;
                // The checked state comes from activeFilters, so a menu rebuilt after a selection
                // shows the same ticks.
                if (activeFilters.contains(category.getId()))
                {
                    checkBoxState = true;
                }
                // Group id 1 ties all category items together for the setGroupCheckable call
                // below.
                MenuItem item = categorySubMenu.add(1,
                    filterKeys.indexOf(category.getId()),
                    Menu.NONE, category.getLabel());
                item.setCheckable(true).setChecked(checkBoxState);

            }
            // The items are checkable but not exclusive, so several categories can be ticked at
            // once; groups 2 to 5 below work the same way.
            categorySubMenu.setGroupCheckable(1, true, false);

            // Tracks Sub-Menu
            SubMenu tracksSubMenu = filterSettingsMenu.getSubMenu().addSubMenu(Menu.NONE, Menu.NONE,
                2, R.string.session_list_settings_filter_track);
            // Tracks follow the category pattern with group 2 and order 2 in the parent menu, and
            // each item also gets a colored icon.
            for (Track track : conferenceSchedule.getTracks())
            {
                filterKeys.add(track.getId());
                boolean checkBoxState = false;
                if (activeFilters.contains(track.getId()))
                {
                    checkBoxState = true;
                }
                // Each track gets a 32 by 32 icon: a circle of radius 16 centered at (16, 16)
                // fills the bitmap edge to edge in the track's RGB color, and the corners stay
                // transparent.
                Paint paint = new Paint();
                paint.setColor(Color.rgb(track.getRed(), track.getGreen(), track.getBlue()));
                Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawCircle(16f, 16f, 16f, paint);

                // Passing the resources lets the drawable take its density from the current
                // display.
                BitmapDrawable dra = new BitmapDrawable(context
                    .getResources(), bitmap);

                MenuItem item = tracksSubMenu.add(2,
                    filterKeys.indexOf(track.getId()),
                    Menu.NONE, track.getLabel());
                item.setCheckable(true).setChecked(checkBoxState).setIcon(dra);

            }
            tracksSubMenu.setGroupCheckable(2, true, false);

            // Language Sub-Menu
            SubMenu languageSubMenu = filterSettingsMenu.getSubMenu().addSubMenu(Menu.NONE,
                Menu.NONE,
                3, R.string.session_list_settings_filter_sprache);
            // Languages, levels and locations repeat the category pattern with groups 3, 4 and 5,
            // which also set their order in the parent menu.
            for (Language language : conferenceSchedule.getLanguages())
            {
                filterKeys.add(language.getId());
                boolean checkBoxState = false;
                if (activeFilters.contains(language.getId()))
                {
                    checkBoxState = true;
                }
                MenuItem item = languageSubMenu.add(3,
                    filterKeys.indexOf(language.getId()),
                    Menu.NONE, language.getLabel());
                item.setCheckable(true).setChecked(checkBoxState);
            }
            languageSubMenu.setGroupCheckable(3, true, false);

            // Level Sub-Menu
            SubMenu levelSubMenu = filterSettingsMenu.getSubMenu().addSubMenu(Menu.NONE,
                Menu.NONE,
                4, R.string.session_list_settings_filter_level);
            for (Level level : conferenceSchedule.getLevels())
            {
                filterKeys.add(level.getId());
                boolean checkBoxState = false;
                if (activeFilters.contains(level.getId()))
                {
                    checkBoxState = true;
                }
                MenuItem item = levelSubMenu.add(4, filterKeys.indexOf(level.getId()),
                    Menu.NONE, level.getLabel());
                item.setCheckable(true).setChecked(checkBoxState);
            }
            levelSubMenu.setGroupCheckable(4, true, false);

            // Location Sub-Menu
            SubMenu locationSubMenu = filterSettingsMenu.getSubMenu().addSubMenu(Menu.NONE,
                Menu.NONE, 5, R.string.session_list_settings_filter_location);
            for (Location location : conferenceSchedule.getLocations())
            {
                filterKeys.add(location.getId());
                boolean checkBoxState = false;
                if (activeFilters.contains(location.getId()))
                {
                    checkBoxState = true;
                }
                MenuItem item = locationSubMenu.add(5,
                    filterKeys.indexOf(location.getId()),
                    Menu.NONE, location.getLabel());
                item.setCheckable(true).setChecked(checkBoxState);
            }
            locationSubMenu.setGroupCheckable(5, true, false);
        }
    }

    /**
     * Getter
     * @return Filterkeys
     */
    public ArrayList<String> getFilterKeys()
    {
        // The list is rebuilt by each buildFilterMenu call that finds a schedule, so a selected
        // item id maps to the key of the latest build.
        return filterKeys;
    }
}
