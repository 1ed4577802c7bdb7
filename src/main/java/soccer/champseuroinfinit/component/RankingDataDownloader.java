/*
 * Fetches the league ranking off the UI thread and hands it to a table adapter. doInBackground
 * publishes 0 before the fetch and 100 after it; the first update creates and shows a progress
 * dialog and later ones set its message to the number. onPostExecute sets the adapter's teams,
 * refreshes the list and dismisses the dialog, so it needs that first update to have built the
 * dialog.
 */
package soccer.champseuroinfinit.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import soccer.champseuroinfinit.ChampsTableBaseAdapter;
import soccer.champseuroinfinit.util.TeamDetail;

public class RankingDataDownloader extends AsyncTask<Void, Integer, ArrayList<TeamDetail>>{

    private ProgressDialog mProgress;
    private Context mContext;
    private ChampsTableBaseAdapter mAdapter;

    /**
     * The context hosts the progress dialog, so it must be one that can show a dialog.
     */
    public RankingDataDownloader(Context context, ChampsTableBaseAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    @Override
    protected ArrayList<TeamDetail> doInBackground(Void... params) {

        // Progress updates run on the UI thread; this first one creates and shows the dialog.
        publishProgress(0);
        // fetch the ranking from the server
        ArrayList<TeamDetail> teams = DatabaseClient.getRanking();
        publishProgress(100);

        // The ranking goes to onPostExecute, which hands it to the adapter on the UI thread.
        return teams;
    }

    @Override
    protected void onProgressUpdate(Integer... loaded) {
        super.onProgressUpdate(loaded);

        if(mProgress == null) {
            mProgress = new ProgressDialog(mContext);
            mProgress.setMessage("downloading");
            mProgress.setTitle("downloading league data");
            mProgress.setCancelable(true);
            mProgress.show();
        } else {
            // e.g. the 100 published after the fetch shows as "100...".
            mProgress.setMessage(loaded[0]+"...");
        }
    }

    @Override
    protected void onPostExecute(ArrayList<TeamDetail> result) {
        super.onPostExecute(result);

        // notifyDataSetChanged makes the list redraw from the new teams.
        mAdapter.setmTeams(result);
        mAdapter.notifyDataSetChanged();

        // hide the progress dialog
        mProgress.dismiss();
    }
}
