/*
 * Hosts the intro screen, but only when the application object already holds schedule data;
 * otherwise it hands over to LuncherActivity and closes. With data present it places an
 * IntroFragment into the container. The back key first pops this activity's fragment back stack
 * before leaving, and the action bar's home button goes through that same back logic.
 */
package de.ralravia.c31c3.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.ApplicationScope;
import de.ralravia.c31c3.LuncherActivity;
import de.ralravia.c31c3.R;

public class IntroActivity extends ActionBarActivity {

	@Override
	public void onBackPressed() {
		//intercept backbuttons and test if Fragmentlevel > 0 then goto the next own fragment 
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ApplicationScope singleton = (ApplicationScope) getApplicationContext();
		// finish() comes before startActivity, so this activity does not stay in the task behind
		// the launcher.
		if (singleton.getSessionData() == null) {
			finish();
			startActivity(new Intent(getApplicationContext(), LuncherActivity.class));
		}else{

			// INTRO defaults to true and is cleared only by IntroFragment's button. The up arrow
			// therefore appears on later visits only, not on the first run.
			if (!AppUtils.getPreferences(this).getBoolean("INTRO", true)) {
				// zurück nur anzeigen wenn nicht die Intro anzeigt wird
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
			getFragmentManager().beginTransaction().replace(R.id.container, new IntroFragment()).commit();

		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		switch (item.getItemId()) {
		// Home reuses onBackPressed, so fragments are popped before the activity closes.
		case android.R.id.home:
			onBackPressed();
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;

	}

}
