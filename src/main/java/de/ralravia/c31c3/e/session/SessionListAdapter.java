/*
 * Binds a mixed list of group-header sessions and ordinary sessions to ListView rows, inflating a
 * different layout for each kind. getItemViewType and getView both decide by isGroupHeader, and
 * with two view types declared the ListView hands getView only recycled rows of the same kind, so
 * the holder in each row's tag fits its layout. Every piece of per-row state is set on each bind
 * because rows are reused.
 */
package de.ralravia.c31c3.e.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.model.Session;
import de.ralravia.c31c3.data.model.Speaker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * One row per list item, in list order: a group header shows its start time, a session shows
 * title, time, room, track colour, favourite star and, once loaded, its speakers.
 */
public final class SessionListAdapter extends BaseAdapter {

	/**
	 * View types must lie in 0 to getViewTypeCount() - 1, which here means 0 and 1.
	 */
	private static final int TYPE_SESSION = 0;
	private static final int TYPE_HEADER = 1;

	private LayoutInflater inflater;
	private ArrayList<Session> sessions;

	/**
	 * Adds the day's label to each session row, for lists that span several days.
	 */
	private boolean showDay;

	/**
	 * One formatter serves every row instead of a new one per bind; it uses the default locale and
	 * 24-hour time.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	public SessionListAdapter(Context context, ArrayList<Session> sessions, boolean showDay) {
		this.inflater = LayoutInflater.from(context);
		this.sessions = sessions;
		this.showDay = showDay;
	}

	@Override
	public final int getCount() { return sessions.size(); }

	@Override
	public final Object getItem(int i) {
		return sessions.get(i);
	}

	@Override
	public final long getItemId(int i) {
		// The id is simply the position, so it changes when the list is filtered or reordered.
		return i;
	}

	@Override
	public final int getViewTypeCount() { return 2; }

	@Override
	public final int getItemViewType(int position) {
		return sessions.get(position).isGroupHeader() ? TYPE_HEADER : TYPE_SESSION;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final ViewHolder holder;
		Session session = sessions.get(position);

		if (session.isGroupHeader()) {
			// A non-null convertView here is a recycled header row, so its tag holds a header
			// holder in which only time is set.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.session_list_header_row_layout, parent, false);
				holder = new ViewHolder();
				holder.time = (TextView) vi.findViewById(R.id.session_list_header_time);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			holder.time.setText(timeFormat.format(session.getBegin()));
			return vi;
		}

		// The holder looks each view up once per inflated row, not on every bind.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.session_list_row_layout, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) vi.findViewById(R.id.session_list_row_title);
			holder.time = (TextView) vi.findViewById(R.id.session_list_row_time);
			holder.room = (TextView) vi.findViewById(R.id.session_list_row_room);
			holder.thumbnail = (ImageView) vi.findViewById(R.id.session_list_row_room_image);
			holder.track = vi.findViewById(R.id.session_list_row_track);
			holder.favorite = (ImageView) vi.findViewById(R.id.session_list_row_favorite);
			holder.speakers = (TextView) vi.findViewById(R.id.session_list_row_speakers);
			holder.day = (TextView) vi.findViewById(R.id.session_list_row_day);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.title.setText(session.getTitle());
		// For example "10:30 - 11:30".
		holder.time.setText(timeFormat.format(session.getBegin()) + " - " + timeFormat.format(session.getEnd()));
		holder.room.setText(session.getLocation().getLabel());
		holder.thumbnail.setImageResource(session.getLocation().getImageRes());
		// Color.rgb makes an opaque colour from components in 0–255, so 255, 0, 0 gives red.
		holder.track.setBackgroundColor(Color.rgb(session.getTrack().getRed(), session.getTrack().getGreen(), session.getTrack().getBlue()));

		// Both branches set the star, because a reused row would otherwise keep the previous
		// session's star.
		if (session.isFavorite()) {
			holder.favorite.setImageResource(R.drawable.star_on_g);
		} else {
			holder.favorite.setImageResource(R.drawable.star_off_g);
		}

		// Speaker names arrive later through SessionStoreTask; until then the line stays hidden.
		if (session.getSpeakers().isEmpty()) {
			holder.speakers.setVisibility(View.GONE);
		} else {
			// Names are joined with commas, so two speakers give "A, B".
			StringBuilder names = new StringBuilder();
			for (Speaker speaker : session.getSpeakers()) {
				if (names.length() > 0) {
					names.append(", ");
				}
				names.append(speaker.getName());
			}
			holder.speakers.setText(names.toString());
			holder.speakers.setVisibility(View.VISIBLE);
		}

		// The day label is hidden when the flag is off, so a reused row drops a label it showed
		// earlier.
		if (showDay) {
			holder.day.setText(session.getDay().getLabel());
			holder.day.setVisibility(View.VISIBLE);
		} else {
			holder.day.setVisibility(View.GONE);
		}

		return vi;
	}
}
