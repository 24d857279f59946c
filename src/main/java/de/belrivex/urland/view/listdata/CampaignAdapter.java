/*
 * Binds Campaign objects to list rows. Each row shows the campaign name, a scroll image chosen by
 * whether a hero is assigned, the hero name, the minimum level and the player's stored high score
 * for that campaign. Rows are recycled through a ViewHolder kept as the row tag. An optional rank
 * button opens the ranking through the hosting BattleActivity, and setData swaps the contents and
 * tells the list to redraw.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Campaign;
import de.belrivex.urland.view.BattleActivity;

import java.util.List;

public class CampaignAdapter extends ArrayAdapter<Campaign> {
    
    /**
     * Replaces both the public data field and the adapter's own contents. getView reads from the
     * field, not from getItem, so the two must hold the same campaigns in the same order.
     */
    public void setData(List<Campaign> data) {
        this.data = data;
	super.clear();
	super.addAll(data);
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }
	
    public List<Campaign> data;
    private final int layoutResourceId;
    private final Context context;
    
    public CampaignAdapter(Context context, int layoutResourceId, List<Campaign> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        
        if(row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResourceId, parent, false);
                    
            holder = new ViewHolder();
            holder.name = (TextView)row.findViewById(R.id.detailName);
            holder.description = (TextView)row.findViewById(R.id.subjecttext);
            holder.img = (ImageView)row.findViewById(R.id.detailimg);
            holder.minlevel = (TextView)row.findViewById(R.id.minLevel);
            holder.highScore = (TextView)row.findViewById(R.id.lastScore);
            holder.btn = (ImageButton) row.findViewById(R.id.rankbutton);
            
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }
		
        // Final so the click listener below can capture it. Because the listener is set again on
        // every bind, a recycled row opens the ranking of the campaign it now shows.
        final Campaign campaign = data.get(position);
	holder.position = position;
        holder.name.setText(campaign.getName());
        holder.img.setImageResource(R.drawable.scroll);
		// A hero id of 0 gives an empty description and the plain scroll image; any other hero id
		// shows the hero name with the scroll01 image.
		if (campaign.getHero() == 0) {
		    holder.description.setText("");
		} else {
		    holder.description.setText(campaign.getHeroName());
		    holder.img.setImageResource(R.drawable.scroll01);
		}
		if (campaign.isFinished() && campaign.getHero() == 0) {
		    holder.img.setImageResource(R.drawable.scroll);
		}

		holder.minlevel.setText(getContext().getString(R.string.minimumLevel, campaign.getMinLevel()));
		// The high score is looked up by campaign id in the player data held by the
		// AndroidLauncher singleton and formatted into the lastScore string.
		holder.highScore.setText(getContext().getString(R.string.lastScore, AndroidLauncher.getInstance().getPlayerData().getCampaignHighscore(campaign.getId())));
		// The rank button is looked up by id and may be absent from the layout. When it is
		// present, its click casts the context to BattleActivity, so the adapter must then be
		// built with that activity.
		if(holder.btn != null){
		    holder.btn.setOnClickListener(
				    new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    ((BattleActivity)context).showRanking(campaign);
				}
			    });
		}
		
        
        return row;
    }
	
    static class ViewHolder {
        TextView name;
        TextView description;
        TextView minlevel, highScore;
        ImageView img;
        ImageButton btn;
	int position;
    }
}
