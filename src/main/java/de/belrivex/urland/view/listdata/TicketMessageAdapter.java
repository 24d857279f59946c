package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.TicketMessage;
import de.belrivex.urland.view.util.Converter;

import java.util.List;

/**
 * List adapter for the messages of a support ticket: sender, text and date.
 */
public class TicketMessageAdapter extends ArrayAdapter<TicketMessage> {

	Context context;
	int layoutResourceId;
	List<TicketMessage> data = null;

	/**
	 * Replaces contents in place; this list is the one passed to super, so the ArrayAdapter sees
	 * the same data. A new ticket may have no message list yet, which shows as empty.
	 */
	public void setData(List<TicketMessage> list) {
		// The list given to the constructor must be non-null and mutable, because it is cleared
		// and refilled here.
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * The caller's list is used as is: it is the list the ArrayAdapter holds, the list setData
	 * edits, and the list getView reads.
	 */
	public TicketMessageAdapter(Context context, int layoutResourceId, List<TicketMessage> data) {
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
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.sender = (TextView) row.findViewById(R.id.sendertext);
			holder.content = (TextView) row.findViewById(R.id.subjecttext);
			holder.date = (TextView) row.findViewById(R.id.datetext);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Reads the shared list directly, so this is the same element getItem(position) returns.
		TicketMessage message = data.get(position);
		holder.sender.setText(message.getSender());
		holder.content.setText(message.getContent());
		// A message without a send date shows an empty date, so null is never passed to Converter.
		holder.date.setText(message.getSendDate() == null ? "" : Converter.dateToString(message.getSendDate()));

		return row;
	}

	static class ViewHolder {
		TextView sender;
		TextView content;
		TextView date;
	}
}
