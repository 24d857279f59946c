package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.ChatMessage;
import de.belrivex.urland.view.util.Converter;

import java.util.List;

/**
 * List adapter for chat lines: speaker, message and time. Lines without a speaker (notices) are
 * shown in red, as in the city view's chat ticker.
 */
public class ChatAdapter extends ArrayAdapter<ChatMessage> {

	Context context;
	int layoutResourceId;
	/**
	 * The list given to the constructor, shared with ArrayAdapter; callers change it in place and
	 * then call notifyDataSetChanged.
	 */
	public List<ChatMessage> data = null;

	public ChatAdapter(Context context, int layoutResourceId, List<ChatMessage> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// The row takes its layout params from the parent but is not attached; the list
			// attaches it.
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.speaker = (TextView) row.findViewById(R.id.chatspeaker);
			holder.msg = (TextView) row.findViewById(R.id.chatmsg);
			holder.time = (TextView) row.findViewById(R.id.chattime);
			row.setTag(holder);
		} else {
			// Recycled rows reuse the holder stored in their tag, so the id lookups happen once
			// per row.
			holder = (ViewHolder) row.getTag();
		}

		ChatMessage cm = data.get(position);
		holder.speaker.setText(cm.getSpeaker());
		holder.msg.setText(cm.getMsg());
		// Whitespace-only speakers also count as notices. Both branches set a color because a
		// recycled row keeps the color it had before.
		if (cm.getSpeaker() == null || "".equals(cm.getSpeaker().trim())) {
			holder.msg.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.msg.setTextColor(context.getResources().getColor(R.color.black));
		}
		// Local notices carry no time.
		holder.time.setText(cm.getTimestamp() > 0 ? Converter.stampToString(cm.getTimestamp()) : "");

		return row;
	}

	static class ViewHolder {
		TextView speaker;
		TextView msg;
		TextView time;
	}
}
