/*
 * Shows the welcome text and one button that ends the intro. The text is an inline HTML string
 * rendered by Html.fromHtml into a TextView, and the fragment itself is the button's click
 * listener. Pressing the button stores INTRO=false in the shared preferences and finishes the host
 * activity. It then starts MainActivity, and IntroActivity reads the stored flag on later visits
 * to decide whether to show an up arrow.
 */
package de.ralravia.c31c3.intro;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.MainActivity;
import de.ralravia.c31c3.R;

public final class IntroFragment extends Fragment implements View.OnClickListener {

    public IntroFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu would never be invoked for this fragment, and the
        // menu could not be cleared.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // verstekcen Menu ############
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.intro_fragment, container, false);
        TextView t = (TextView) rootView.findViewById(R.id.intro_allg);
        // The text is kept as HTML so the headings, bold passages and the red warning keep their
        // styling inside a plain TextView; any markup added here must be something Html.fromHtml
        // can render.
        t.setText(Html.fromHtml("<h3>Hallo Kongress-Besucher/in,</h3>" +
                "<p>Das ist die inoffizielle App des <strong>31C3.</strong> " +
                "Diese App bietet neben dem <strong>Sessionplan auch Informationen über die Speaker und den Kongress allgemein.</strong> " +
                "Des Weiteren wurde in die App ein <strong>Twitter- und Youtube-Client integriert.</strong></p>" +
                "<br/>" +
                "<h3>Datenhaltung</h3>" +
                "<p>Damit du jederzeit auf dem aktuellen Stand bist, werden <strong>die Daten des Kongresses automatisch im Hintergrund aktualisiert.</strong> " +
                "Zur Sicherheit/Bei Bedarf kann man auch die Daten im <strong>Downloadcenter manuell aktualisieren.</strong> " +
                "<font color='red'><strong>Aber Achtung - Twitter- und Youtube-Daten werden nicht automatisch aktualisiert!!!</strong></font> " +
                "Die Schittstellen dieser Dienste besitzen ein bestimmtes Kontingent. <strong>Daher müssen diese Daten per Menüpunkt oder Pull To Refresh (Liste nach untenziehen) geupdatet werden.</strong>" +
                "</p>" +
                "<br/>" +
                "<h3>Beta-Version</h3>" +
                "<p>Die erste Version dieser App wurde bereits auf der Republica 2014 veröffentlicht. " +
                "Nach einem persönlichen 24h Hackathon war es überhaupt ein Wunder, dass sie einigermaßen benutzbar war. " +
                "Jetzt hatte ich etwas mehr Zeit, aber leider noch immer nicht genug:-/<br/>" +
                "Es fehlen die Übergangsanimationen, die Gamification, die Synchronisation, ein Flickr-Client, die Alarm-Funktion, Performance-Optimierungen, etc. " +
                "Außerdem wurde die neue Version noch nie 'live' getestet und das ist eure Aufgabe! <strong>Bitte testet die App und gebt mir Feedback!</strong> " +
                "(egal ob positiv oder negativ) Im <strong>Dashboard</strong> und im <strong>NavigationDrawer findet ihr das Kontaktformular:)</strong>" +
                "</p>" +
                "<p>Dann wünsche ich euch viel Spaß auf dem 31C3!<br/><br/>Viele Grüße aus Wiesbaden<br/>Max</p>"));

        Button buttontest = (Button) rootView.findViewById(R.id.intro_btn);
        buttontest.setOnClickListener(this);
        return rootView;

    }

    @Override
    public void onClick(View v) {
        // Only intro_btn is registered with this listener, so other ids fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.intro_btn:
                SharedPreferences.Editor edit = AppUtils.getEditor(this.getActivity());
                edit.putBoolean("INTRO", false);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a later read of INTRO already returns false.
                edit.apply();
                // Finishing first means Back from the main screen does not return to the intro.
                this.getActivity().finish();
                this.getActivity().startActivity(new Intent(this.getActivity().getApplicationContext(), MainActivity.class));
                break;
        }
    }

}
