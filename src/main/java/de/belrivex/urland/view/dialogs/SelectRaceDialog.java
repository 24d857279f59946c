/*
 * Makes the player choose a race. A non-cancelable dialog lists the world's races with the
 * resources each one consumes, and tapping a race starts a chain of server calls.
 * CommFactory.selectRace sends the race id for the current server. Its callback reports an event
 * and then calls CommFactory.loadPlayer, whose callback makes the dialog cancelable, closes it and
 * opens the player's first city. Back presses only show a toast, so the dialog itself offers no
 * other exit.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.PlayerData;
import de.belrivex.urland.pojo.Race;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.util.CustomToast;

public class SelectRaceDialog extends CustomDialogClass {
    public SelectRaceDialog(Activity activity) {
        super(activity, R.layout.raceselect);
        this.activity = activity;
    }

    /**
     * Passed to CommFactory and CustomToast, whose calls here take the Activity rather than the
     * dialog's Context.
     */
    private final Activity activity;


    public static SelectRaceDialog showDialog(Activity a) {
        SelectRaceDialog msg = new SelectRaceDialog(a);
        // Stays non-cancelable until the player data has been reloaded after a race is chosen.
        msg.setCancelable(false);
        msg.show();
        return msg;
    }

    ListView listView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The races are copied into an array once, when the dialog is created, so later changes to
        // the world's race list are not shown.
        final RaceAdapter adapter = new RaceAdapter(getContext(), R.layout.raceselect_row,
                AndroidLauncher.getInstance().getWorld().getRaces().toArray(new Race[0]));

        listView = (ListView) findViewById(R.id.racelist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id)
            {
                final Race item = adapter.getItem(position);
                final String name = item.getName();
                Log.i("Urland", "Selected Race " + name);

                // Nothing changes locally at this point. The dialog stays open until both server
                // callbacks have run, and each tap starts its own request.
                CommFactory.selectRace(activity, new Runnable() {
                    @Override
                    public void run() {
                        // Reporting the event is best effort: any exception is swallowed so that
                        // loading the player still goes ahead.
                        try {
                            AndroidLauncher.getInstance().event(getContext().getString(R.string.event_selected_race), 0);
                        } catch (Exception ex) { }

                        CommFactory.loadPlayer(activity, new Runnable() {
                            @Override
                            public void run() {
                                setCancelable(true);
                                dismiss();
                                PlayerData pd = AndroidLauncher.getInstance().getPlayerData();
                                // Needs the reloaded player to own at least one city, because
                                // get(0) throws on an empty list.
                                City c = pd.getCities().get(0);
                                CityViewActivity.getInstance().showCurrentCity(c);
                            }
                        }, AndroidLauncher.getInstance().getServerId());




                    }
                }, AndroidLauncher.getInstance().getServerId(), item.getId());
            }
        });

        listView.setAdapter(adapter);

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so back shows the switchLater message instead of
        // closing the dialog.
        CustomToast.showToast(activity, activity.getString(R.string.switchLater));
    }


    /**
     * Binds each Race to a row showing its name, its description and one icon for each resource it
     * consumes.
     */
    static class RaceAdapter extends ArrayAdapter<Race> {
        Context context;
        int layoutResourceId;
        Race data[] = null;

        public RaceAdapter(Context context, int layoutResourceId, Race[] data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;

            // Only new rows are inflated and have their child views looked up; recycled rows reuse
            // the holder stored in their tag.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new ViewHolder();
                holder.res_flesh = (ImageView) row.findViewById(R.id.res_flesh);
                holder.res_water = (ImageView) row.findViewById(R.id.res_water);
                holder.res_plant = (ImageView) row.findViewById(R.id.res_plant);
                holder.res_wood = (ImageView) row.findViewById(R.id.res_wood);
                holder.res_stone = (ImageView) row.findViewById(R.id.res_stone);
                holder.res_ore = (ImageView) row.findViewById(R.id.res_ore);
                holder.text = (TextView) row.findViewById(R.id.rl_txtHeader);
                holder.langView = (TextView) row.findViewById(R.id.rl_description);

                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            final Race er = data[position];
            holder.text.setText(er.getName());
            holder.langView.setText(er.getDescription());
            // Each icon is visible only when indexOf finds its key in getConsumes(). For example,
            // a race whose consumes contain "water" and "wood" shows those two icons and hides the
            // other four. The plant icon is keyed on "plants".
            holder.res_flesh.setVisibility(er.getConsumes().indexOf("flesh") < 0 ? View.GONE : View.VISIBLE);
            holder.res_water.setVisibility(er.getConsumes().indexOf("water") < 0 ? View.GONE : View.VISIBLE);
            holder.res_plant.setVisibility(er.getConsumes().indexOf("plants") < 0 ? View.GONE : View.VISIBLE);
            holder.res_wood.setVisibility(er.getConsumes().indexOf("wood") < 0 ? View.GONE : View.VISIBLE);
            holder.res_stone.setVisibility(er.getConsumes().indexOf("stone") < 0 ? View.GONE : View.VISIBLE);
            holder.res_ore.setVisibility(er.getConsumes().indexOf("ore") < 0 ? View.GONE : View.VISIBLE);

            return row;
        }

    }


    /**
     * Caches a row's child views so that scrolling does not repeat findViewById.
     */
    static class ViewHolder {
        ImageView res_flesh;
        ImageView res_water;
        ImageView res_plant;
        ImageView res_wood;
        ImageView res_stone;
        ImageView res_ore;
        TextView text;
        TextView langView;
        TextView timestamp;
        int position;
    }

}
