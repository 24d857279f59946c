/*
 * Shows tickets as list rows with "#" and the ticket id, the title, the formatted issue date and
 * an icon chosen by the ticket state. setData swaps the list contents and tells the list view to
 * redraw. getView reuses rows through a ViewHolder kept in the row tag.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Ticket;
import de.belrivex.urland.view.util.Converter;

import java.util.List;

public class TicketAdapter extends ArrayAdapter<Ticket> {

    Context context;
    int layoutResourceId;
    List<Ticket> data = null;

    /**
     * Clears and refills the same list the ArrayAdapter superclass holds, so its count follows.
     * The list passed to the constructor is changed in place.
     */
    public void setData(List<Ticket> list){
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }
    public TicketAdapter(Context context, int layoutResourceId, List<Ticket> data) {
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
            holder.subject = (TextView) row.findViewById(R.id.subjecttext);
            holder.img = (ImageView) row.findViewById(R.id.msgicon);
            holder.date = (TextView) row.findViewById(R.id.datetext);
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        Ticket ticket = data.get(position);
        holder.id = ticket.getId();
        // The id goes in the sender field, e.g. id 42 shows "#42".
        holder.sender.setText("#"+ticket.getId().toString());
        holder.subject.setText(ticket.getTitle());
        holder.date.setText(Converter.dateToString(ticket.getIssueDate()));


        // Any state above 0 uses the scroll01 icon. Zero or below uses scroll.
        if (ticket.getTicketState()>0) {
            holder.img.setImageResource(R.drawable.scroll01);
        } else {
            holder.img.setImageResource(R.drawable.scroll);
        }
        return row;
    }

    static class ViewHolder {
        TextView sender;
        TextView subject;
        /**
         * The id of the ticket this row was last bound to.
         */
        long id;

        TextView date;
        ImageView img;

    }
}
