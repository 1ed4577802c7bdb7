/*
 * Adapts a list of TeamDetail rows to the ranking ListView. Each row inflates champs_table_item
 * and keeps its four child views in a ViewHolder tag, so a recycled row does not look them up
 * again. The list starts empty unless one is passed in. setmTeams only replaces the reference, so
 * the caller must make the view refresh afterwards.
 */
package soccer.champseuroinfinit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import soccer.champseuroinfinit.util.TeamDetail;

public class ChampsTableBaseAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private ArrayList<TeamDetail> mTeams;
	private Context mContext;
	
	public ChampsTableBaseAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
		mTeams = new ArrayList<TeamDetail>();
		mContext = context;
	}
	
	public ChampsTableBaseAdapter(Context context,ArrayList<TeamDetail> teams)
	{
		mInflater = LayoutInflater.from(context);
		mTeams = teams;	
		mContext = context;
	}
	
	public void setmTeams(ArrayList<TeamDetail> teams) {
		this.mTeams = teams;
	}
	
	@Override
	public int getCount() {
		return  mTeams.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the TeamDetail at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.champs_table_item, null);
			
			holder = new ViewHolder();
			holder.position=(TextView)convertView.findViewById(R.id.position);
			holder.teamPicture = (ImageView)convertView.findViewById(R.id.team_picture);
			holder.points=(TextView)convertView.findViewById(R.id.points);
			holder.bestPlayer=(TextView)convertView.findViewById(R.id.best_player);
			
	
			// Stores the holder on the row so that a recycled convertView reuses the views already
			// found.
			convertView.setTag(holder);
					
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		TeamDetail team = mTeams.get(position);
	
		holder.position.setText(Integer.toString(team.getPosition()));
		// Looks up the flag drawable by name at run time; for example, a team named "pol" resolves
		// to drawable ic_pol. getIdentifier returns 0 when no such resource exists.
		int resId = mContext.getResources().getIdentifier("soccer.champseuroinfinit:drawable/ic_"+team.getName(), null, null);
		holder.teamPicture.setImageResource(resId);
		holder.points.setText(Integer.toString(team.getScore()));
		// The row text is the best player's name, then that player's score with the localized
		// points suffix, for example Name (12 pts).
		holder.bestPlayer.setText(team.getBestPlayer()+" ("+team.getBestPlayerScore()+" "+mContext.getString(R.string.pts)+")");
		
		
		
		return convertView;
	}

	private class ViewHolder{
		TextView position;		
		ImageView teamPicture;
		TextView points;
		TextView bestPlayer;
	}
}
