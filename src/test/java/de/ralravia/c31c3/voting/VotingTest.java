/*
 * Votes on a session from its detail screen and checks that both the counts stored by
 * AppTestSupport.server() and the bar chart change. The test goes through the drawer's day list
 * and a session row into SessionDetailFragment, reads the first counts from the server, then votes
 * twice through the rating dialog. chart renders the BarGraph's bars as text and expected formats
 * server counts the same way, so the two are compared as strings once the chart animation has run.
 */
package de.ralravia.c31c3.voting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;

import de.ralravia.c31c3.AppTestSupport;
import de.ralravia.c31c3.MainActivity;
import de.ralravia.c31c3.R;
import de.ralravia.c31c3.e.session.SessionDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import standin.StandIn;

/** Voting on a session from its detail screen (issue 6): the server's counts and the chart's bars. */
@RunWith(RobolectricTestRunner.class)
public class VotingTest {

    /**
     * Server-side id of the session opened below; server.votes reads counts by this id.
     */
    private static final String SESSION = "31c3-6006";

    private MainActivity main;

    private Fragment shown() {
        return main.getFragmentManager().findFragmentById(R.id.session_list_container);
    }

    /** The counts the chart shows, once its animation has run. */
    private String chart() {
        // Advances the main looper by 200 ms so the bar animation has finished before the values
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        final StringBuilder bars = new StringBuilder();
        for (Bar bar : ((BarGraph) shown().getView().findViewById(R.id.session_detail_voting_graph)).getBars()) {
            // Rounds each bar value; bars 1 to 5 with values 0, 2, 1, 0, 3 give [1=0, 2=2, 3=1,
            // 4=0, 5=3].
            bars.append(bars.length() > 0 ? ", " : "[").append(bar.getName()).append('=').append(Math.round(bar.getValue()));
        }
        return bars.append(']').toString();
    }

    private static String expected(long[] counts) {
        // Assumes exactly five counts, indexed by rating minus one.
        return "[1=" + counts[0] + ", 2=" + counts[1] + ", 3=" + counts[2] + ", 4=" + counts[3] + ", 5=" + counts[4] + "]";
    }

    private void vote(int rating) {
        shown().getView().findViewById(R.id.session_detail_voting_btn).performClick();
        AppTestSupport.idleUntil(() -> true);
        // Dialog items are zero-based, so rating 3 clicks index 2.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(rating - 1);
    }

    @Test
    public void voteChangesTheCountsTheChartShows() throws Exception {
        final StandIn server = AppTestSupport.server();
        main = AppTestSupport.startApp();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        final ListView days = (ListView) main.findViewById(R.id.NavigationDrawer_Session_list);
        // Position 2 of the drawer list selects the day holding the session; row 1 of that day's
        // list below is the session, as the title check confirms.
        days.performItemClick(days.getAdapter().getView(2, null, days), 2, 2);
        AppTestSupport.idleUntil(() -> shown() instanceof ListFragment && ((ListFragment) shown()).getListAdapter() != null);
        final ListView sessions = ((ListFragment) shown()).getListView();
        sessions.performItemClick(sessions.getAdapter().getView(1, null, sessions), 1, 1);
        AppTestSupport.idleUntil(() -> shown() instanceof SessionDetailFragment && shown().getView() != null);

        assertEquals("Fuzzing Home Routers", ((TextView) shown().getView().findViewById(R.id.session_detail_title)).getText());
        final TextView time = (TextView) shown().getView().findViewById(R.id.session_detail_voting_time);
        // The voting time text gets its prefix once the voting data has arrived, so counts are
        // compared only after that.
        AppTestSupport.idleUntil(() -> time.getText().toString().startsWith(main.getString(R.string.voting_time_prefix)));
        final long[] before = server.votes(SESSION);
        assertEquals(expected(before), chart());

        final long[] voted = before.clone();
        // Expects exactly one more vote at index 2, for rating 3.
        voted[2]++;
        vote(3);
        AppTestSupport.idleUntil(() -> Arrays.equals(server.votes(SESSION), voted));
        AppTestSupport.idleUntil(() -> chart().equals(expected(voted)));

        // Built from before and not from voted: the second vote replaces the first instead of
        // adding to it, so rating 3 drops back and rating 5 rises by one.
        final long[] changed = before.clone();
        changed[4]++;
        vote(5);
        AppTestSupport.idleUntil(() -> Arrays.equals(server.votes(SESSION), changed));
        AppTestSupport.idleUntil(() -> chart().equals(expected(changed)));
        // Once a vote exists, the button shows the edit label.
        assertEquals(main.getString(R.string.voting_EditBtn), ((Button) shown().getView()
                .findViewById(R.id.session_detail_voting_btn)).getText().toString());
    }
}
