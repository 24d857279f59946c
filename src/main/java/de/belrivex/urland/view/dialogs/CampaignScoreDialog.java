/*
 * Full-screen, cancelable dialog that lists hero rankings supplied by the caller. onCreate binds
 * the list to a RankHeroAdapter using the campaign_scores row layout, and the yes button only
 * closes it.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.RankHero;
import de.belrivex.urland.view.BattleActivity;
import de.belrivex.urland.view.listdata.RankHeroAdapter;

import java.util.List;

public class CampaignScoreDialog extends CustomDialogClass {

	private List<RankHero> heroData;
	private RankHeroAdapter rankHeroAdapter;

	public static void show(BattleActivity activity, List<RankHero> list) {
		final CampaignScoreDialog result = new CampaignScoreDialog(activity, list);
		result.setCancelable(true);
		result.show();
	}
	public CampaignScoreDialog(Activity context, List<RankHero> list) {
		super(context, R.layout.dialog_campaignscore);

		// The caller's list is stored as is. The adapter is created from it in onCreate, so it
		// shows the list's contents at that point.
		heroData = list;
		
		useBackground = false;
		fullScreen = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ListView lv = (ListView) findViewById(R.id.herolist);
		rankHeroAdapter = new RankHeroAdapter(getContext(), R.layout.campaign_scores, heroData);
		lv.setAdapter(rankHeroAdapter);

		Button ok = (Button) findViewById(R.id.yes_button);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
