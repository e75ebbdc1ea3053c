/*
 * Drives the contact form of a fully started app and checks both outcomes of pressing send. A
 * valid form reaches the server's message list, and the form comes back empty except for the name.
 * Each invalid form marks exactly one field with its error and sends nothing. open must run before
 * field or fill, because the three EditTexts exist only once the container holds ContactFragment.
 */
package de.ralravia.c31c3.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.AppTestSupport;
import de.ralravia.c31c3.MainActivity;
import de.ralravia.c31c3.R;
import de.ralravia.c31c3.b.MainContentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The contact form (dashboard tile "kontakt") against the stand-in's contact service. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private static void open(MainActivity main) {
        main.findViewById(R.id.dashboard_menu_kontakt).performClick();
        // The fragment swap is posted to the main looper, so the form's views can be found only
        // after this wait ends.
        AppTestSupport.idleUntil(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof ContactFragment);
    }

    private static EditText field(MainActivity main, int id) {
        return (EditText) main.findViewById(id);
    }

    private static void fill(MainActivity main, String name, String mail, String message) {
        final int[] ids = {R.id.kontakt_name, R.id.kontakt_mail, R.id.kontakt_message};
        final String[] texts = {name, mail, message};
        for (int i = 0; i < ids.length; i++) {
            field(main, ids[i]).setText(texts[i]);
            // Clearing the error after setText keeps an error left from an earlier press from
            // being read as the result of the next one.
            field(main, ids[i]).setError(null);
        }
    }

    /** Sent (with umlauts and ß: issue 10 slips 2 and 3), received decrypted, reported, and not offered again (slip 4). */
    @Test
    public void messageIsSentAndNotOfferedAgain() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        open(main);
        final String message = "Grüße vom t-sync: schöne Äpfel, große Freude";
        fill(main, "T-Sync Tester", "t-sync@mail.example", message);
        main.findViewById(R.id.kontakt_btn).performClick();
        // Taken right after the click, this is the progress dialog of the send. The wait below
        // ends when the background send has hidden it.
        final Dialog progress = ShadowDialog.getLatestDialog();
        AppTestSupport.idleUntil(() -> !progress.isShowing());

        assertEquals(main.getString(R.string.kontakt_send), ShadowToast.getTextOfLatestToast());
        // The server is expected to store name, mail and message joined by " \n ", so this exact
        // string also shows that the umlauts and ß arrived unchanged.
        assertTrue(AppTestSupport.server().messages().contains("T-Sync Tester \n t-sync@mail.example \n " + message));
        AppTestSupport.idleUntil(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof MainContentFragment);
        // After a successful send, the draft under KONTAKT_MESSAGE is an empty string rather than
        // absent, because absent would give the null default here.
        assertEquals("", AppUtils.getPreferences(main).getString("KONTAKT_MESSAGE", null));
        open(main);
        // Reopening the form shows the name kept and the sent message cleared.
        assertEquals("T-Sync Tester", field(main, R.id.kontakt_name).getText().toString());
        assertEquals("", field(main, R.id.kontakt_message).getText().toString());
    }

    /** sendKontakt's checks: a short name, a bad mail or an empty message each marks its field and sends nothing. */
    @Test
    public void invalidFormIsMarkedAndNotSent() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        open(main);
        // Each row breaks exactly one field, in the same order as fields and errors, so form i
        // must mark field i only. Row 0 has a two-letter name, row 1 a mail with nothing after the
        // @, and row 2 an empty message.
        final String[][] forms = {
                {"ab", "t-sync@mail.example", "t-sync invalid form"},
                {"T-Sync Tester", "t-sync@", "t-sync invalid form"},
                {"T-Sync Tester", "t-sync@mail.example", ""}};
        final int[] fields = {R.id.kontakt_name, R.id.kontakt_mail, R.id.kontakt_message};
        final int[] errors = {R.string.kontakt_err_name, R.string.kontakt_err_mail, R.string.kontakt_err_message};
        for (int i = 0; i < forms.length; i++) {
            fill(main, forms[i][0], forms[i][1], forms[i][2]);
            main.findViewById(R.id.kontakt_btn).performClick();
            // A condition that is true at once idles the main looper a single time, which is
            // enough to run whatever the click posted.
            AppTestSupport.idleUntil(() -> true);
            for (int j = 0; j < fields.length; j++) {
                final CharSequence error = field(main, fields[j]).getError();
                // For form 1 the expected errors over j = 0, 1, 2 are null, the mail error text,
                // null.
                assertEquals("form " + i + ", field " + j, i == j ? main.getString(errors[j]) : null,
                        error == null ? null : error.toString());
            }
            assertEquals(main.getString(R.string.kontakt_err_send), ShadowToast.getTextOfLatestToast());
            // With no dialog shown, the progress dialog never opened, so no send started for this
            // form.
            assertNull("no send started", ShadowDialog.getLatestDialog());
        }
        // All three forms share one marker text, so this single check covers every invalid send.
        assertFalse(AppTestSupport.server().messages().stream().anyMatch(m -> m.contains("t-sync invalid form")));
    }
}
