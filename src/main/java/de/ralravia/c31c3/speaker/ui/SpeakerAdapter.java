/*
 * Binds a list of speakers to rows showing name, position, organization and photo. Each row's
 * views and its current photo load are cached in a SpeakerViewHolder stored as the row's tag.
 * Photos load through ImageLoadTask on a thread pool owned by this adapter, so every adapter
 * instance gets its own pool.
 */
package de.ralravia.c31c3.speaker.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.model.Speaker;
import de.ralravia.std.b.ImageLoadTask;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SpeakerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Speaker> speakers;
    private Context context;
    private ThreadPoolExecutor imageExecutor;

    public SpeakerAdapter(final Context context, final ArrayList<Speaker> speakers) {
        this.inflater = LayoutInflater.from(context);
        this.speakers = speakers;
        this.context = context;
        // With ThreadPoolExecutor, threads beyond the 50 core ones start only once this queue of
        // 800 is full. Up to 800 threads then run, and a task arriving when both the queue and the
        // threads are full is rejected with RejectedExecutionException.
        final BlockingQueue<Runnable> decodeWorkQueue = new LinkedBlockingQueue<Runnable>(800);
        // + 800 Tasks
        this.imageExecutor = new ThreadPoolExecutor(50, 800, 10, TimeUnit.SECONDS, decodeWorkQueue);
        // Idle threads, core ones too, end after 10 seconds.
        this.imageExecutor.allowCoreThreadTimeOut(true);
    }

    @Override
    public final int getCount() {
        return this.speakers.size();
    }

    @Override
    public final Object getItem(final int position) {
        return this.speakers.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // Ids are row positions, not speaker ids.
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        SpeakerViewHolder holder;
        View view = convertView;

        // Inflation and view lookups happen only for a new row; recycled rows take their holder
        // from the tag.
        if (view == null) {
            view = this.inflater.inflate(R.layout.speaker_row_layout, parent, false);
            holder = new SpeakerViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.speaker_row_layout_name);
            holder.positionView = (TextView) view.findViewById(R.id.speaker_row_layout_position);
            holder.companyView = (TextView) view.findViewById(R.id.speaker_row_layout_firma);
            holder.photoView = (ImageView) view.findViewById(R.id.speaker_row_layout_image);
            view.setTag(holder);
        } else {
            holder = (SpeakerViewHolder) view.getTag();
        }

        final Speaker speaker = this.speakers.get(position);
        holder.nameView.setText(speaker.getName());
        // A speaker without a position clears the text, so a recycled row doesn't keep the
        // previous speaker's position.
        if (speaker.getPosition() != null) {
            holder.positionView.setText(speaker.getPosition());
        } else {
            holder.positionView.setText("");
        }
        holder.companyView.setText(speaker.getOrganization());
        // Shows the placeholder first and cancels the row's earlier load, so a recycled row doesn't
        // show the previous speaker's photo while the new one loads, nor once the earlier one ends.
        holder.photoView.setImageResource(R.drawable.sir);
        // cancel(false) lets a running load finish its background work, but AsyncTask then calls
        // onCancelled instead of onPostExecute.
        if (holder.photoTask != null) {
            holder.photoTask.cancel(false);
        }
        final String photoUrl = speaker.getPhotoUrl();
        // A new task is created on every bind and remembered in the holder, so the next bind of
        // this row can cancel it.
        holder.photoTask = new ImageLoadTask(holder.photoView, false, this.context);
        holder.photoTask.executeOnExecutor(this.imageExecutor, photoUrl);
        return view;
    }
}
