/*
 * Registers a hero with a chosen weapon for a tournament event. createRequest sends action "reg"
 * together with the server, event id, hero id and weapon. The constructor hands the calling
 * activity to setBlocking. success() shows one of two toasts depending on whether the status reads
 * "success"; an unreadable answer is only logged.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class JoinTournament extends SecureBaseCommunication {

    public static JoinTournament createRequest(Activity activity, Event event,
            Long heroId, Integer weapon, Long serverId, Runnable onFinish) {
        return new JoinTournament(activity, createParams("server",
                serverId.toString(), "action", "reg", "event", event.getId()
                        .toString(), "heroid", heroId.toString(), "weapon",
                weapon.toString()), onFinish);
    }

    public JoinTournament(Activity activity, Map<String, String> params,
            Runnable onFinish) {
        super("tournamentRank.php", params, onFinish);
        setBlocking(activity);
    }

    @Override
    protected void success() {
        try {
            JSONObject o = new JSONObject(result);
            // Any status other than success, including a missing one, gets the
            // invalid-registration toast; error() is not called in either case.
            if (o.has("status") && o.optString("status").equals("success")) {
                CustomToast.showToast((Activity) getContext(), getContext()
                        .getString(R.string.tregSuccess));
            } else {
                CustomToast.showToast((Activity) getContext(), getContext()
                        .getString(R.string.tregInvalid));
            }
        } catch (Exception e) {
            // The raw answer is logged as a warning, and the player sees no toast.
            Log.w("Urland", result, e);
        }
    }

}
