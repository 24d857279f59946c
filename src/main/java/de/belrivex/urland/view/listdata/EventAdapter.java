/*
 * Renders trade events. Each row shows the event's first reward, its required item, how many of
 * that item the player owns, a countdown when the event ends within a week, and a seek bar plus
 * text field for choosing how many trades to make. The use button sends the trade through
 * CommFactory; on success it lowers the local inventory, redraws the list, shows a toast and loads
 * the inventory again. Per-row values are kept in the ViewHolder, which is also tagged on the seek
 * bar and the button, so their listeners read the event the recycled row currently shows.
 */
package de.belrivex.urland.view.listdata;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.EventReward;
import de.belrivex.urland.util.ValueFormatter;
import de.belrivex.urland.view.util.CustomToast;

import java.util.List;

public class EventAdapter  extends ArrayAdapter<Event> {

	private final int layoutResourceId;
	private final Activity context;
	public final List<Event> data;

	public EventAdapter(Activity context, int layoutResourceId, List<Event> data) {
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
                    holder.amEdit = (EditText)row.findViewById(R.id.amountInput);
					holder.seekbar = (SeekBar)row.findViewById(R.id.seekent);
                    holder.expires = (TextView)row.findViewById(R.id.expires);
                    holder.eventName = (TextView)row.findViewById(R.id.eventName);
                    holder.owns = (TextView)row.findViewById(R.id.amount);
                    holder.name = (TextView)row.findViewById(R.id.detailName);
                    holder.description = (TextView)row.findViewById(R.id.eventdesc);
					holder.img = (ImageView)row.findViewById(R.id.detailimg);
					holder.rewimg = (ImageView)row.findViewById(R.id.rewimg);
					holder.useButton = (Button)row.findViewById(R.id.use_button);
					holder.time = (TextView)row.findViewById(R.id.remainingTime);
                    
                    row.setTag(holder);
		} else {
                    holder = (ViewHolder)row.getTag();
		}
			
		Event event = data.get(position);
                // Only the first reward is used, so every event must have at least one reward;
                // get(0) on an empty list throws.
                final EventReward reward = event.getRewards().get(0);
				holder.eventName.setText(event.getName());
                holder.position = position;
				if (reward.getReqItem() != null) {
					// An amount above 1 gets a count prefix; for example, 3 puts "3x " before the
					// item name. With no required item the line is blank.
					if (reward.getAmount() > 1) {
						holder.name.setText(reward.getAmount() + "x " + reward.getReqItem().getName());
					} else {
						holder.name.setText(reward.getReqItem().getName());
					}
				} else {
					holder.name.setText("");
				}
		// more than a week left: hide the countdown
		if (event.getEndDate().getTime() - AndroidLauncher.getInstance().getServerTime() > Long.valueOf(7 * 24 * 60 * 60 * 1000)) {
		holder.time.setVisibility(TextView.GONE);
		holder.expires.setVisibility(TextView.GONE);
		} else {
		holder.time.setVisibility(TextView.VISIBLE);
		holder.expires.setVisibility(TextView.VISIBLE);
		// The remaining span, the end date minus the launcher's server time, is formatted by
		// ValueFormatter.
		holder.time.setText(ValueFormatter.formatTimestamp(event.getEndDate().getTime() - AndroidLauncher.getInstance().getServerTime()));
		}
                // Stored for the use button's listener, which reads these values back from the tag
                // instead of capturing this event.
                holder.eventId = event.getId();
                holder.reqItemId = reward.getReqItemId();
                holder.reqAmount = reward.getAmount();
                holder.description.setText(event.getDescription());
				holder.owns.setText(Long.toString(AndroidLauncher.getInstance().getInventoryAmount(reward.getReqItemId())));
				
				if (reward.getReqItem() != null && reward.getReqItem().getImg() != null && !"".equals(reward.getReqItem().getImg())) {
					holder.img.setImageBitmap(AndroidLauncher.getInstance().getBitmap(reward.getReqItem().getImg()));
				}
				if (event.getImage() != null && !"".equals(event.getImage())) {
					holder.rewimg.setImageBitmap(AndroidLauncher.getInstance().getBitmap(event.getImage()));
				}
				
				// Changes the reward object itself, so the required value stays 1 for later binds
				// and for any other holder of this reward.
				if (reward.getRequired() == 0) {
					reward.setRequired(1);//... for events without required amount
				}
				// The maximum is how many full trades the inventory allows; e.g. 7 items at 3 per
				// trade gives 2. An amount of 0 counts as 1 per trade.
				holder.seekbar.setMax((int)(AndroidLauncher.getInstance().
				getInventoryAmount(reward.getReqItemId()) / Math.max(1, reward.getAmount())));
				// With one possible trade the bar starts at 1. With none, the field shows 0. With
				// more, the field shows 1 while the bar stays at 0 until it is moved.
				holder.seekbar.setProgress(0);
				if (holder.seekbar.getMax() == 1) {
				    holder.amEdit.setText("1");
					holder.seekbar.setProgress(1);
				} else if (holder.seekbar.getMax() == 0) {
					holder.amEdit.setText("0");
				} else {
				    holder.amEdit.setText("1");
				}
				holder.seekbar.setTag(holder);
				holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Moving the bar copies its value into the amount field, which the use
						// button parses.
						ViewHolder h = (ViewHolder) seekBar.getTag();
						h.amEdit.setText(Integer.toString(progress));
					}
				});
				
				holder.useButton.setTag(holder);
				// Enabled or disabled on every bind, since a recycled row may carry the other
				// state.
				if (holder.seekbar.getMax() == 0) {
				    holder.useButton.setEnabled(false);
				}else {
				    holder.useButton.setEnabled(true);
				}
				holder.useButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Button b = (Button)v;
						final ViewHolder h = (ViewHolder) b.getTag();
						// A non-numeric text in the field is ignored.
						final int count;
						try {
							count = Integer.parseInt(h.amEdit.getText().toString());
						} catch (NumberFormatException e) {
							return;
						}
						// A count of 0 or below sends nothing.
						if (count >= 1) {
							// The Runnable runs after a successful trade. It reduces the inventory
							// by the per-trade amount times the count; for example, 3 per trade
							// and 2 trades remove 6. The list and toast work is posted to the UI
							// thread.
							CommFactory.tradeEvent(context, h.eventId, count, new Runnable() {

								@Override
								public void run() {
									AndroidLauncher.getInstance().reduceInventoryAmount(h.reqItemId, h.reqAmount  * count);
									context.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											notifyDataSetChanged();
											CustomToast.showToast(context, context.getString(R.string.successfullyTraded));
											// Loads the inventory again for the launcher's server
											// id after the local reduction.
											CommFactory.loadInventory(null, AndroidLauncher.getInstance().getServerId());
										}

									});
									
								}
							});
						}
					}
				});

            return row;
	}


	
	static class ViewHolder {
		TextView name;
		TextView description;
		public TextView owns;
		ImageView img;
		ImageView rewimg;
		TextView expires;
		TextView eventName;
		public EditText amEdit;
		Button useButton;
		TextView time;
		SeekBar seekbar;
		public Long reqItemId;
		public int reqAmount;
		Long eventId;
		int position;
	}

}
