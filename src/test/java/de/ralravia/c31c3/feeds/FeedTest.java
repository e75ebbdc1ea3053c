/*
 * Tests the news screens against RSS served over HTTP. refreshed() adds three items to the server
 * from AppTestSupport on its first call, starts the app, points the feed preference elsewhere when
 * a URL is given, opens the news tile, taps refresh and waits for the toast and a new adapter.
 * Tests then look items up by title rather than by position, open them in the app or in an
 * external browser, and check storage and failure paths. The static held flag makes the items go
 * onto the server once across all tests, while the main field holds each test's activity.
 */
package de.ralravia.c31c3.feeds;

import static de.ralravia.c31c3.AppTestSupport.idleUntil;
import static de.ralravia.c31c3.AppTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.common.android.util.AppUtils;
import com.sun.net.httpserver.HttpServer;

import de.ralravia.c31c3.AppTestSupport;
import de.ralravia.c31c3.MainActivity;
import de.ralravia.c31c3.R;
import de.ralravia.c31c3.feeds.store.FeedDatabase;
import de.ralravia.c31c3.feeds.store.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** RSS news: the dashboard's news tile refreshes from the stand-in's feed, lists the items and opens one. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Guarded by the class lock so the check and set run together and the three items are added at
     * most once.
     */
    private static boolean held;

    private MainActivity main;

    /** Starts the app, opens the news tile (with the feed URL given, or the stand-in's) and pulls to refresh. */
    private ListView refreshed(String feedUrl, boolean untilTitle) throws Exception {
        synchronized (FeedTest.class) {
            if (!held) {
                held = true;
                AppTestSupport.server()
                        .feedItem(Instant.parse("2014-12-29T09:30:00Z"), "t-feeds: Doors open at nine",
                                "http://news.example/tfeeds/doors", "<p>The doors open at nine.</p>"
                                        + "<img src=\"http://tfeeds-img.example/news/doors.png\"/>")
                        .feedItem(Instant.parse("2014-12-28T18:00:00Z"), "t-feeds: Late talks and music",
                                "http://news.example/tfeeds/late", "<p>Late talks in Saal 2, music after.</p>")
                        .feedItem(Instant.parse("2014-12-20T12:00:00Z"), "t-feeds: Q & A with the orga",
                                "http://news.example/tfeeds/qa?day=4&room=2", "<p>Questions and answers.</p>");
            }
        }
        main = AppTestSupport.startApp();
        // With null the app keeps its default feed URL.
        if (feedUrl != null) {
            AppUtils.getEditor(main).putString("RSS_BASEURL", feedUrl).commit();
        }
        main.findViewById(R.id.dashboard_menu_rss).performClick();
        idleUntil(() -> container() instanceof FeedListFragment && ((FeedListFragment) container()).getListAdapter() != null);
        // The adapter from before the refresh is kept so the wait can tell the reloaded one by
        // identity.
        final ListAdapter opened = ((FeedListFragment) container()).getListAdapter();
        shadowOf(main).clickMenuItem(R.id.rss_refresh);
        // the refresh's notice, then its reload of the list
        idleUntil(() -> ShadowToast.shownToastCount() > 0 && ((FeedListFragment) container()).getListAdapter() != opened && (!untilTitle || screen(main).contains("t-feeds: Doors open at nine")));
        return ((FeedListFragment) container()).getListView();
    }

    private Fragment container() {
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Finds the first item with exactly this title; lookup by title does not depend on the order
     * of the stored items.
     */
    private static int position(ListAdapter adapter, String title) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((FeedItem) adapter.getItem(i)).getTitle().equals(title)) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + title);
    }

    @Test
    public void refreshListsTheFeedsItems() throws Exception {
        refreshed(null, true);
        final String screen = screen(main);
        assertTrue(screen, screen.contains("t-feeds: Late talks and music"));
        // The item dates are shown in day.month.year form.
        assertTrue(screen, screen.contains("29.12.2014"));
        assertEquals(main.getString(R.string.download_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingItemShowsItsTitleAndContentImage() throws Exception {
        final ListView list = refreshed(null, true);
        // A null view is enough for the click; the item is chosen by its position.
        list.performItemClick(null, position(list.getAdapter(), "t-feeds: Doors open at nine"), 0);
        idleUntil(() -> container() instanceof FeedDetailFragment);
        assertTrue(screen(main), screen(main).contains("t-feeds: Doors open at nine"));
        final ImageView image = (ImageView) main.findViewById(R.id.rssfeed_detail_featuredImg);
        // The image comes from the img tag in the item's content and is loaded after the detail
        // shows, hence the wait.
        idleUntil(() -> image.getDrawable() != null);
    }

    @Test
    public void withStdBrowserItemOpensItsLink() throws Exception {
        final ListView list = refreshed(null, true);
        // Set after the list is shown, so the click starts an ACTION_VIEW intent with the item's
        // link.
        AppUtils.getEditor(main).putBoolean("STD_BROWSER", true).commit();
        list.performItemClick(null, position(list.getAdapter(), "t-feeds: Late talks and music"), 0);
        final Intent intent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://news.example/tfeeds/late", intent.getDataString());
        // Opening the link outside the app leaves the list in place.
        assertTrue(container() instanceof FeedListFragment);
    }

    /** A feed as blogs write it, with a comment and an item without content:encoded, is stored and listed. */
    @Test
    public void feedWithCommentAndItemWithoutContentIsListed() throws Exception {
        // Starts with an XML comment before the root element, and its only item has title, link
        // and pubDate but no content:encoded.
        final byte[] rss = ("<?xml version=\"1.0\"?>\n<!-- generator=\"blog\" -->\n<rss version=\"2.0\"><channel><title>Blog</title>"
                + "<item><title>t-feeds: Plain news</title><link>http://news.example/tfeeds/plain</link>"
                + "<pubDate>Sat, 27 Dec 2014 10:00:00 +0000</pubDate></item></channel></rss>").getBytes(StandardCharsets.UTF_8);
        // Bound to loopback with port 0 so the system picks a free port, read back for the URL
        // below.
        final HttpServer blog = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        blog.createContext("/", exchange -> {
            // The length is known in advance, so the response is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, rss.length);
            exchange.getResponseBody().write(rss);
            exchange.close();
        });
        blog.start();
        try {
            // false because this feed holds no "Doors" item.
            refreshed("http://127.0.0.1:" + blog.getAddress().getPort() + "/rss", false);
            assertEquals(main.getString(R.string.download_info), ShadowToast.getTextOfLatestToast());
            idleUntil(() -> screen(main).contains("t-feeds: Plain news"));
        } finally {
            // Stops at once and frees the port, also when an assertion above fails.
            blog.stop(0);
        }
    }

    /** A title and a link holding "&" are kept whole. */
    @Test
    public void titleAndLinkWithAmpersandAreKeptWhole() throws Exception {
        final ListView list = refreshed(null, true);
        AppUtils.getEditor(main).putBoolean("STD_BROWSER", true).commit();
        list.performItemClick(null, position(list.getAdapter(), "t-feeds: Q & A with the orga"), 0);
        // The whole query with both parameters reaches the intent, so "&" did not cut the link.
        assertEquals("http://news.example/tfeeds/qa?day=4&room=2",
                shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
    }

    /** Back from an item leaves neither its page nor its layout listener behind, and the next item opens whole. */
    @Test
    public void backThenOpeningAnotherItemShowsIt() throws Exception {
        final ListView list = refreshed(null, true);
        list.performItemClick(null, position(list.getAdapter(), "t-feeds: Doors open at nine"), 0);
        idleUntil(() -> container() instanceof FeedDetailFragment && main.findViewById(R.id.webPage) != null);
        // Kept so its field can be checked after the fragment has left the screen.
        final FeedDetailFragment doors = (FeedDetailFragment) container();
        main.onBackPressed();
        idleUntil(() -> container() instanceof FeedListFragment && ((FeedListFragment) container()).getListAdapter() != null);
        // The detail's web page fragment is gone from the activity's manager.
        assertNull(main.getFragmentManager().findFragmentById(R.id.rssfeed_detail_webfragment));
        // The field is set to -1 and a global layout is then dispatched; if it stays -1, no
        // listener of the old detail ran.
        doors.imageHeight = -1;
        main.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(-1, doors.imageHeight);

        final ListView again = ((FeedListFragment) container()).getListView();
        again.performItemClick(null, position(again.getAdapter(), "t-feeds: Late talks and music"), 0);
        idleUntil(() -> container() instanceof FeedDetailFragment && main.findViewById(R.id.webPage) != null);
        assertTrue(screen(main), screen(main).contains("t-feeds: Late talks and music"));
    }

    /** An item that cannot be stored leaves the stored feed as it was. */
    @Test
    public void failedSaveKeepsStoredFeed() throws Exception {
        refreshed(null, true);
        final String feed = AppTestSupport.server().url("/rss");
        // Has a title but no date, which the save is to reject.
        final FeedItem undated = new FeedItem();
        undated.setTitle("t-feeds: undated");
        try {
            FeedDatabase.getInstance(main).saveFeeds(feed, new ArrayList<>(List.of(undated)));
        } catch (RuntimeException e) {
            // the item without a date is not stored
        }
        // The items of the earlier refresh are still listed for this feed URL.
        assertTrue(FeedDatabase.getInstance(main).listFeeds(feed).size() >= 2);
    }

    @Test
    public void failedRefreshReportsErrorAndShowsNoNews() throws Exception {
        // A path where the server serves no feed, so the refresh fails.
        refreshed(AppTestSupport.server().url("/tfeeds-no-feed"), false);
        assertEquals(main.getString(R.string.download_err), ShadowToast.getTextOfLatestToast());
        // The empty-list text shows in place of news.
        idleUntil(() -> screen(main).contains(main.getString(R.string.rss_empty)));
    }
}
