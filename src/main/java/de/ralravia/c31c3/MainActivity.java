/*
 * Hosts the navigation drawer and the main content container. onCreate needs a Schedule already
 * stored in ApplicationScope. Without one, the activity finishes and starts LuncherActivity,
 * skipping all drawer setup. With one, it wires the drawer listener, the action-bar helper and the
 * drawer toggle, then fills the container with DownloadFragment or MainContentFragment depending
 * on an intent extra. It also keeps the application's foreground flag current across resume and
 * destroy.
 */
package de.ralravia.c31c3;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;

import de.ralravia.c31c3.download.DownloadFragment;
import de.ralravia.c31c3.b.MainContentFragment;
import de.ralravia.c31c3.navigationdrawer.NavigationDrawerFragment;

public class MainActivity extends ActionBarActivity {


    //--- [Konstanten] --------------------------------------------------------------------------//

    public static String downloadFragmentExtra        = "downloadFragment";


    //--- [Variablen] ---------------------------------------------------------------------------//


    private DrawerLayout            drawerLayout;
    ActionBarHelper                 actionBarHelper;
    ActionBarDrawerToggle           drawerToggle;



    @Override
    public void onBackPressed() {
        // Back first pops fragment back-stack entries one at a time, and leaves the activity only
        // when the stack is empty.
        if(getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else
            super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The application context is cast to ApplicationScope here, the same object other code
        // reaches through getApplication.
        if(((ApplicationScope)getApplicationContext()).getSessionData() == null){
            finish();
            Intent intent = new Intent(getApplicationContext(), LuncherActivity.class);
            startActivity(intent);
        }else{

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The listener reads actionBarHelper and drawerToggle only when events arrive, which
            // happens after they are assigned further down.
            drawerLayout.setDrawerListener(new DrawerToggleListener(this));
            drawerLayout.setDrawerTitle(GravityCompat.START, getString(R.string.Navigation_drawer_Session_title));

            actionBarHelper = new ActionBarHelper(this);
            // init copies the current activity title into both stored titles, so later drawer
            // events restore that title.
            actionBarHelper.init();

            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_open);

            NavigationDrawerFragment fragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
            // The fragment is given the same drawer layout, so its own handling acts on the drawer
            // configured here.
            fragment.setUp(R.id.navigation_drawer, drawerLayout);

            FragmentManager fragmentManager = getFragmentManager();

            boolean downloadShown=false;
            Bundle extras = getIntent().getExtras();
            if(extras != null){
                // This is the same key string that LuncherActivity checks, and a missing extra
                // reads as false.
                if(extras.getBoolean(downloadFragmentExtra)){
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, new DownloadFragment())
                            .commit();
                    downloadShown = true;
                }
            }


            // Exactly one fragment replaces the container contents on each successful create.
            if(!downloadShown){
                // update the main content by replacing fragments
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new MainContentFragment())
                        .commit();
            }
        }
    }


    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        ((ApplicationScope)getApplication()).setInForeground(false);
        // The flag is cleared before super.onDestroy, and onResume of any later instance sets it
        // back to true.
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer. Any other item falls
        // through to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after state restore so that the toggle's indicator matches whether the
        // drawer is open.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((ApplicationScope)getApplication()).setInForeground(true);
    }

}
