package com.a.a.c;

import android.content.Context;
import android.widget.Toast;

import com.echo.holographlibrary.BarGraph;

import de.ralravia.c31c3.R;

import java.util.ArrayList;

/**
 * Tells the user the vote count of the tapped bar; bar i shows the votes for rating i + 1.
 */
public final class BarClickListener implements BarGraph.OnBarClickedListener {
	private Context context;
	private ArrayList<Long> values;

	public BarClickListener(final Context context, final ArrayList<Long> values) {
		this.context = context;
		this.values = values;
	}

	@Override
	public final void onClick(final int index) {
		Toast.makeText(this.context, this.context.getString(R.string.voting_bar_count, index + 1, this.values.get(index)), Toast.LENGTH_SHORT).show();
	}
}
