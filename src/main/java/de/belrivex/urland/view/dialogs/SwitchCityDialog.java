/*
 * Builds the city switch list: first every city of the player, then one entry for each "enforced"
 * troop action whose target city is 0, named after the map field at its destination. Tapping one
 * of the player's cities shows it in the city view and closes the dialog. Tapping a later entry
 * checks the player level and, after confirmation, opens city creation at that entry's
 * coordinates. The click handler tells the two kinds apart only by comparing the position with the
 * player's city count, so real cities must stay first.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Action;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.CreateCityActivity;
import de.belrivex.urland.view.listdata.CityAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Lets the user switch to a different city.
 */
public class SwitchCityDialog extends CustomDialogClass {
    private final Activity activity;

    /**
     * Shows the city switch dialog
     * @param activity       the hosting activity
     */
    public static void showDialog(Activity activity) {
        SwitchCityDialog result = new SwitchCityDialog(activity);
        result.setCancelable(true);
        result.show();
    }

    /**
     * @param activity       the hosting activity
     */
    public SwitchCityDialog(Activity activity) {
        super(activity, R.layout.dialog_switchcity);
        useBackground = false;
        fullScreen = false;
        this.activity = activity;
    }

    /**
     * @see Dialog#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ListView list = (ListView) findViewById(R.id.list);

        List<City> cities = new LinkedList<City>();
        List<ActionTroop> enforced = new LinkedList<ActionTroop>();
        // The player's cities are added first and in order, which lets a list position below the
        // city count map straight to a real city.
        for (City c : AndroidLauncher.getInstance().getPlayerData().getCities()) {
            cities.add(c);
            for (Action at : c.getTroopActions()) {
                if ("enforced".equals(at.getAction())) {
                    enforced.add((ActionTroop) at);
                }
            }
        }
        for (ActionTroop at : enforced) {
            if (at.getTargetCity() == 0) {
                // The placeholder city only carries the destination position and a name built from
                // its field.
                City city = new City(AndroidLauncher.getInstance().getWorld());
                city.setPositionY(at.getDy());
                city.setPositionX(at.getDx());
                int fieldType = AndroidLauncher.getInstance().getWorld().getMap().getField(at.getDx(), at.getDy());
                // A field value holds type and level together: the tens and above give the type
                // and the last digit the level, so 34 becomes the mountains text plus " Lv.4". A
                // type with no case leaves only the level suffix.
                int fieldLevel = fieldType % 10;
                fieldType /= 10;

                String type = "";
                switch (fieldType) {
                    case 0:
                        type = getContext().getString(R.string.desert);
                        break;
                    case 1:
                        type = getContext().getString(R.string.forest);
                        break;
                    case 2:
                        type = getContext().getString(R.string.pasturage);
                        break;
                    case 3:
                        type = getContext().getString(R.string.mountains);
                        break;
                    case 4:
                        type = getContext().getString(R.string.field);
                        break;
                    case 5:
                        type = getContext().getString(R.string.gravel);
                        break;
                    case 6:
                        type = getContext().getString(R.string.lake);
                        break;
                    case 7:
                        type = getContext().getString(R.string.goldmine);
                        break;
                    case 8:
                        type = getContext().getString(R.string.ruin);
                        break;
                }
                type += " Lv." + fieldLevel;
                city.setName(type);
                cities.add(city);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final City city = cities.get(position);
                if (position < AndroidLauncher.getInstance().getPlayerData().getCities().size())
                    selectCity(city);
                else {
                    // The required player level grows 100 per city: with 2 cities it is 150.
                    if (AndroidLauncher.getInstance().getPlayerData().getLevel() < AndroidLauncher.getInstance().getPlayerData().getCityCount() * 100 - 50) {
                        InfoDialog.show(getContext(), getContext().getString(R.string.requiredPlayerLevel, Integer.toString(AndroidLauncher.getInstance().getPlayerData().getCityCount() * 100 - 50)));
                    } else {
                        // Below 10 cities the confirmation asks about a new city; from 10 on it
                        // asks about an outpost.
                        ConfirmationDialog.confirm(getContext(), AndroidLauncher.getInstance().getPlayerData().getCityCount() < 10 ? R.string.reallyCreateCity : R.string.reallyCreateOutpost,  
                                new Runnable() {
                                    public void run() {
                                        // On confirmation the dialog is dismissed and
                                        // CreateCityActivity is started with the entry's x and y
                                        // as the "dx" and "dy" extras.
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                dismiss();    

                                        Intent intent = new Intent(activity, CreateCityActivity.class);
                                        intent.putExtra("dx", city.getPositionX());
                                        intent.putExtra("dy", city.getPositionY()); 
                                        activity.startActivity(intent);
                                            }
                                        });
                                    }
                                });
                    }
                }
            }
        });
        CityAdapter cityAdapter = new CityAdapter(getContext(), cities);
        list.setAdapter(cityAdapter);

        // Selects the row whose id equals the current city's; if several rows match, the last one
        // is selected.
        for (int i = 0; i < cities.size(); i++) {
            if (AndroidLauncher.getInstance().getCurrentCity().getId() == cities.get(i).getId())
                list.setSelection(i);
        }
    }

    /**
     * Selects a city.
     * @param city   the city to select
     */
    public void selectCity(City city) {
        // Only ids above 0 trigger a switch; for any other id the dialog stays open.
        if (city.getId() > 0) {
            CityViewActivity.getInstance().showCurrentCity(city);
            dismiss();
        }
    }
}
