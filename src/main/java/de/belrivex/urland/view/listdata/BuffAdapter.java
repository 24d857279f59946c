/*
 * Renders buffs as buff_row rows, turning each buff's key string into a title, a description and a
 * drawable. The key from getBuff() is matched by a chain of equals checks. Most branches fill
 * their description format with the buff's percent. The "protect" branch uses a description
 * without a percent, and any unmatched key, null included, gets the same texts and icon as "str".
 * The time column shows the permanent text when there is no expiry. Otherwise it shows the
 * formatted difference between the expiry and the server time from AndroidLauncher. Recycled rows
 * reuse the ViewHolder kept in their tag.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Buff;
import de.belrivex.urland.util.ValueFormatter;

import java.util.List;

public class BuffAdapter extends ArrayAdapter<Buff> {
	private final Context context;
	private List<Buff> data;

	/**
	 * Returns the list field itself, not a copy.
	 */
	public List<Buff> getData() {
		return data;
	}

	public BuffAdapter(Context context, List<Buff> data) {
		super(context, R.layout.buff_row, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.buff_row, parent, false);

			holder = new ViewHolder();
			holder.text = (TextView) row.findViewById(R.id.required);
			holder.desc = (TextView) row.findViewById(R.id.detailName);
			holder.img = (ImageView) row.findViewById(R.id.detailimg);
			holder.time = (TextView) row.findViewById(R.id.remainingTime);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		Buff item = data.get(position);

		// The literal comes first in each equals call, so a null key matches nothing and reaches
		// the final else instead of throwing. The chain stops at the first match, so its order
		// does not matter as long as the keys stay distinct.
		if ("str".equals(item.getBuff())) {
			holder.text.setText(R.string.buffStr);
			// The int percent becomes a string argument of the format resource, so a percent of 15
			// inserts "15" wherever buffStrInfo places its argument.
			holder.desc.setText(context.getString(R.string.buffStrInfo,
					Integer.toString(item.getPercent())));
			// Each branch sets all three views, title, description and icon, so a recycled row
			// keeps nothing from the buff it showed before.
			holder.img.setImageResource(R.drawable.buffstr);
		} else if ("dex".equals(item.getBuff())) {
			holder.text.setText(R.string.buffDex);
			holder.desc.setText(context.getString(R.string.buffDexInfo,
					Integer.toString(item.getPercent())));
			holder.img.setImageResource(R.drawable.buffdex);
		} else if ("rec".equals(item.getBuff())) {
			holder.text.setText(R.string.buffRec);
			holder.desc.setText(context.getString(R.string.buffRecInfo,
					Integer.toString(item.getPercent())));
			holder.img.setImageResource(R.drawable.buffrec);
		} else if ("life".equals(item.getBuff())) {
			holder.text.setText(R.string.buffLife);
			holder.desc.setText(context.getString(R.string.buffLifeInfo,
					Integer.toString(item.getPercent())));
			holder.img.setImageResource(R.drawable.bufflife);
		} else if ("stone".equals(item.getBuff())) {
			holder.text.setText(R.string.buffStone);
			holder.desc.setText(context.getString(R.string.buffSoneInfo,
					Integer.toString(item.getPercent())));
			holder.img.setImageResource(R.drawable.buffstone);
		} else if ("wood".equals(item.getBuff())) {
			holder.text.setText(R.string.buffWood);
			holder.desc.setText(context.getString(R.string.buffWoodInfo,
					Integer.toString(item.getPercent())));
			holder.img.setImageResource(R.drawable.buffwood);
		} else if ("ore".equals(item.getBuff())) {
			holder.text.setText(R.string.buffOre);
			holder.desc.setText(context.getString(R.string.buffOreInfo,
					Integer.toString(item.getPercent())));
			holder.img.setImageResource(R.drawable.buffore);
		} else if ("water".equals(item.getBuff())) {
			holder.text.setText(R.string.buffWater);
			holder.desc.setText(context.getString(R.string.buffWaterInfo,
					Integer.toString(item.getPercent())));
			holder.img.setImageResource(R.drawable.buffwater);
		} else if ("plant".equals(item.getBuff())) {
			holder.text.setText(R.string.buffPlant);
			holder.desc.setText(context.getString(R.string.buffPlantInfo,
					Integer.toString(item.getPercent())));
			// The "plant" key uses the buffplants drawable.
			holder.img.setImageResource(R.drawable.buffplants);
		} else if ("flesh".equals(item.getBuff())) {
			holder.text.setText(R.string.buffFlesh);
			holder.desc.setText(context.getString(R.string.buffFleshInfo,
					Integer.toString(item.getPercent())));
			holder.img.setImageResource(R.drawable.buffflesh);
		} else if ("gold".equals(item.getBuff())) {
			holder.text.setText(R.string.buffGold);
			holder.desc.setText(context.getString(R.string.buffGoldInfo,
					Integer.toString(item.getPercent())));
			holder.img.setImageResource(R.drawable.buffgold);
		} else if ("xp".equals(item.getBuff())) {
			holder.text.setText(R.string.buffXp);
			holder.desc.setText(context.getString(R.string.buffXpInfo,
					Integer.toString(item.getPercent())));
			holder.img.setImageResource(R.drawable.buffxp);
		} else if ("protect".equals(item.getBuff())) {
			holder.text.setText(R.string.buffProtect);
			// This description takes no format argument, so getPercent is not read for "protect"
			// buffs.
			holder.desc.setText(context.getString(R.string.buffProtectInfo));
			holder.img.setImageResource(R.drawable.buffprotect);
		} else {
			holder.text.setText(R.string.buffStr);
			holder.desc.setText(context.getString(R.string.buffStrInfo,
					Integer.toString(item.getPercent())));
			holder.img.setImageResource(R.drawable.buffstr);
		}

		// A null expiry marks a permanent buff. Unlike the other branch, no remaining-time
		// arithmetic is done.
		if (item.getExpiry() == null) {
			holder.time.setText(R.string.permanent);
		} else {
			// The server time is subtracted from the expiry in milliseconds. For example, an
			// expiry of 5,000,000 and a server time of 4,400,000 give 600,000, which is passed to
			// formatTimestamp.
			holder.time.setText(ValueFormatter.formatTimestamp(item.getExpiry()
					.getTime()
					- AndroidLauncher.getInstance().getServerTime()));
		}

		return row;
	}

	static class ViewHolder {
		ImageView img;
		TextView text;
		TextView desc;
		TextView time;
		int position;
	}
}
