/*
 * Builds and sends a campaign.php request that starts a campaign with one hero and a set of
 * troops, blocking the calling activity while it runs. createRequest encodes the troop map as
 * numbered key pairs, and success() reads the campaign id back from those same params. On an "OK"
 * reply the player's progress in that campaign is reset. Any other reply, or a parse failure,
 * shows an error toast and clears doFinish.
 */
package de.belrivex.urland.communication;

import android.app.Activity;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Campaign;
import de.belrivex.urland.view.util.CustomToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Starts a campaign.
 *
 */
public class StartCampaign extends SecureBaseCommunication {

    /**
     * Creates a new request to start a campaign with a hero and troops.
     */
    public static StartCampaign createRequest(Activity activity, Long serverId, Integer city, Campaign campaign, Long hero, HashMap<Integer, Integer> troops, Runnable runnable) {
        // The plain "trcount" key carries the number of troop entries. The loop below adds the
        // suffixed "trcount0", "trcount1" and so on, which are different keys.
        final Map<String, String> params = createParams(
                "server", serverId.toString(),
                "city", city.toString(),
                "campaign", campaign.getId().toString(),
                "trcount", Integer.toString(troops.size()));

        params.put("hero", hero.toString());
        params.put("action", "start");
        int i = 0;
        // Each map entry becomes one numbered pair, in HashMap iteration order. For example,
        // {3→10, 5→2} yields trcount=2, trtype0=3, trcount0=10, trtype1=5 and trcount1=2.
        for(Map.Entry<Integer,Integer> e : troops.entrySet()){
            params.put("trtype"+i, Integer.toString(e.getKey()));
            params.put("trcount"+i, Integer.toString(e.getValue()));
            i++;
        }
        return new StartCampaign(activity, params, runnable);
    }


    @Override
    protected void success() {

        // This parse runs outside the try block, so the params must hold a numeric "campaign"
        // entry, as createRequest guarantees.
        final Long campaign = Long.parseLong(getParams().get("campaign"));
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            // This endpoint reports success with "OK", not "success".
            final boolean succeeded = json.optString("status", "").equals("OK");
            if(succeeded){
                // Resets the stored campaign progress to map 0 and quest 0. The return skips the
                // error toast below.
                AndroidLauncher.getInstance().getPlayerData().getPlayerCampaign(campaign).setLastMap(0);
                AndroidLauncher.getInstance().getPlayerData().getPlayerCampaign(campaign).setLastQuest(0L);
                return;
            }else{
                doFinish = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a non-OK status and after any exception, so both paths show the same toast.
        CustomToast.showToast((Activity) getContext(), ((Activity) getContext()).getString(R.string.errorStartCampaign));
        doFinish = false;
    }

    /**
     * Creates a new request to start a campaign.
     * @param params the params.
     * @param activity The calling activity
     * @param onFinish the callback to handle a successful operation.
     */
    public StartCampaign(Activity activity, final Map<String, String> params, Runnable onFinish) {
        super("campaign.php", params, onFinish);
        setBlocking(activity);
    }
}
