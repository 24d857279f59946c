package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.UrlandServer;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the game worlds: name and language, the world in use in bold. It keeps its own
 * copy of the servers, so the list handed in (which may be null while none are loaded) can be
 * handed in again to updateItems.
 */
public class ServerAdapter extends ArrayAdapter<UrlandServer> {

	private final Context context;
	private final int layoutResourceId;

	public ServerAdapter(Context context, int layoutResourceId, List<UrlandServer> servers) {
		// The list given to super is a fresh one, so clear and addAll below change only this
		// adapter's copy and never the caller's list.
		super(context, layoutResourceId, new ArrayList<UrlandServer>());
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		if (servers != null) {
			addAll(servers);
		}
	}

	/**
	 * Replaces the shown servers; null shows none.
	 */
	public void updateItems(List<UrlandServer> servers) {
		// The copy is made first so that passing in the adapter's own item list, which clear()
		// would empty, still leaves the servers to add back.
		List<UrlandServer> copy = servers == null ? new ArrayList<UrlandServer>() : new ArrayList<UrlandServer>(servers);
		// With notifying off, clear and addAll cause no redraw in between; notifyDataSetChanged
		// turns it back on and redraws once.
		setNotifyOnChange(false);
		clear();
		addAll(copy);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		// A row is inflated only when no recycled one is given; a recycled row carries its
		// ViewHolder as its tag.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) row.findViewById(R.id.servername);
			holder.lang = (TextView) row.findViewById(R.id.serverlang);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		UrlandServer server = getItem(position);
		holder.name.setText(server.name);
		holder.lang.setText(server.lang);
		// The typeface is set both ways because rows are reused, and a row last drawn bold would
		// otherwise stay bold.
		boolean current = AndroidLauncher.getInstance().getServerId() == server.id;
		holder.name.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);

		return row;
	}

	static class ViewHolder {
		TextView name;
		TextView lang;
	}
}
