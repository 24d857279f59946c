/*
 * Attacks a ranked hero's player in a tournament event through tournamentRank.php with action
 * "att", blocking the activity. The fight result is reported only as a toast.
 */
package de.belrivex.urland.communication;

import android.app.Activity;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.RankHero;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class AttackTournament extends SecureBaseCommunication {

	public AttackTournament(Activity a, Map<String, String> params, Runnable r) {
		super("tournamentRank.php", params, r);
		setBlocking(a);
	}

	public static AttackTournament createRequest(Activity a, Event event, RankHero rankHero, Long serverId, Runnable runnable) {
		AttackTournament r = new AttackTournament(a, createParams("server", serverId.toString(), "action", "att", "def", Long.toString(rankHero
				.getPlayerId()), "event", event.getId().toString()), runnable);
		return r;
	}

	@Override
	protected void success() {

		try {
			JSONObject o = new JSONObject(result);
			// A reply without "outcome" counts as a failed attack. Any outcome other than "win",
			// including an empty string, shows the loss toast.
			if (!o.has("outcome")) {
				CustomToast.showToast((Activity) getContext(), getContext().getString(R.string.tournatterror));
			} else {
				if (o.optString("outcome").equals("win")) {
					CustomToast.showToast((Activity) getContext(), getContext().getString(R.string.tournwin));
				} else {
					CustomToast.showToast((Activity) getContext(), getContext().getString(R.string.tournloose));
				}
			}
		} catch (Exception e) {
			// Invalid JSON only prints a stack trace and shows nothing to the user.
			e.printStackTrace();
		}
	}

}
