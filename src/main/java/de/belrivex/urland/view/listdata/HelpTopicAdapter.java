/*
 * Shows each help topic's name in a row_help row, reusing recycled rows through a ViewHolder kept
 * as the row's tag. The data field refers to the same list given to the superclass, so setData
 * edits that list in place and the inherited count and getView work on one list.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.HelpTopic;

import java.util.List;

/**
 * Konkreter DataAdapter fuer Hilfethemen.
 *
 */
public class HelpTopicAdapter extends ArrayAdapter<HelpTopic>{
    /**
     * Same list object the superclass holds; getView indexes it by position.
     */
    public List<HelpTopic> data = null;
    Context context;
    
    /**
     * Liefert einen gehaltenen Datensatz.
     * @return Der aktuelle Datensatz
     */
    public List<HelpTopic> getData() {
        return data;
    }

    /**
     * Aktualisiert den gehaltenen Datensatz.
     * 
     * @param items
     *              Der neue Datensatz
     */
    public void setData(List<HelpTopic> items) {
        // Edits the list in place instead of reassigning data, so the superclass's backing list
        // sees the new topics too.
        data.clear();
        data.addAll(items);
        // Triggers a redraw of the visible rows with the new contents.
        this.notifyDataSetChanged();
    }
    
    /**
     * Erzeugt einen neuen Adapter.
     * 
     * @param context
     *              Abhaengiger Interface-Kontext
     * @param items
     *              Datensatz mit allen Hilfethemen
     */
    public HelpTopicAdapter(Context context, List<HelpTopic> items) {
        super(context, R.layout.row_help, items);
        this.context = context;
        this.data = items;
    }

    /**
     * Erzeugt die Ansicht einer Listenzeile.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
         
        // Inflation and view lookup happen only when no recycled row is offered.
        if(row == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            row = inflater.inflate(R.layout.row_help, parent, false);
             
            holder = new ViewHolder();
            holder.text = (TextView) row.findViewById(R.id.detailName);

            row.setTag(holder); 
             
        }
        else {
            holder = (ViewHolder) row.getTag();
        }
         
        // Only the topic name is bound to the row.
        HelpTopic item = data.get(position);
        holder.text.setText(item.getName());

        return row; 
    } 
     
    static class ViewHolder {
        int position;
        TextView text;
    }
}
