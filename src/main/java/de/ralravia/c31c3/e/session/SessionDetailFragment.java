/*
 * Builds the detail screen for a single session. onCreate keeps the session id from the arguments,
 * and onCreateView loads that session from ConferenceDatabase against the Schedule held by
 * ApplicationScope, then fills every view from it. The room image and each speaker row swap this
 * fragment for an ImageFragment or a SpeakerDetailFragment in the same container and push the swap
 * onto the back stack. The voting views are kept in fields because showVoteDialog, reached only
 * through the vote button, builds new result tasks on them. A chosen rating goes out through
 * VoteSendTask, together with a fresh refresh task that redraws the graph.
 */
package de.ralravia.c31c3.e.session;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;

import de.ralravia.c31c3.ApplicationScope;
import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.ConferenceDatabase;
import de.ralravia.c31c3.data.model.Schedule;
import de.ralravia.c31c3.data.model.Session;
import de.ralravia.c31c3.data.model.Speaker;
import de.ralravia.c31c3.speaker.ui.SpeakerDetailFragment;
import de.ralravia.c31c3.voting.ResultLoadTask;
import de.ralravia.c31c3.voting.ResultRefreshTask;
import de.ralravia.c31c3.voting.VoteSendTask;
import de.ralravia.std.ImageFragment;
import de.ralravia.std.b.ImageLoadTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Shows one session, given by the "sessionID" argument: its details and speakers, the action rows,
 * the user's note and the voting results with a button to vote.
 */
public final class SessionDetailFragment extends Fragment {

	/**
	 * Null when the arguments carry no "sessionID"; it is still passed to loadSession as it is.
	 */
	private String sessionId;
	/**
	 * Set only in onCreateView when a schedule exists. The click listeners and showVoteDialog read
	 * it later, and the note listener keeps its note in step with the database.
	 */
	private Session session;

	/**
	 * These three are assigned only inside the schedule branch of onCreateView. showVoteDialog is
	 * reachable only through voteButton's listener, which is wired in that same branch, so it
	 * always finds them set.
	 */
	private BarGraph graph;
	private TextView votingTime;
	private Button voteButton;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null for a fragment created without arguments, so this fragment must
		// be given a Bundle, even one without the key.
		if (getArguments().containsKey("sessionID")) {
			this.sessionId = getArguments().getString("sessionID");
		}
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.session_detail_fragment, container, false);

		// Content is filled in only once schedule data is loaded. Otherwise the layout is returned
		// empty.
		Schedule schedule = ((ApplicationScope) getActivity().getApplicationContext()).getSessionData();
		if (schedule != null) {
			// The note button's listener captures this same database instance for saving.
			final ConferenceDatabase database = new ConferenceDatabase(getActivity());
			this.session = database.loadSession(schedule, this.sessionId);
			// A 24-hour pattern in the default locale: a slot from 14:00 to 15:30 reads "14:00 -
			// 15:30".
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

			((TextView) rootView.findViewById(R.id.session_detail_title)).setText(session.getTitle());
			((TextView) rootView.findViewById(R.id.session_detail_day)).setText(session.getDay().getLabel());
			((TextView) rootView.findViewById(R.id.session_detail_time)).setText(timeFormat.format(session.getBegin()) + " - " + timeFormat.format(session.getEnd()));
			((TextView) rootView.findViewById(R.id.session_detail_room)).setText(session.getLocation().getLabel());
			((TextView) rootView.findViewById(R.id.session_detail_track)).setText(session.getTrack().getLabel());
			((TextView) rootView.findViewById(R.id.session_detail_format)).setText(session.getCategory().getLabel());
			((TextView) rootView.findViewById(R.id.session_detail_level)).setText(session.getLevel().getLabel());
			((TextView) rootView.findViewById(R.id.session_detail_language)).setText(session.getLanguage().getLabel());
			((TextView) rootView.findViewById(R.id.session_detail_abstract)).setText(session.getAbstractText());
			((TextView) rootView.findViewById(R.id.session_detail_description)).setText(session.getDescription());

			// The small room image opens the big plan of the room.
			ImageView roomImage = (ImageView) rootView.findViewById(R.id.session_detail_room_image);
			roomImage.setImageResource(session.getLocation().getImageRes());
			roomImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle arguments = new Bundle();
					arguments.putInt("drawableId", session.getLocation().getBigImageRes());
					ImageFragment imageFragment = new ImageFragment();
					imageFragment.setArguments(arguments);
					// getId() is the container id this fragment was added under, so the image
					// takes this fragment's place there. addToBackStack lets Back bring the
					// details back.
					getFragmentManager().beginTransaction().replace(getId(), imageFragment).addToBackStack(null).commit();
				}
			});

			// speakers
			LinearLayout speakerLayout = (LinearLayout) rootView.findViewById(R.id.session_detail_speakers);
			for (final Speaker speaker : session.getSpeakers()) {
				// Inflated with attachToRoot false so the parent's layout params apply; it is then
				// added by hand below.
				View speakerItem = inflater.inflate(R.layout.speaker_row_layout, speakerLayout, false);
				((TextView) speakerItem.findViewById(R.id.speaker_row_layout_name)).setText(speaker.getName());
				((TextView) speakerItem.findViewById(R.id.speaker_row_layout_position)).setText(speaker.getPosition());
				((TextView) speakerItem.findViewById(R.id.speaker_row_layout_firma)).setText(speaker.getOrganization());
				ImageView photo = (ImageView) speakerItem.findViewById(R.id.speaker_row_layout_image);
				// The placeholder stays until ImageLoadTask replaces it. The thread pool lets
				// several photos load in parallel instead of queueing on the serial executor that
				// plain execute() uses.
				photo.setImageResource(R.drawable.sir);
				new ImageLoadTask(photo, false, getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, speaker.getPhotoUrl());
				speakerItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle arguments = new Bundle();
						arguments.putString("speakerID", speaker.getId());
						SpeakerDetailFragment speakerFragment = new SpeakerDetailFragment();
						speakerFragment.setArguments(arguments);
						getFragmentManager().beginTransaction().replace(getId(), speakerFragment).addToBackStack(null).commit();
					}
				});
				speakerLayout.addView(speakerItem);
			}

			// action rows: favourite, notification, tweets, share, video
			ListView actionList = (ListView) rootView.findViewById(R.id.session_detail_action_list);
			SessionDetailAdapter actionAdapter = new SessionDetailAdapter(getActivity(), getActivity(), session);
			actionList.setAdapter(actionAdapter);
			actionList.setOnItemClickListener(actionAdapter);
			// A ListView inside a ScrollView does not size itself to its content, so its height is
			// set to all rows plus the dividers between them.
			int totalHeight = 0;
			for (int i = 0; i < actionAdapter.getCount(); i++) {
				View listItem = actionAdapter.getView(i, null, actionList);
				// measure(0, 0) passes an UNSPECIFIED spec of size 0, so each row reports its
				// natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = actionList.getLayoutParams();
			// There is one divider fewer than rows. Example: five rows of 48 px with a 1 px
			// divider give 240 + 1 * 4 = 244 px.
			params.height = totalHeight + actionList.getDividerHeight() * (actionAdapter.getCount() - 1);
			actionList.setLayoutParams(params);

			// note
			final EditText noteView = (EditText) rootView.findViewById(R.id.session_detail_note);
			noteView.setText(session.getNote());
			rootView.findViewById(R.id.session_detail_note_save).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String note = noteView.getText().toString();
					// The in-memory session is updated as well, so it matches what saveNote stores
					// while this screen stays open.
					session.setNote(note);
					database.saveNote(note, session.getId());
					Toast.makeText(getActivity(), getString(R.string.session_detail_note_saved), Toast.LENGTH_SHORT).show();
				}
			});

			// voting: one bar per rating 1 to 5
			this.graph = (BarGraph) rootView.findViewById(R.id.session_detail_voting_graph);
			ArrayList<Bar> bars = new ArrayList<Bar>();
			// i runs from 1 to 5, so the bar at index k is named k + 1, five bars in all.
			for (int i = 1; i < 6; i++) {
				Bar bar = new Bar();
				bar.setName(String.valueOf(i));
				bars.add(bar);
			}
			this.graph.setBars(bars);
			this.votingTime = (TextView) rootView.findViewById(R.id.session_detail_voting_time);
			this.voteButton = (Button) rootView.findViewById(R.id.session_detail_voting_btn);
			// A stored rating above 0 is the user's earlier vote.
			if (session.getRating() > 0) {
				this.voteButton.setText(getString(R.string.voting_EditBtn));
			}
			this.voteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showVoteDialog();
				}
			});

			// Shows the cached results first, then fetches the current ones, which redraws them.
			new ResultLoadTask(getActivity(), this.votingTime, this.graph, session.getVotingKey()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			// SERIAL_EXECUTOR runs tasks one after another in submission order, so the refresh
			// starts only after the cached results are drawn. It gets its own ResultLoadTask
			// because the one above has already been executed.
			new ResultRefreshTask(getActivity(), session.getVotingKey(), new ResultLoadTask(getActivity(), this.votingTime, this.graph, session.getVotingKey())).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}

		return rootView;
	}

	/**
	 * Lets the user pick a rating from 1 to 5 and sends it; an earlier vote is sent along so it
	 * gets withdrawn.
	 */
	private void showVoteDialog() {
		String[] ratings = { "1", "2", "3", "4", "5" };
		new AlertDialog.Builder(getActivity())
			.setTitle(R.string.voting_dialog_title)
			.setItems(ratings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the 0-based position in ratings, so tapping "4" gives which 3 and
					// vote 4.
					int vote = which + 1;
					int previous = session.getRating();
					Integer[] params;
					// A new vote of 4 over an earlier 2 sends {4, 2}; with no earlier vote (rating
					// 0) it sends {4}.
					if (previous > 0) {
						params = new Integer[] { vote, previous };
					} else {
						params = new Integer[] { vote };
					}
					// Each send needs its own refresh task, since a task runs only once.
					ResultRefreshTask refreshTask = new ResultRefreshTask(getActivity(), session.getVotingKey(),
							new ResultLoadTask(getActivity(), votingTime, graph, session.getVotingKey()));
					// Passed as the array itself, so doInBackground receives an Integer[].
					new VoteSendTask(getActivity(), refreshTask, voteButton, session).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) params);
				}
			})
			.show();
	}
}
