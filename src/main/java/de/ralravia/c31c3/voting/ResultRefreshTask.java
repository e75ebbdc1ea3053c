/*
 * Downloads the current result for one voting name and stores it in VotingDatabase. On success it
 * starts the given ResultLoadTask so the graph shows the new data. Any exception, or a null or
 * empty response, counts as failure and shows a long failure toast instead.
 */
package de.ralravia.c31c3.voting;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.R;

public final class ResultRefreshTask extends AsyncTask {

	private ResultLoadTask successTask;
	private Context context;
	private String name;

	public ResultRefreshTask(final Context context, final String name, final ResultLoadTask successTask){
		this.context = context;
		this.name = name;
		this.successTask = successTask;
	}

	private Boolean fetchAndStore(){
		Thread.currentThread().setName(this.getClass().getName());
		Boolean result = false;
		try {
			final VotingServer vServ = new VotingServer(this.name, this.context);
			final String data = vServ.fetchRaw();

			if (data!=null && !data.isEmpty()){
				VotingDatabase.getInstance(this.context).saveResult(this.name, data);
				result = true;
			}
		}
		catch (final Exception ex) { AppUtils.logException(ex); }
		return result;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return this.fetchAndStore();
	}

	@Override
	protected final void onPostExecute(final Object resultRaw) {
		final Boolean result = (Boolean)resultRaw;
		if (result) {
			// The load task runs only after the save, so it reads the newly stored entry. Because
			// it is an AsyncTask, it can be started only this once.
			this.successTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			Toast.makeText(this.context, this.context.getString(R.string.voting_Update_ok), Toast.LENGTH_SHORT).show();
		}
		else{
			Toast.makeText(this.context, this.context.getString(R.string.voting_Update_fail), Toast.LENGTH_LONG).show();
		}
	}
}
