/*
 * Shows one speaker, looked up by the "speakerID" argument, as a scrolling page with a photo, a
 * header, a biography card, a links card and a sessions card. onCreateView loads the speaker only
 * when the application already holds schedule data, then fills the cards, sizing the links list
 * and session rows to show in full inside the scroll view. On each layout,
 * SpeakerDetailLayoutListener sizes the photo and offsets the details through the package-visible
 * view fields and maxPhotoHeight. It then calls onScrolled, which also runs on every scroll to
 * move the header and photo. onDestroy stops the photo pool and detaches the layout listener.
 */
package de.ralravia.c31c3.speaker.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.ralravia.c31c3.ApplicationScope;
import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.ConferenceDatabase;
import de.ralravia.c31c3.data.model.Schedule;
import de.ralravia.c31c3.data.model.Speaker;
import de.ralravia.c31c3.data.model.SpeakerLink;
import de.ralravia.c31c3.e.session.SessionListAdapter;
import de.ralravia.std.ObservableScrollView;
import de.ralravia.std.ScrollListener;
import de.ralravia.std.b.ImageLoadTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SpeakerDetailFragment extends Fragment implements ScrollListener {

    /**
     * These fields are read and written by SpeakerDetailLayoutListener, hence package-visible;
     * maxPhotoHeight stays 0 until its first layout pass.
     */
    ObservableScrollView scrollView;
    int maxPhotoHeight;
    ImageView photoView;
    View photoContainer;
    View detailsContainer;
    View headerView;
    /**
     * Kept in a field so onDestroy can remove the same instance that onCreateView registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new SpeakerDetailLayoutListener(this);

    private ThreadPoolExecutor executor;
    private Speaker speaker;
    private String speakerId;

    public SpeakerDetailFragment() {
        final BlockingQueue<Runnable> decodeWorkQueue = new LinkedBlockingQueue<Runnable>(40);
        // Unlike the list adapter's pool, this one doesn't time out idle core threads; it is shut
        // down in onDestroy instead.
        this.executor = new ThreadPoolExecutor(10, 40, 10, TimeUnit.SECONDS, decodeWorkQueue);
    }

    @Override
    public final void onScrolled() {
        final int scrollY = this.scrollView.getScrollY();
        // The header sits just below the photo until the scroll passes the photo's height, then
        // moves with the scroll so it stays pinned at the top.
        this.headerView.setTranslationY(Math.max(this.maxPhotoHeight, scrollY));
        float elevProgress = 1;
        if (this.maxPhotoHeight != 0) {
            // Elevation grows linearly from 0 to 16 over the photo height. With maxPhotoHeight 400
            // and scrollY 100, progress is 0.25 and elevation is 4. Before the first layout, while
            // maxPhotoHeight is 0, elevation stays at the full 16.
            elevProgress = (float) scrollY / (float) this.maxPhotoHeight;
            elevProgress = Math.max(elevProgress, 0);
            elevProgress = Math.min(elevProgress, 1);
        }

        final float elev = elevProgress * 16;
        ViewCompat.setElevation(this.headerView, elev);
        // The photo moves at half the scroll speed, giving a parallax effect.
        this.photoContainer.setTranslationY(scrollY * 0.5F);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; without the key, speakerId stays null.
        if (getArguments().containsKey("speakerID")) {
            this.speakerId = getArguments().getString("speakerID");
        }
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.speaker_detail_fragment, container, false);

        this.scrollView = (ObservableScrollView) rootView.findViewById(R.id.speaker_detail_scroll_view);
        this.scrollView.addOnScrollListener(this);
        final ViewTreeObserver vto = this.scrollView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(this.layoutListener);
        }

        this.headerView = rootView.findViewById(R.id.speaker_detail_header);
        this.photoView = (ImageView) rootView.findViewById(R.id.speaker_detail_photo);
        this.photoContainer = rootView.findViewById(R.id.speaker_detail_photo_container);
        this.detailsContainer = rootView.findViewById(R.id.speaker_detail_details_container);

        final ApplicationScope applicationState = (ApplicationScope) getActivity().getApplicationContext();
        final Schedule webData = applicationState.getSessionData();
        // Without schedule data, the inflated layout is returned with none of its fields filled.
        if (webData != null) {
            final ConferenceDatabase database = new ConferenceDatabase(getActivity());
            this.speaker = database.loadSpeaker(webData, this.speakerId);
            // The placeholder is set before the photo load starts on this fragment's own pool.
            this.photoView.setImageResource(R.drawable.sir);
            new ImageLoadTask(this.photoView, false, getActivity()).executeOnExecutor(this.executor, this.speaker.getPhotoUrl());
            // header
            ((TextView) rootView.findViewById(R.id.speaker_detail_name)).setText(this.speaker.getName());
            ((TextView) rootView.findViewById(R.id.speaker_detail_position)).setText(this.speaker.getPosition());
            ((TextView) rootView.findViewById(R.id.speaker_detail_firma)).setText(this.speaker.getOrganization());
            // bio
            if (this.speaker.getBiography() != null && !this.speaker.getBiography().isEmpty()) {
                rootView.findViewById(R.id.speaker_detail_card_bio).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.speaker_detail_bio)).setText(this.speaker.getBiography());
            } else {
                rootView.findViewById(R.id.speaker_detail_card_bio).setVisibility(View.GONE);
            }

            // web
            if (this.speaker.getOrganizationUrl() != null && !this.speaker.getOrganizationUrl().isEmpty()) {
                // The organization's URL becomes the first link, titled with the organization and
                // with service "web", unless some link already has that URL ignoring case. This
                // changes the speaker's own link list, which the adapter below then shows.
                boolean isExist = false;
                for (final SpeakerLink link : this.speaker.getLinks()) {
                    if (link.getUrl().equalsIgnoreCase(this.speaker.getOrganizationUrl())) {
                        isExist = true;
                    }
                }
                if (!isExist) {
                    final SpeakerLink link = new SpeakerLink();
                    link.setTitle(this.speaker.getOrganization());
                    link.setService("web");
                    link.setUrl(this.speaker.getOrganizationUrl());
                    this.speaker.getLinks().add(0, link);
                }
            }

            // links
            if (this.speaker.getLinks().isEmpty()) {
                rootView.findViewById(R.id.speaker_detail_card_links).setVisibility(View.GONE);
            }
            final ListView listView = (ListView) rootView.findViewById(R.id.speaker_detail_links_list);
            final LinkAdapter adapter = new LinkAdapter(getActivity(), this.speaker.getLinks());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
            final ListAdapter listAdapter = listView.getAdapter();

            if (listAdapter == null) {
                throw new IllegalArgumentException("ListView beinhaltet keinen ListAdapter");
            } else {
                // A ListView inside a scroll view gets a fixed height equal to its full content.
                // Each row is built fresh and measured unconstrained, then the dividers between
                // rows are added. For example, three 60-pixel rows with 2-pixel dividers give 180
                // + 2 × 2 = 184.
                int totalHeight = 0;
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    final View listItem = listAdapter.getView(i, null, listView);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                final ViewGroup.LayoutParams params = listView.getLayoutParams();
                final int height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
                params.height = height;
                listView.setLayoutParams(params);
                listView.requestLayout();
            }

            // sessions
            if (this.speaker.getSessions().isEmpty()) {
                rootView.findViewById(R.id.speaker_detail_card_sessions).setVisibility(View.GONE);
            }
            final SessionListAdapter sessionAdapter = new SessionListAdapter(getActivity(), this.speaker.getSessions(), true);
            final LinearLayout sessionLayout = (LinearLayout) rootView.findViewById(R.id.speaker_detail_session_ll);
            // Sessions are added as plain views rather than through a list. Each row is clickable
            // and gets a SessionClickListener for the session at the same index in getSessions().
            for (int i = 0; i < sessionAdapter.getCount(); i++) {
                final View sessionItem = sessionAdapter.getView(i, null, sessionLayout);
                sessionItem.setClickable(true);
                sessionItem.setOnClickListener(new SessionClickListener(getActivity(), this.speaker.getSessions().get(i)));
                sessionLayout.addView(sessionItem);
                // A separator goes only between rows, not after the last one; its 1 dp thickness
                // becomes pixels through the density, so 2 px at density 2.
                if (i < sessionAdapter.getCount() - 1) {
                    final View separator = new View(getActivity());
                    final float thickness = 1 * getActivity().getResources().getDisplayMetrics().density;
                    separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(thickness)));
                    separator.setBackgroundColor(Color.GRAY);
                    sessionLayout.addView(separator);
                }
            }
            sessionLayout.requestLayout();
        }
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown lets already queued photo loads finish but accepts no new ones.
        this.executor.shutdown();
        // scrollView is null if onCreateView never ran.
        if (this.scrollView != null) {
            final ViewTreeObserver vto = this.scrollView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeGlobalOnLayoutListener(this.layoutListener);
            }
        }
    }
}
