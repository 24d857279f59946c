/*
 * Requests the ranking of one tournament event on one server, turns each returned entry into a
 * RankHero and passes the finished list to the tournament screen. createQuest builds the
 * parameters, and the constructor registers the activity as a blocking caller. success parses the
 * response text held in result.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.RankHero;
import de.belrivex.urland.view.HeroTournamentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadTournamentRank extends SecureBaseCommunication {

	/**
	 * Sends the server id and the event's id as strings, with no finish callback.
	 */
	public static LoadTournamentRank createQuest(HeroTournamentActivity activity,
			Event event, Long serverId) {
		return new LoadTournamentRank(activity, createParams("server",
				serverId.toString(), "event", event.getId().toString()), null);
	}

	public LoadTournamentRank(HeroTournamentActivity activity,
			Map<String, String> params, Runnable runnable) {
		super("tournamentRank.php", params, runnable);
		setBlocking(activity);
	}

	@Override
	protected void success() {
		try {
			JSONObject root = new JSONObject(result);
			// Without a "data" key the ranking view is not updated.
			if (root.has("data")) {
				JSONArray data = root.getJSONArray("data");
				List<RankHero> list = new ArrayList<RankHero>();
				for (int i = 0; i < data.length(); i++) {
					JSONObject item = data.getJSONObject(i);
					RankHero hero = new RankHero();
					// Weapon and rank default to 1 and both kill counts to 0 when absent. Every
					// other key is read with a throwing getter, so one missing key jumps to the
					// catch, and the screen gets no list at all.
					hero.setWeapon(item.optInt("w", 1));
					hero.setName(item.getString("n"));
					hero.setCity(item.getLong("c"));
					hero.setPortrait(item.getInt("p"));
					hero.setLevel(item.getInt("lvl"));
					hero.setXp(item.getInt("xp"));
					hero.setPlayer(item.getString("player"));
					hero.setPlayerId(item.getLong("pid"));
					hero.setRace(item.getInt("race"));
					hero.setId(item.getLong("id"));
					hero.setPveKills(item.optLong("ck", 0));
					hero.setPvpKills(item.optLong("tk", 0));
					hero.setValue(item.optLong("rank", 1));

					list.add(hero);
				}
				((HeroTournamentActivity) getContext()).updateRanking(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
