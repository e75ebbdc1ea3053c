/*
 * Sends one rating for a session to the voting server and, if the server accepts it, records it
 * locally and triggers a result refresh. onPreExecute shows a progress dialog and doInBackground
 * calls VotingServer. onPostExecute dismisses the dialog, saves the rating to the session and to
 * ConferenceDatabase, shows a toast and runs the ResultRefreshTask, which in turn starts its
 * ResultLoadTask.
 */
package de.ralravia.c31c3.voting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.data.ConferenceDatabase;
import de.ralravia.c31c3.data.model.Session;

public final class VoteSendTask extends AsyncTask{
	private Context context;
	private ProgressDialog progressDialog;
	private VotingServer server;
	private ResultRefreshTask refreshTask;
	private Button button;
	private int voteValue;
	private Session session;
	/**
	 * Set in the background when a previous vote is withdrawn, and read on the main thread to
	 * choose the edit toast and the button text.
	 */
	private boolean editMode;
	
	public VoteSendTask(final Context context, final ResultRefreshTask refreshTask, final Button button, final Session session){
		this.context = context;
		this.server = new VotingServer(session.getVotingKey(), this.context);
		this.refreshTask = refreshTask;
		this.button = button;
		this.session = session;
		this.editMode = false;
	}

	private Boolean sendVote(final Integer... params){
		Thread.currentThread().setName(this.getClass().getName());
		Boolean success = false;
		try {
			// Returns false without contacting the server when AppUtils.isOnline reports no connected network.
			if (!AppUtils.isOnline(this.context)){
				return success;			
			}
			// a second parameter is the previous vote, which gets withdrawn first
			if (params.length==2){
				// For example, changing a vote from 2 to 4 passes (4, 2), so decrease(2) runs
				// before increase(4).
				this.server.decrease(params[1]);
				this.editMode = true;
			}
			this.voteValue = params[0];
			this.server.increase(this.voteValue);
			// This line is reached only when every server call returned without throwing.
			success = true;
		}
		catch (final Exception ex) { AppUtils.logException(ex); }
		return success;
	}
	
	@Override
	protected final Object doInBackground(final Object... params){
		return this.sendVote((Integer[])params);
	}
	@Override
	protected final void onPostExecute(final Object resultRaw){
		final Boolean result = (Boolean)resultRaw;
		super.onPostExecute(result);
		if (this.progressDialog != null){
			this.progressDialog.dismiss();
		}
		if (result) {
			this.session.setRating(this.voteValue);
			new ConferenceDatabase(this.context).saveRating(this.voteValue, this.session.getVotingKey());
			if (this.editMode){
				Toast.makeText(this.context, this.context.getString(R.string.voting_Send_edit), Toast.LENGTH_LONG).show();
				this.button.setText(this.context.getString(R.string.voting_EditBtn));
			}
			else{
				Toast.makeText(this.context, this.context.getString(R.string.voting_Send_ok), Toast.LENGTH_LONG).show();
			}
			// execute uses the serial executor, and the refresh runs only after a successful send.
			this.refreshTask.execute();
		}
		else{
			Toast.makeText(this.context, this.context.getString(R.string.voting_Send_fail), Toast.LENGTH_LONG).show();
		}
	} 

	@Override
	protected final void onPreExecute(){
		this.progressDialog = new ProgressDialog(this.context);
		this.progressDialog.setMessage(this.context.getResources().getString(R.string.wait));
		this.progressDialog.setIndeterminate(true);
		// Cancelling the dialog only closes it; the task keeps running and still shows its toast
		// when it finishes.
		this.progressDialog.setCancelable(true);
		this.progressDialog.show();
	}
	
}
