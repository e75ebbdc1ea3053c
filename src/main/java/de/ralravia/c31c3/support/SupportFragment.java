/*
 * Fragment that SupportActivity places in R.id.container. It inflates the support layout, fills
 * the support_allg TextView with a German HTML message that thanks the user and invites a
 * Club-Mate or energy-drink purchase, and empties the options menu so the screen carries no menu
 * items.
 */
package de.ralravia.c31c3.support;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ralravia.c31c3.R;

public final class SupportFragment extends Fragment
{

   @Override
   public final void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Opting into the options menu is what makes the system call onCreateOptionsMenu below.
      setHasOptionsMenu(true);
   }

   @Override
   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
   {
      super.onCreateOptionsMenu(menu, inflater);
      // Clearing after the super call removes items added by the activity or earlier fragments.
      menu.clear();
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      final View rootView = inflater.inflate(R.layout.support_fragment, container, false);

      final TextView txtSupportAllg = (TextView) rootView.findViewById(R.id.support_allg);
      // The tags are turned into styled text by Html.fromHtml below rather than shown literally.
      final String formatted = "<h3>Hallo App Nutzer,</h3>"
            + "<p></strong>ich möchte <strong>mich</strong> zunächst <strong>bei dir bedanken</strong>, dass du <strong>meine App</strong> benutzt! Ich hoffe, dass"
            + " <strong>ich dir weiterhelfen konnte^^</strong></p>"
            + "<p>Wie du gesehen hast, <strong>gebe</strong> ich mir <strong>sehr viele Mühe</strong> bei meinen Apps. Egal ob bei der UI, der Funktionalität oder dem Offline-Modus. Jedoch"
            + " <strong>kostet</strong> mich diese Sorgfältigkeit <strong>sehr viel Zeit</strong> und <strong>monatlich</strong> werden z.B. <strong>Lizenz-, Sonder- und Hosting-Gebühren</strong> fällig.</p>"
            + "<p>Jetzt aber genug gejammert - Falls dir meine App gefällt, kannst du mich auf eine <strong>Club-Mate</strong> oder einen <strong>Energy-Drink einladen:)</strong></p>"
            + "<p>Viele Grüße aus Wiesbaden<br/>Max</p>";

      txtSupportAllg.setText(Html.fromHtml(formatted));

      return rootView;
   }

}
