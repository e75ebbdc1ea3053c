/*
 * Passes each drawer event on to the activity's ActionBarDrawerToggle, and on open or close
 * switches the action-bar title through ActionBarHelper. It reads both activity fields when an
 * event arrives. So they must be assigned before the drawer reports its first event, even though
 * MainActivity registers this listener before creating them.
 */
package de.ralravia.c31c3;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

final class DrawerToggleListener implements DrawerLayout.DrawerListener {


    private MainActivity activity;


    DrawerToggleListener(MainActivity activity){
        this.activity=activity;
    }

    @Override
    public final void onDrawerClosed(View v) {
        this.activity.drawerToggle.onDrawerClosed(v);
        this.activity.actionBarHelper.showSectionTitle();
    }

    @Override
    public final void onDrawerOpened(View v) {
        this.activity.drawerToggle.onDrawerOpened(v);
        this.activity.actionBarHelper.showDrawerTitle();

    }

    @Override
    public final void onDrawerSlide(View v, float slideOffset) {
        this.activity.drawerToggle.onDrawerSlide(v, slideOffset);
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
        this.activity.drawerToggle.onDrawerStateChanged(newState);
    }
}
