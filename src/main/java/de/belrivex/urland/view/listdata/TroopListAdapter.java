/*
 * Lists troops in a ListView, reusing each row's child views through a ViewHolder kept in the
 * row's tag. The constructor used picks the mode: a plain list, a list with a caller-chosen
 * layout, or a selection list on the troopselect_row layout that keeps the caller's selected map
 * and onChange callback. In selection mode each row has an amount field and a seek bar. Both write
 * the chosen amount into the shared map, keyed by troop id, and then run onChange. The seek bar's
 * upper limit comes from the count in the current city, capped by maxTroops.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Troop;

import java.util.List;
import java.util.Map;

public class TroopListAdapter extends ArrayAdapter<Troop> {

	/**
	 * Upper cap for each seek bar, where 0 or less means no cap beyond the city's count. It is
	 * read at bind time, so a change only applies to rows bound after it.
	 */
	public int maxTroops = 0;

	protected Map<Integer, Integer> selectedTroops;
	private Runnable onChange;

	/**
	 * Returns the same list the adapter was built with, not a copy.
	 */
	public List<Troop> getData() {
		return data;
	}

	Context context;
	int layoutResourceId = R.layout.trooplist_row;
	List<Troop> data = null;

	public TroopListAdapter(Context context, List<Troop> data) {
		super(context, R.layout.trooplist_row, data);
		this.context = context;
		this.data = data;
	}

	public TroopListAdapter(Context context, List<Troop> data, int layoutId) {
		super(context, layoutId, data);
		layoutResourceId = layoutId;
		this.context = context;
		this.data = data;
	}

	/**
	 * A non-null selected map is what turns selection mode on in getView; entries are troop id to
	 * chosen amount.
	 */
	public TroopListAdapter(Context context, List<Troop> data, Map<Integer, Integer> selected, Runnable onChange) {
		super(context, R.layout.troopselect_row, data);
		layoutResourceId = R.layout.troopselect_row;
		this.context = context;
		this.data = data;
		selectedTroops = selected;
		this.onChange = onChange;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.text = (TextView) row.findViewById(R.id.br_txtHeader);
			holder.desc = (TextView) row.findViewById(R.id.br_description);
			holder.img = (ImageView) row.findViewById(R.id.br_img);
			holder.amount = (TextView) row.findViewById(R.id.br_amount);
			if (selectedTroops != null) {
				holder.seekbar = (SeekBar) row.findViewById(R.id.seekent);
				// Tagging the seek bar with its holder lets the shared listener find the row's
				// current troop id after the row is recycled.
				holder.seekbar.setTag(holder);
				holder.amountInput = (EditText) row.findViewById(R.id.amountInput);
			}
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		Troop troop = data.get(position);
		try {
			holder.id = troop.getId();
			holder.text.setText(troop.getName());
			// Report rows reuse the two text fields for speed and carry capacity instead of the
			// description and the city count.
			if (layoutResourceId == R.layout.report_troop) {
				holder.desc.setText(Integer.toString(troop.getSpeed()));
				holder.amount.setText(Integer.toString(troop.getCarry()));
			} else {
				holder.desc.setText(troop.getShortDesc());
				holder.amount.setText(Integer.toString(AndroidLauncher.getInstance().getCurrentCity().getTroopCount(troop.getId())));
			}
			if (troop.getImg() != null && !"".equals(troop.getImg())) {
				holder.img.setImageBitmap(AndroidLauncher.getInstance().getBitmap(troop.getImg()));
			}
			if (selectedTroops != null) {
				// Taking the old watcher off before setText stops the rebind from firing it, so
				// onChange does not run and watchers do not pile up on a recycled field.
				if (holder.watcher != null) {
					holder.amountInput.removeTextChangedListener(holder.watcher);
				}
				// Map keys are the troop id narrowed to int, so ids must fit in an int to match
				// the entries the listeners write.
				if (selectedTroops.containsKey(new Integer((int) troop.getId()))) {
					holder.amountInput.setText(Integer.toString(selectedTroops.get(new Integer((int) troop.getId()))));
				} else {
					holder.amountInput.setText("0");
				}

				final ViewHolder finalHolder = holder;
				// Each bind replaces the row's previous watcher; the watcher writes through the
				// holder's current id.
				holder.watcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						try {
							// Any text that fails to parse, such as an empty field, falls to the
							// catch, which stores 0 for this troop.
							selectedTroops.put(new Integer((int) finalHolder.id), Integer.parseInt(finalHolder.amountInput.getText().toString()));
							if (onChange != null) {
								onChange.run();
							}
						} catch (Exception e) {
							selectedTroops.put(new Integer((int) finalHolder.id), 0);
							if (onChange != null) {
								onChange.run();
							}
						}
					}
				};
				// The watcher is added only after the bound value is set, so binding itself never
				// writes to the map.
				holder.amountInput.addTextChangedListener(holder.watcher);
				// The limit is the smaller of maxTroops and the city count shown in amount. For
				// example, maxTroops 50 and 120 troops in the city give a maximum of 50.
				if (maxTroops > 0) {
					holder.seekbar.setMax(Math.min(maxTroops, Integer.parseInt(holder.amount.getText().toString())));
				} else {
					holder.seekbar.setMax(Integer.parseInt(holder.amount.getText().toString()));
				}
				// The starting position comes from the amount text that was just set, so it
				// matches the stored selection or 0.
				holder.seekbar.setProgress(Integer.parseInt(holder.amountInput.getText().toString()));

				holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser) {
							ViewHolder holder = (ViewHolder) seekBar.getTag();
							// This sets the input text, so the watcher above also stores the value
							// and runs onChange.
							holder.amountInput.setText(Integer.toString(progress));
							selectedTroops.put(new Integer((int) holder.id), progress);
							if (onChange != null) {
								onChange.run();
							}
						}
					}
				});

			}

		} catch (Exception e) {
			// Any failure while binding, such as a number that fails to parse, is logged and the
			// row is still returned, possibly half filled.
			Log.e("Urland", e.getMessage(), e);
		}

		return row;
	}

	/**
	 * The seek bar, amount field and watcher are only set in selection mode. The id is updated on
	 * every bind, and the listeners read it so they follow whichever troop the row shows.
	 */
	static class ViewHolder {
		TextView text;
		EditText amountInput;
		TextWatcher watcher;
		SeekBar seekbar;
		TextView desc;
		TextView amount;
		ImageView img;
		public long id;
	}
}
