/*
 * Wraps the activity's support action bar so drawer events can switch its title. init must run
 * before either show method, because init reads the activity title and stores it as both the
 * section title and the drawer title.
 */
package de.ralravia.c31c3;

import android.support.v7.app.ActionBar;

final class ActionBarHelper {

    private MainActivity activity;

    private final ActionBar actionBar;

    private CharSequence sectionTitle;
    private CharSequence drawerTitle;

    ActionBarHelper(MainActivity activity) {
        this.activity=activity;
        this.actionBar = activity.getSupportActionBar();
    }

    public void init() {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        sectionTitle = activity.getTitle();
        drawerTitle = sectionTitle;
    }

    public void showSectionTitle() {
        actionBar.setTitle(sectionTitle);
    }

    public void showDrawerTitle() {
        actionBar.setTitle(drawerTitle);
    }

}
