/*
 * Donates resources to a city through donate.php, blocking the calling activity while the request
 * runs. createRequest sends only the positive amounts of a ResourceCost. A "success" status ends
 * quietly; any other reply, or a parse failure, shows an info dialog on the UI thread and sets
 * doFinish to false.
 */
package de.belrivex.urland.communication;

import android.app.Activity;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.ResourceCost;
import de.belrivex.urland.view.dialogs.InfoDialog;

import java.util.Map;

import org.json.JSONObject;

public class DonateRequest extends SecureBaseCommunication {

    public DonateRequest(Activity c, Map<String, String> params, Runnable runnable) {
        super("donate.php", params, runnable);
        setBlocking(c);
    }

    public static DonateRequest createRequest(Activity c, Long serverId, Integer cityid, ResourceCost what, final Runnable runnable) {
        final Map<String, String> params = SecureBaseCommunication.createParams("server",
                serverId.toString(), "city", cityid.toString());
        // Zero or negative amounts are left out. For example, a cost of flesh 10, wood 0 and gold
        // 5 sends just "flesh"=10 and "gold"=5 beside server and city. If every amount is zero,
        // only server and city are sent.
        if (what.getFlesh() > 0) {
            params.put("flesh", Integer.toString(what.getFlesh()));
        }
        if (what.getWater() > 0) {
            params.put("water", Integer.toString(what.getWater()));
        }
        if (what.getWood() > 0) {
            params.put("wood", Integer.toString(what.getWood()));
        }
        if (what.getOre() > 0) {
            params.put("ore", Integer.toString(what.getOre()));
        }
        if (what.getGold() > 0) {
            params.put("gold", Integer.toString(what.getGold()));
        }
        if (what.getStone() > 0) {
            params.put("stone", Integer.toString(what.getStone()));
        }
        if (what.getPlant() > 0) {
            params.put("plant", Integer.toString(what.getPlant()));
        }
        // The first and second rune counts go under the keys "basic" and "special".
        if (what.getRune1() > 0) {
            params.put("basic", Integer.toString(what.getRune1()));
        }
        if (what.getRune2() > 0) {
            params.put("special", Integer.toString(what.getRune2()));
        }
        final DonateRequest r = new DonateRequest(
                c,
                params, runnable);
        return r;
    }

    @Override
    protected void success() {
        try {
            JSONObject j = new JSONObject(result);
            if (j.optString("status", "").equals("success")) {

                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        buildError();
    }

    /**
     * The dialog is only posted to the UI thread, while doFinish is cleared at once on the calling
     * thread, before the dialog appears.
     */
    protected void buildError() {
        final Activity c = (Activity) getContext();
        c.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                InfoDialog.show((Activity) getContext(), R.string.donateFail);

            }
        });
        doFinish = false;
    }

}
