/*
 * Loads the latest stored voting result for one name and animates a BarGraph to it. In the
 * background it reads the cached entry from VotingDatabase and parses five scores with
 * VotingServer.parseScores. On the main thread it sets each bar's goal value, starts the animation
 * and shows the update time. graph is package-visible so that BarAnimationListener can reset the
 * bars when the animation ends.
 */
package de.ralravia.c31c3.voting;

import android.animation.Animator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.a.a.c.BarClickListener;
import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;
import com.common.android.util.AppUtils;

import de.ralravia.c31c3.R;
import de.ralravia.std.a.CacheEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class ResultLoadTask extends AsyncTask {
	private Context context;
	private TextView timeView;
	BarGraph graph;
	private String resultName;
	/**
	 * Stays 0 unless an entry is found, in which case the time label is updated; otherwise the
	 * label is left untouched.
	 */
	private long lastUpdate;

	public ResultLoadTask(final Context context, final TextView tView, final BarGraph graph, final String resultName){
		this.context = context;
		this.timeView = tView;
		this.graph = graph;
		this.resultName = resultName;
	}

	private ArrayList<Long> loadValues(){
		Thread.currentThread().setName(this.getClass().getName());
		ArrayList<Long> result = new ArrayList<Long>();
		try {
			new VotingServer(this.resultName, this.context);
			VotingDatabase db = VotingDatabase.getInstance(this.context);
			CacheEntry cacheEntry = db.getLatestResult(this.resultName);

			// With no entry, or when parsing fails, an empty list is returned and onPostExecute
			// leaves the graph as it is.
			if (cacheEntry!=null) {
				this.lastUpdate = cacheEntry.getRowId();
				result = VotingServer.parseScores(cacheEntry.getUrl());
			}

		}
		catch (Exception ex) { AppUtils.logException(ex); }
		return result;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return this.loadValues();
	}
	@Override
	protected final void onPostExecute(Object resultRaw) {
		ArrayList<Long> result = (ArrayList<Long>)resultRaw;
		super.onPostExecute(result);
		int barCount = 0;
		if (result != null && !result.isEmpty()) {
			for (Bar bar : this.graph.getBars()){
				// Bars receive the scores in order: the first bar gets s1, the second gets s2, and
				// so on.
				bar.setGoalValue(result.get(barCount));
				barCount++;
			}
			this.graph.setDuration(1400);
			this.graph.setInterpolator(new AccelerateDecelerateInterpolator());
			Animator.AnimatorListener aListener = null;
			// The end listener is attached only from API level 12 on; earlier versions pass null.
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
				aListener = new BarAnimationListener(this);
			}
			this.graph.setAnimationListener(aListener);
			this.graph.animateToGoalValues();
			this.graph.setOnBarClickedListener(new BarClickListener(this.context, result));

			if (this.lastUpdate!=0){
				final SimpleDateFormat sdf = new SimpleDateFormat(this.context.getString(R.string.voting_time_pattern));
				this.timeView.setText(this.context.getString(R.string.voting_time_prefix) + sdf.format(new Date(this.lastUpdate)));
			}
		}
	}
}
