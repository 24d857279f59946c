/*
 * Shows an optional item's name, description and image above a list of the player's heroes in the
 * current city, and reports the hero the user taps. Tapping a row stores that hero in the static
 * selectedHero, runs onSelect and closes the dialog. The OK button only closes the dialog, so
 * after OK or cancel selectedHero is still null, because the constructor clears it.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.view.listdata.HeroListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectHeroDialog extends CustomDialogClass {

    private final Runnable onSelect;
    private final Item item;
    public static Hero selectedHero = null;
    private HeroListAdapter adapter;

    public static void showDialog(Activity a,Item item, Runnable onSelect) {
        SelectHeroDialog msg = new SelectHeroDialog(a, item, R.layout.dialog_selecthero, onSelect);
        msg.setCancelable(true);
        msg.show();

    }

    public SelectHeroDialog(Activity a,Item item, int layout, Runnable onSelect) {
        super(a, layout);
        this.onSelect = onSelect;
        // Cleared for each new dialog so a hero chosen in an earlier dialog is not reported again.
        selectedHero = null;
        this.item = item;
        useBackground = false;
        fullScreen = true;

    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a null item the detail views keep whatever the layout puts in them.
        if(item != null) {
            TextView msgView = (TextView) findViewById(R.id.detailName);
            msgView.setText(item.getName());
            msgView = (TextView) findViewById(R.id.detailShort);
            msgView.setText(item.getDescription());
            ImageView imgView = (ImageView) findViewById(R.id.detailimg);
            // A null or empty image key skips decoding and leaves the ImageView as the layout set
            // it.
            if (item.getImg() != null && !"".equals(item.getImg())) {
                imgView.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(item.getImg())));
            }

        }

        final ListView lv = (ListView) findViewById(R.id.herolist);

        // The adapter starts with an empty list; loadHeroes at the end of onCreate fills it.
        adapter = new HeroListAdapter(getContext(), new ArrayList<Hero>());
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
          public void onItemClick(AdapterView<?> parent, final View view,
                                  int position, long id)
            {
                Hero item = adapter.getItem(position);

                // Stored before onSelect runs so the callback can read it.
                selectedHero = item;
                if(onSelect != null) {
                    onSelect.run();
                }
                dismiss();
            }
        });

        Button ok = (Button) findViewById(R.id.yes_button);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        loadHeroes();

    }

    /**
     * Replaces the adapter's contents with the heroes in the current city and refreshes the list.
     * It can only be called after onCreate, because that is where the adapter is created.
     */
    public void loadHeroes(){
        List<Hero> heroes = AndroidLauncher.getInstance().getPlayerData().getHeroesInCity(AndroidLauncher.getInstance().getCurrentCity().getId());


        adapter.getData().clear();
        adapter.getData().addAll(heroes);
        adapter.notifyDataSetChanged();
    }
}
