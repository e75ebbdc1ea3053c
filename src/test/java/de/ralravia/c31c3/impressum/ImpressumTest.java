/*
 * Drives the app's impressum screen through Robolectric. openImpressum starts the app via
 * AppTestSupport and taps the dashboard tile, and each test then checks the rendered text, the
 * photo, a link row, or what remains after leaving. click finds a link row by its visible title
 * and performs the item click a tap would produce. The resulting browser intent or fragment switch
 * is read from Robolectric's shadow activity or the fragment manager. idleUntil is used wherever
 * the app finishes work asynchronously, so checks wait for a condition instead of a fixed delay.
 */
package de.ralravia.c31c3.impressum;

import static de.ralravia.c31c3.AppTestSupport.idleUntil;
import static de.ralravia.c31c3.AppTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.ralravia.c31c3.AppTestSupport;
import de.ralravia.c31c3.MainActivity;
import de.ralravia.c31c3.R;
import de.ralravia.c31c3.twitter.TwitterHeaderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The impressum: its data, its photo, and its links (web in the browser, twitter in the main container). */
@RunWith(RobolectricTestRunner.class)
public class ImpressumTest {

    private static MainActivity openImpressum() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        main.findViewById(R.id.dashboard_menu_impressum).performClick();
        // Waits until the fragment transaction has replaced the dashboard in R.id.container;
        // callers rely on the impressum views existing when this returns.
        idleUntil(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof ImpressumFragment);
        return main;
    }

    private static void click(MainActivity main, String title) {
        final ListView links = (ListView) main.findViewById(R.id.impressum_links_list);
        for (int i = 0; i < links.getCount(); i++) {
            // Builds a fresh row view from the adapter instead of reading laid-out children, so
            // rows are found even before the ListView lays them out; that row's name view is
            // passed as the clicked view.
            final TextView name = (TextView) links.getAdapter().getView(i, null, links).findViewById(R.id.link_row_layout_name);
            if (name.getText().toString().equals(title)) {
                links.performItemClick(name, i, i);
                return;
            }
        }
        // Failing with the title makes a renamed or missing link show up directly instead of as a
        // later null intent.
        throw new AssertionError("no link " + title);
    }

    @Test
    public void impressumShowsAuthorAddressLinksAndPhoto() throws Exception {
        final MainActivity main = openImpressum();
        final String shown = screen(main);
        for (String text : new String[] {"Max Mustermann", "Projektleiter / Softwareentwickler", "MMDev",
            "Garnelenzucht", "Musterstrasse 1", "12345 Musterstadt", "Webseite", "http://blog.mmdev.example/projekte",
            "@MMDevBlog", "twitter"}) {
            // The whole screen text goes into the message, so a failed lookup shows what was
            // actually rendered.
            assertTrue(text + " in\n" + shown, shown.contains(text));
        }
        // the photo is the drawable pinned at 0x7f020055 (drawable://2130837589)
        final ImageView photo = (ImageView) main.findViewById(R.id.impressum_photo);
        // The photo is set asynchronously, so the test only waits for some drawable to appear and
        // does not compare it.
        idleUntil(() -> photo.getDrawable() != null);

        click(main, "Blog");
        // getNextStartedActivity removes the recorded intent from the queue, so nothing else may
        // start an activity between the click and this read.
        final Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The Blog row opens a URL different from the project address in the screen text, so the
        // two checks cover separate data.
        assertEquals("http://blog.mmdev.example", browser.getDataString());
    }

    @Test
    public void twitterLinkOpensTimelineInMainContainer() throws Exception {
        final MainActivity main = openImpressum();
        click(main, "@MMDevBlog");
        // The twitter link swaps the fragment in the main container instead of starting an
        // activity.
        idleUntil(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof TwitterHeaderFragment);
        // Both the header title and the not-yet-loaded status must be rendered, which shows the
        // header fragment has bound its views.
        idleUntil(() -> screen(main).contains("Timeline von mmdevblog") && screen(main).contains("Noch nicht geladen"));

        // Back must pop the transaction and return to the impressum, so the twitter screen has to
        // be on the back stack.
        main.onBackPressed();
        idleUntil(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof ImpressumFragment);
    }

    @Test
    public void layoutListenerLeavesWithTheScreen() throws Exception {
        final MainActivity main = openImpressum();
        // Keeps a reference to the fragment so that its photoHeight field can be inspected after
        // it has left the container.
        final ImpressumFragment impressum = (ImpressumFragment) main.getFragmentManager().findFragmentById(R.id.container);
        main.onBackPressed();
        idleUntil(() -> !(main.getFragmentManager().findFragmentById(R.id.container) instanceof ImpressumFragment));
        // Sets a sentinel; a global layout listener still registered by the fragment would
        // overwrite photoHeight when layout is dispatched below.
        impressum.photoHeight = -1;
        // Fires the global-layout callbacks of the window's view tree by hand, so any listener
        // still attached there runs now instead of waiting for a real layout pass.
        main.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("the left screen's layout listener ran", -1, impressum.photoHeight);
    }
}
