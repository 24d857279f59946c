/*
 * Shows one event fullscreen with its name, description, optional image, reward list and a
 * progress bar toward the rewards. onCreate builds the views and then calls
 * CommFactory.loadEventDetails, passing itself as the EventDialogCallback. The result arrives in
 * updateDialog, which moves the bar. The bar maximum, max, is fixed in onCreate and shared with
 * updateDialog for the progress arithmetic, so onCreate must run before any update.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.communication.EventDialogCallback;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.EventReward;
import de.belrivex.urland.ui.ExpandableHeightListView;
import de.belrivex.urland.view.listdata.EventRewardAdapter;

import java.util.LinkedList;

import org.json.JSONObject;

public class PlombEventDialog extends CustomDialogClass implements EventDialogCallback {

	private Event event;
	protected Runnable onAccept;
	private EventRewardAdapter adapter;
	private ProgressBar progressBar;
	private TextView progressText;
	/**
	 * Bar maximum, never below the fallback of 1; updateDialog uses it as the modulus.
	 */
	private int max;

	public PlombEventDialog(Activity c, Event event, int res, Runnable onAccept) {
		super(c, res);
		this.event = event;
		this.onAccept = onAccept;
		useBackground = false;
		fullScreen = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView text = (TextView) findViewById(R.id.detailName);
		text.setText(event.getName());
		
		TextView shortText = (TextView) findViewById(R.id.detailShort);
		shortText.setText(event.getDescription());
		
		ImageView img = (ImageView) findViewById(R.id.detailimg);
		// The image is decoded only when a non-empty image name is set; otherwise the layout's own
		// image stays.
		if (event.getImage() != null && !"".equals(event.getImage())) {
			img.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher
					.getInstance().getImage(event.getImage())));
		}
		
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressText = (TextView) findViewById(R.id.progressText);
		
		ExpandableHeightListView listView = (ExpandableHeightListView) findViewById(R.id.sd_listView);
		
		// A null reward list is replaced with an empty one so the adapter always gets a list.
		adapter = new EventRewardAdapter(c, event.getRewards() == null ? new LinkedList<EventReward>():event.getRewards());
		listView.setAdapter(adapter);
		listView.setExpanded(true);
		
		// With no rewards max falls back to 1, which keeps the modulo in updateDialog from
		// dividing by zero; otherwise the last reward's required amount sets the scale.
		if (event.getRewards() == null || event.getRewards().size() == 0) {
			max = 1;
		} else {
			max = event.getRewards().get(event.getRewards().size()-1).getRequired();
		}
		progressBar.setMax(max);

		Button ok = (Button) findViewById(R.id.back_button);
		
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		//now load the details for the UI
		CommFactory.loadEventDetails(this, event);
	}
	
	public static void showDialog(Activity c, Event event, Runnable onAccept) {
		PlombEventDialog d = new PlombEventDialog(c, event, R.layout.dialog_plombevent,onAccept);
		d.setCancelable(true);
		d.show();
	}
	
	@Override
	public void updateDialog(final JSONObject result) {
		
		// Views may only be changed on the UI thread, so the update is posted there.
		c.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A missing amount reads as 0. The amount wraps at max: with max 10 and amount 23
				// the bar shows 3 and the text "3/10", and with max 1 it always shows "0/1".
				final Long current = result.optLong("amount", 0);
				progressBar.setProgress((int)(current.longValue()%max));
				progressText.setText(Integer.toString((int)(current%max))+"/"+max);
			}
		});
		
		
	}
}
