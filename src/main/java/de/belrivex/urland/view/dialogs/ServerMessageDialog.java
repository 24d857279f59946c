/*
 * Shows the server messages held by the launcher, one row per message with its body text. Tapping
 * a message whose action is "event" opens the events view, and one whose action is "traders" opens
 * the traders window. Both go through the CityViewActivity instance and then close the dialog. Any
 * other action, including null, does nothing and leaves the dialog open.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.ServerMsg;
import de.belrivex.urland.view.CityViewActivity;

import java.util.List;

public class ServerMessageDialog extends CustomDialogClass {
    public ServerMessageDialog(Activity activity) {
        super(activity, R.layout.dialog_servermsg);
    }


    public static ServerMessageDialog showDialog(Activity a) {
        ServerMessageDialog msg = new ServerMessageDialog(a);
        msg.setCancelable(true);
        msg.show();
        return msg;
    }

    ListView listView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is given the launcher's message list and reads from that list on every
        // getView call.
        final MsgAdapter adapter = new MsgAdapter(getContext(), R.layout.servermsg_row,
                AndroidLauncher.getInstance().getServerMessages());

        // The dialog_servermsg layout must provide a list with the id racelist.
        listView = (ListView) findViewById(R.id.racelist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id)
            {
                final ServerMsg item = adapter.getItem(position);

                // Calling equals on the literal keeps a null action from throwing.
                if("event".equals(item.getAction())) {
                    CityViewActivity.getInstance().openEvents();
                    dismiss();
                } else if("traders".equals(item.getAction())) {
                    CityViewActivity.getInstance().openTradersWindow();
                    dismiss();
                }

            }
        });

        listView.setAdapter(adapter);

    }


    /**
     * Renders each ServerMsg as a row that shows only its body text.
     */
    static class MsgAdapter extends ArrayAdapter<ServerMsg> {
        Context context;
        int layoutResourceId;
        List<ServerMsg> data = null;

        public MsgAdapter(Context context, int layoutResourceId, List<ServerMsg> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;

            // New rows are inflated and store a holder in their tag; recycled rows take the holder
            // back from the tag instead of looking up the view again.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new ViewHolder();

                holder.text = (TextView) row.findViewById(R.id.rl_txtHeader);

                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // Reads from the same list the base ArrayAdapter holds, so positions match getItem.
            final ServerMsg er = data.get(position);
            holder.text.setText(er.getBody());

            return row;
        }

    }


    static class ViewHolder {
        TextView text;
        int position;
    }

}
