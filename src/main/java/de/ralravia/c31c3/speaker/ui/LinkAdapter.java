/*
 * Shows a speaker's links as rows of title, service and URL, and also handles the list's item
 * clicks. getView fills recycled rows through a LinkViewHolder kept in each row's tag, and
 * onItemClick reads the same list by position. A Twitter link opens a TwitterHeaderFragment inside
 * the activity. It goes into the first speaker or session container the current layout contains,
 * or otherwise into the main container. Every other link is handed to the system as a URL to view.
 */
package de.ralravia.c31c3.speaker.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.model.SpeakerLink;
import de.ralravia.c31c3.twitter.TwitterHeaderFragment;

import java.util.ArrayList;

public final class LinkAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater inflater;
    /**
     * Held as given, not copied: getCount, getView and onItemClick all index this same list, so
     * positions from the list view must stay within its size.
     */
    private ArrayList<SpeakerLink> links;
    /**
     * Needed to look up the layout's containers and to reach its fragment manager and
     * startActivity.
     */
    private Activity activity;

    public LinkAdapter(final Activity activity, final ArrayList<SpeakerLink> links) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.links = links;
    }

    @Override
    public final int getCount() {
        return this.links.size();
    }

    @Override
    public final Object getItem(final int position) {
        return this.links.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The position doubles as the id, so ids only stay stable while the list is unchanged.
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        LinkViewHolder holder;
        View view = convertView;

        // Only a fresh row pays for inflation and the three findViewById calls; a recycled row
        // reuses the holder stored in its tag.
        if (view == null) {
            view = this.inflater.inflate(R.layout.link_row_layout, parent, false);
            holder = new LinkViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.link_row_layout_name);
            holder.typeView = (TextView) view.findViewById(R.id.link_row_layout_type);
            holder.urlView = (TextView) view.findViewById(R.id.link_row_layout_url);
            view.setTag(holder);
        } else {
            holder = (LinkViewHolder) view.getTag();
        }

        final SpeakerLink link = this.links.get(position);
        holder.nameView.setText(link.getTitle());
        holder.typeView.setText(link.getService());
        holder.urlView.setText(link.getUrl());

        return view;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        final SpeakerLink item = this.links.get(position);

        // Matching ignores case, so a service of "Twitter" or "TWITTER" also opens the in-app
        // fragment.
        if (item.getService().equalsIgnoreCase("twitter")) {

            final Bundle arguments = new Bundle();
            // The fragment receives the link's username, not its URL, together with a size of 50.
            arguments.putString("timelineOrSearch", item.getUsername());
            arguments.putInt("size", 50);
            final TwitterHeaderFragment fragment = new TwitterHeaderFragment();
            fragment.setArguments(arguments);

            // The first of these containers that exists in the current layout gets the fragment,
            // so a layout holding several of them still adds it only once.
            if (this.activity.findViewById(R.id.speaker_detail_container) != null) {
                // Each branch adds the transaction to the back stack, so Back restores what the
                // container showed before.
                this.activity.getFragmentManager().beginTransaction().replace(R.id.speaker_detail_container, fragment).addToBackStack(null).commit();
            } else if (this.activity.findViewById(R.id.speaker_list_container) != null) {
                this.activity.getFragmentManager().beginTransaction().replace(R.id.speaker_list_container, fragment).addToBackStack(null).commit();
            } else if (this.activity.findViewById(R.id.session_detail_container) != null) {
                this.activity.getFragmentManager().beginTransaction().replace(R.id.session_detail_container, fragment).addToBackStack(null).commit();
            } else if (this.activity.findViewById(R.id.session_list_container) != null) {
                this.activity.getFragmentManager().beginTransaction().replace(R.id.session_list_container, fragment).addToBackStack(null).commit();
            }

            // Without any of them (the Impressum) the fragment goes into the main container.
            if (this.activity.findViewById(R.id.speaker_detail_container) == null && this.activity.findViewById(R.id.speaker_list_container) == null
                    && this.activity.findViewById(R.id.session_detail_container) == null && this.activity.findViewById(R.id.session_list_container) == null) {
                this.activity.getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
            }
        } else {
            // Every non-Twitter service, including the "web" entry built for the organization,
            // goes to whichever app handles the parsed URL; startActivity throws
            // ActivityNotFoundException when no app does.
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(item.getUrl()));
            this.activity.startActivity(browserIntent);
        }
    }
}
