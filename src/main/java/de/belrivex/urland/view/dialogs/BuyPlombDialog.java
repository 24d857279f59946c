/*
 * Lists offers fetched through AndroidLauncher and starts a purchase for the tapped one. Offers
 * are fetched only for a signed-in player, with updateItems as the fetch callback. Otherwise the
 * list stays empty and the sign-in view set as its empty view is shown. Buying, signing in and
 * opening the free offers each close the dialog right away.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Offer;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.listdata.PlombOfferAdapter;

import java.util.LinkedList;

public class BuyPlombDialog extends CustomDialogClass {

    private final Activity topAct;
    PlombOfferAdapter adapter;

    public static void showDialog(Activity activity) {
        BuyPlombDialog result = new BuyPlombDialog(activity);
        result.setCancelable(true);
        result.show();
    }

    public BuyPlombDialog(Activity activity) {
        super(activity, R.layout.dialog_buyplomb);
        topAct = activity;
        useBackground = false;
        fullScreen = false;
        setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView lv = findViewById(R.id.trooplist);
        adapter = new PlombOfferAdapter(getContext(), R.layout.plomboffer_row, new LinkedList<>());

        if (AndroidLauncher.getInstance().isSignedIn()) {
            AndroidLauncher.getInstance().fetchSkus(() -> updateItems());
        }

        lv.setOnItemClickListener((parent, view, position, id) -> {
            final Offer offer = adapter.getItem(position);
            Log.i("Urland", "Selected Offer " + offer.getName());
            // The purchase is started with an empty callback, and the dialog closes without
            // waiting for its result.
            AndroidLauncher.getInstance().buyProduct(offer.getId(), () -> {
                // Nothing
            });
            dismiss();
        });
        lv.setEmptyView(findViewById(R.id.signIn));
        lv.setAdapter(adapter);

        final View signIn = findViewById(R.id.sign_in_button);
        signIn.setOnClickListener((view) -> {
            AndroidLauncher.getInstance().signIn();
            dismiss();
        });

        final Button freePlomb = findViewById(R.id.freeplomb);
        freePlomb.setOnClickListener((view) -> {
            // The free offers are opened on topAct, the activity this dialog was created with.
            CityViewActivity.getInstance().showOffers(topAct);
            dismiss();
        });

    }

    public void updateItems() {
        // Replaces the list with the launcher's current offers; this is the fetchSkus callback set
        // in onCreate.
        adapter.changeItems(AndroidLauncher.getInstance().getOffers());
    }

}
