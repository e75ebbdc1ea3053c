/*
 * Shows an imprint screen with a fixed author profile (photo, name, position, organization,
 * biography, links) and legal text, all built in code. The scroll view reports each scroll to
 * onScrolled, which moves the header, raises its elevation and shifts the photo by half the scroll
 * offset for parallax. A global layout listener sizes the photo area and the details margin from
 * the measured widths, writes photoHeight and then calls onScrolled. It is added in onCreateView
 * and removed in onDestroyView. The links list is given the total height of its items so it shows
 * in full inside the scroll view.
 */
package de.ralravia.c31c3.impressum;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.model.Speaker;
import de.ralravia.c31c3.data.model.SpeakerLink;
import de.ralravia.c31c3.speaker.ui.LinkAdapter;
import de.ralravia.std.ObservableScrollView;
import de.ralravia.std.ScrollListener;

/**
 * Beinhaltet das Impressum der App und den Autor
 *
 */
public final class ImpressumFragment extends Fragment implements ScrollListener {
    /**
     * Header der ScrollView
     */
    View header;
    /**
     * Container für Foto
     */
    View photoContainer;
    /**
     * Container für die Details
     */
    View detailsContainer;
    /**
     * Veränderbares Foto
     */
    ImageView photo;
    /**
     * Aktuelle Höhe des Fotobereichs
     */
    int photoHeight;
    /**
     * Member for LayoutListener
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ImpressumLayoutListener(this);
    /**
     * Angezeigter Autor
     */
    private Speaker speaker;
    /**
     * ScrollView mit Scroll-Benachrichtigung
     */
    ObservableScrollView scrollView;

    /**
     * Called on every scroll change and once more after each layout pass, so it must only read the
     * current scroll offset and photoHeight and never change layout itself.
     */
    @Override
    public void onScrolled() {
        int scrollY = this.scrollView.getScrollY();

        // Math.max keeps the header at least photoHeight down, so it never moves above the bottom
        // edge of the photo area; past that point it follows the scroll offset.
        this.header.setTranslationY(Math.max(photoHeight, scrollY));
        //render elevation
        float elevation = (photoHeight != 0) ? Math.min(Math.max((float) scrollY / photoHeight, 0), 1.0f)
                : 1.0f;

        // Elevation grows with scroll up to a full 16. With photoHeight 600, scrollY 300 gives
        // ratio 0.5 and elevation 8, and scrollY 600 or more gives 16. Before the first layout
        // photoHeight is 0, so elevation is 16 at once, which also avoids dividing by zero. The
        // photo then moves by half the scroll, so 300 pixels of scroll shifts it 150.
        ViewCompat.setElevation(this.header, elevation * 16);
        //render parallax
        this.photoContainer.setTranslationY(scrollY * 0.5f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.impressum_fragment, container, false);

        // Both listeners attach here. The layout listener is added only while the observer is
        // alive and is removed from the same scroll view in onDestroyView.
        this.scrollView = (ObservableScrollView) view.findViewById(R.id.impressum_scroll_view);
        this.scrollView.addOnScrollListener(this);

        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(this.layoutListener);
        }

        this.header = view.findViewById(R.id.impressum_header);
        this.photo = (ImageView) view.findViewById(R.id.impressum_photo);
        this.photoContainer = view.findViewById(R.id.impressum_photo_container);
        this.detailsContainer = view.findViewById(R.id.impressum_details_container);

        speaker = new Speaker();
        speaker.setName("Max Mustermann");
        speaker.setOrganization("MMDev");
        speaker.setPosition("Projektleiter / Softwareentwickler");
        speaker.setPhotoUrl("drawable://" + R.drawable.author);
        speaker.setBiography("Willkommen, Welcome, Velkommen, Bienvenue, Benvenuti, Bienvenido! " +
                "Mein Name ist Max Mustermann und ich bin Projektleiter / Softwareentwickler bei einer Versicherung in Musterstadt (Hessen). " +
                "Nebenberuflich studiere ich den Master of Science der Fachrichtung Wirtschaftsinformatik " +
                "und seit 2009 programmiere/blogge ich unter dem Pseudonym 'MMDev'. Dabei beschäftige ich mich primär mit der Softwareentwicklung in Java, Java EE und C/C++. " +
                "Zusätzlich befasse ich mich mit (Web)Design, Fotografie, Garnelenzucht und natürlich Android:) ");
        // Five links are added in display order. All are of service "web" except the last, which
        // also sets a username.
        SpeakerLink insta = new SpeakerLink();
        insta.setTitle("Webseite");
        insta.setService("web");
        insta.setUrl("http://www.mmdev.example");
        speaker.getLinks().add(insta);
        SpeakerLink insta2 = new SpeakerLink();
        insta2.setTitle("Blog");
        insta2.setService("web");
        insta2.setUrl("http://blog.mmdev.example");
        speaker.getLinks().add(insta2);
        SpeakerLink insta3 = new SpeakerLink();
        insta3.setTitle("Projekte");
        insta3.setService("web");
        insta3.setUrl("http://blog.mmdev.example/projekte");
        speaker.getLinks().add(insta3);
        SpeakerLink insta4 = new SpeakerLink();
        insta4.setTitle("Android Apps");
        insta4.setService("web");
        insta4.setUrl("https://play.google.com/store/apps/developer?id=MMDev&hl=de");
        speaker.getLinks().add(insta4);
        SpeakerLink insta5 = new SpeakerLink();
        insta5.setTitle("@MMDevBlog");
        insta5.setService("twitter");
        insta5.setUrl("http://twitter.com/mmdevblog");
        insta5.setUsername("mmdevblog");
        speaker.getLinks().add(insta5);

        // The image loader fills the ImageView from the drawable URI.
        ImageLoader.getInstance().displayImage(speaker.getPhotoUrl(), photo);
        ((TextView) view.findViewById(R.id.impressum_name)).setText(speaker.getName());
        ((TextView) view.findViewById(R.id.impressum_position)).setText(speaker.getPosition());
        ((TextView) view.findViewById(R.id.impressum_firma)).setText(speaker.getOrganization());
        ((TextView) view.findViewById(R.id.impressum_allgdaten)).setText(Html.fromHtml("<h3>Impressum</h3>Max Mustermann<br/>Musterstrasse 1<br/>12345 Musterstadt<br/><br/><b>Haftung</b><br/>Meine App enthält Links und Daten von und zu externen Webseiten Dritter, auf deren Inhalte ich keinen Einfluss haben. Deshalb kann ich für diese fremden Inhalte auch keine Gewähr übernehmen. Für die Inhalte der verlinkten Seiten ist stets der jeweilige Anbieter oder Betreiber der Seiten verantwortlich. Die verlinkten Seiten wurden zum Zeitpunkt der Verlinkung auf mögliche Rechtsverstöße überprüft. Rechtswidrige Inhalte waren zum Zeitpunkt der Verlinkung nicht erkennbar. Eine permanente inhaltliche Kontrolle der verlinkten Seiten ist jedoch ohne konkrete Anhaltspunkte einer Rechtsverletzung nicht zumutbar. "
                + "Bei Bekanntwerden von Rechtsverletzungen werden ich derartige Links umgehend entfernen."));
        // The biography card is shown only for a non-empty biography and hidden otherwise.
        if (speaker.getBiography() != null && !speaker.getBiography().isEmpty()) {
            view.findViewById(R.id.impressum_card_bio).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.impressum_bio)).setText(speaker.getBiography());
        } else
            view.findViewById(R.id.impressum_card_bio).setVisibility(View.GONE);

        // The links card is hidden when there are no links, but the adapter is still attached
        // below.
        if (speaker.getLinks().isEmpty())
            view.findViewById(R.id.impressum_card_links).setVisibility(View.GONE);
        ListView llist = (ListView) view.findViewById(R.id.impressum_links_list);
        LinkAdapter la = new LinkAdapter(getActivity(), speaker.getLinks());
        llist.setAdapter(la);
        llist.setOnItemClickListener(la);

        ListAdapter listAdapter = llist.getAdapter();
        if (listAdapter == null)
            throw new IllegalArgumentException("ListView beinhaltet keinen ListAdapter");

        //Höhe aller Listeneinträge messen
        int totalHeight = 0;
        // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height rather
        // than one limited by the list.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, llist);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = llist.getLayoutParams();
        // Adds one divider between each pair of rows, so five rows of 100 pixels with 2-pixel
        // dividers give 500 + 2 * 4 = 508.
        params.height = totalHeight
                + (llist.getDividerHeight() * (listAdapter.getCount() - 1));
        llist.setLayoutParams(params);
        llist.requestLayout();

        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // scrollView is null when onCreateView never ran; the layout listener is only removed when
        // it could have been added. The view is still attached here, so this is the window's observer.
        if (this.scrollView != null) {
            ViewTreeObserver vto = scrollView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeGlobalOnLayoutListener(this.layoutListener);
            }
        }
    }
}
