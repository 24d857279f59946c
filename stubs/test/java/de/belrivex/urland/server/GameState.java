/*
 * Holds the game world as mutable JSON read from a seed stream, turning small non-zero numbers
 * under the time keys of REL_TIMES from minutes into epoch milliseconds counted from load time.
 * Rows are found by linear scans over JSON arrays, and missing arrays are created on first access,
 * so lookups can add empty lists to the seed. Costs, balances and build, research and training
 * times are computed from the "content" tables, the player's race and research levels, and the
 * city's houses. Reading a city through update or cityView first adds production since its "stamp"
 * up to the storage cap, then completes due actions earliest-end first; enforced, campaign and pvp
 * actions are skipped, and kinds other than build, research, train, return and work go to
 * Battles.arrive.
 */
package de.belrivex.urland.server;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game server's data and rules (host side, not part of the client): the world
 * loaded from server/seed.json, kept in memory as JSON and changed by the requests. Cities produce,
 * actions finish and troops fight here whenever a city is read.
 */
public class GameState {

	static final String[] RES = { "flesh", "gold", "ore", "rune1", "rune2", "stone", "water", "wood", "plant" };
	static final String[] PRODUCED = { "flesh", "gold", "ore", "stone", "water", "wood", "plant" };
	/** Seed keys holding times; a non-zero seed value there is minutes from the server's start. */
	static final String REL_TIMES = ",sentStamp,started,end,expiry,endDate,date,date1,date2,date3,timestamp,taken,giftTime,d,";

	final JSONObject seed;
	final JSONObject content;
	final Random random = new Random();
	private long lastId = 1000;

	public GameState(InputStream in) throws Exception {
		seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		relativeTimes(seed, System.currentTimeMillis());
		content = seed.getJSONObject("content");
	}

	private static void relativeTimes(Object o, long now) throws Exception {
		if (o instanceof JSONArray) {
			JSONArray a = (JSONArray) o;
			for (int i = 0; i < a.length(); i++)
				relativeTimes(a.get(i), now);
		} else if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			for (Iterator<String> it = j.keys(); it.hasNext();) {
				String k = it.next();
				Object v = j.get(k);
				if (v instanceof Number && REL_TIMES.contains("," + k + ",") && ((Number) v).longValue() != 0
						&& Math.abs(((Number) v).longValue()) < 100000000L)
					j.put(k, now + ((Number) v).longValue() * 60000L);
				else
					relativeTimes(v, now);
			}
		}
	}

	long now() throws Exception {
		return System.currentTimeMillis();
	}

	synchronized long nextId() {
		return ++lastId;
	}

	// ---------------------------------------------------------------- lookups

	JSONArray list(String key) throws Exception {
		JSONArray a = seed.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			seed.put(key, a);
		}
		return a;
	}

	static JSONArray arr(JSONObject o, String key) throws Exception {
		JSONArray a = o.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			o.put(key, a);
		}
		return a;
	}

	static JSONObject find(JSONArray a, String key, long value) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.optLong(key, Long.MIN_VALUE) == value)
				return o;
		}
		return null;
	}

	static JSONObject findStr(JSONArray a, String key, String value) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && value != null && value.equalsIgnoreCase(o.optString(key, null)))
				return o;
		}
		return null;
	}

	static void remove(JSONArray a, JSONObject o) throws Exception {
		for (int i = 0; i < a.length(); i++)
			if (a.opt(i) == o) {
				a.remove(i);
				return;
			}
	}

	JSONObject housing(long id) throws Exception {
		return find(content.getJSONArray("housing"), "id", id);
	}

	JSONObject troop(long id) throws Exception {
		return find(content.getJSONArray("troops"), "id", id);
	}

	JSONObject research(long id) throws Exception {
		return find(content.getJSONArray("research"), "id", id);
	}

	JSONObject item(long id) throws Exception {
		return find(content.getJSONArray("items"), "id", id);
	}

	JSONObject race(long id) throws Exception {
		JSONObject r = find(content.getJSONArray("races"), "id", id);
		return r != null ? r : content.getJSONArray("races").getJSONObject(0);
	}

	JSONObject account(long id) throws Exception {
		return find(list("accounts"), "id", id);
	}

	JSONObject profile(long player, long server) throws Exception {
		JSONArray a = list("profiles");
		for (int i = 0; i < a.length(); i++) {
			JSONObject p = a.getJSONObject(i);
			if (p.getLong("player") == player && p.getLong("server") == server)
				return p;
		}
		return null;
	}

	String name(long player) throws Exception {
		JSONObject a = account(player);
		return a == null ? "" : a.getString("username");
	}

	JSONArray citiesOf(long player, long server) throws Exception {
		JSONArray r = new JSONArray();
		JSONArray a = list("cities");
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.getJSONObject(i);
			if (c.getLong("ownerId") == player && c.getLong("server") == server)
				r.put(c);
		}
		return r;
	}

	JSONObject cityAt(long server, int x, int y) throws Exception {
		JSONArray a = list("cities");
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.getJSONObject(i);
			if (c.getLong("server") == server && c.getInt("positionX") == x && c.getInt("positionY") == y)
				return c;
		}
		return null;
	}

	JSONObject hero(JSONObject profile, long id) throws Exception {
		return find(arr(profile, "heroes"), "id", id);
	}

	/** An action of one of the player's cities, with its city in "_city" while found. */
	JSONObject[] findAction(long player, long server, long actionId) throws Exception {
		JSONArray cs = citiesOf(player, server);
		for (int i = 0; i < cs.length(); i++) {
			JSONObject a = find(arr(cs.getJSONObject(i), "actions"), "id", actionId);
			if (a != null)
				return new JSONObject[] { cs.getJSONObject(i), a };
		}
		return null;
	}

	boolean heroBusy(long player, long server, long heroId) throws Exception {
		JSONArray cs = citiesOf(player, server);
		for (int i = 0; i < cs.length(); i++) {
			JSONArray as = arr(cs.getJSONObject(i), "actions");
			for (int k = 0; k < as.length(); k++)
				if (as.getJSONObject(k).optLong("hero", 0) == heroId)
					return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- resources and inventory

	static JSONObject res() throws Exception {
		JSONObject r = new JSONObject();
		for (String k : RES)
			r.put(k, 0);
		return r;
	}

	/** The cost record of a content row: its flat resource columns (or its "resources" object). */
	static JSONObject cost(JSONObject row, double mult) throws Exception {
		JSONObject src = row.optJSONObject("resources") != null ? row.getJSONObject("resources") : row;
		JSONObject r = res();
		for (String k : RES)
			r.put(k, (long) Math.ceil(src.optDouble(k, 0) * mult));
		return r;
	}

	static boolean canPay(JSONObject have, JSONObject cost) throws Exception {
		for (String k : RES)
			if (have.optDouble(k, 0) + 1e-9 < cost.optDouble(k, 0))
				return false;
		return true;
	}

	static boolean pay(JSONObject have, JSONObject cost) throws Exception {
		if (!canPay(have, cost))
			return false;
		add(have, cost, -1);
		return true;
	}

	static void add(JSONObject have, JSONObject r, double sign) throws Exception {
		for (String k : RES)
			if (r.has(k))
				have.put(k, have.optDouble(k, 0) + sign * r.optDouble(k, 0));
	}

	/** Resources rounded down, as the client reads them. */
	static JSONObject ints(JSONObject r) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : RES)
			o.put(k, (long) Math.floor(r.optDouble(k, 0)));
		return o;
	}

	long owns(JSONObject profile, long item) throws Exception {
		JSONObject e = find(arr(profile, "inventory"), "t", item);
		return e == null ? 0 : e.getLong("a");
	}

	void give(JSONObject profile, long item, long amount) throws Exception {
		JSONArray inv = arr(profile, "inventory");
		JSONObject e = find(inv, "t", item);
		if (e == null) {
			e = new JSONObject().put("t", item).put("a", 0);
			inv.put(e);
		}
		e.put("a", e.getLong("a") + amount);
		if (e.getLong("a") <= 0)
			remove(inv, e);
	}

	boolean take(JSONObject profile, long item, long amount) throws Exception {
		if (amount < 0 || owns(profile, item) < amount)
			return false;
		give(profile, item, -amount);
		return true;
	}

	/** The first item of the content with that action, or null. */
	JSONObject itemByAction(String action, long amount) throws Exception {
		JSONArray a = content.getJSONArray("items");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (action.equals(o.getString("action")) && (amount < 0 || o.getLong("amount") == amount))
				return o;
		}
		return null;
	}

	JSONObject buff(JSONObject profile, String buff) throws Exception {
		JSONArray bs = arr(profile, "buffs");
		for (int i = 0; i < bs.length(); i++) {
			JSONObject b = bs.getJSONObject(i);
			if (buff.equals(b.getString("buff")) && b.getLong("expiry") > now())
				return b;
		}
		return null;
	}

	void mail(long to, long server, String subject, String text, boolean report, long fromId, String fromName) throws Exception {
		JSONObject p = profile(to, server);
		if (p == null)
			return;
		arr(p, "messages").put(new JSONObject().put("id", nextId()).put("subject", subject).put("sentStamp", now())
				.put("senderId", fromId).put("senderName", fromName).put("text", text).put("report", report));
	}

	/** xp counts within the level, and level * 100 of it make the next level (as the hero sheet shows it: xp / level * 100). */
	void addXp(JSONObject hero, long xp) throws Exception {
		hero.put("xp", hero.getLong("xp") + xp);
		while (hero.getLong("xp") >= hero.getInt("level") * 100L) {
			hero.put("xp", hero.getLong("xp") - hero.getInt("level") * 100L);
			hero.put("level", hero.getInt("level") + 1);
		}
	}

	// ---------------------------------------------------------------- city rules

	/** Sum of level * produceAmount over the houses producing that. */
	int produce(JSONObject city, String produces) throws Exception {
		int sum = 0;
		JSONArray hs = arr(city, "houses");
		for (int i = 0; i < hs.length(); i++) {
			JSONObject b = hs.getJSONObject(i);
			JSONObject h = housing(b.getLong("housingId"));
			if (h != null && produces.equals(h.getJSONObject("json").optString("produces")))
				sum += b.getInt("level") * h.getJSONObject("json").optInt("produceAmount");
		}
		return sum;
	}

	int maxHouseLevel(JSONObject city, String produces) throws Exception {
		int max = 0;
		JSONArray hs = arr(city, "houses");
		for (int i = 0; i < hs.length(); i++) {
			JSONObject b = hs.getJSONObject(i);
			JSONObject h = housing(b.getLong("housingId"));
			if (h != null && produces.equals(h.getJSONObject("json").optString("produces")))
				max = Math.max(max, b.getInt("level"));
		}
		return max;
	}

	int maxStorage(JSONObject city) throws Exception {
		return 1000 + produce(city, "storage");
	}

	int maxCitizens(JSONObject city) throws Exception {
		return 5 + produce(city, "housing");
	}

	/** Every house but the homes employs one citizen. */
	int citizens(JSONObject city) throws Exception {
		int n = 0;
		JSONArray hs = arr(city, "houses");
		for (int i = 0; i < hs.length(); i++) {
			JSONObject h = housing(hs.getJSONObject(i).getLong("housingId"));
			if (h != null && !"housing".equals(h.getJSONObject("json").optString("produces")))
				n++;
		}
		return n;
	}

	int cityLevel(JSONObject city) throws Exception {
		return Math.max(1, maxHouseLevel(city, "palace"));
	}

	JSONObject houseAt(JSONObject city, int position) throws Exception {
		return find(arr(city, "houses"), "position", position);
	}

	int troopCount(JSONObject city, long troopId) throws Exception {
		JSONObject t = find(arr(city, "troops"), "id", troopId);
		return t == null ? 0 : t.getInt("amount");
	}

	void addTroops(JSONObject city, long troopId, int amount) throws Exception {
		JSONArray ts = arr(city, "troops");
		JSONObject t = find(ts, "id", troopId);
		if (t == null) {
			t = new JSONObject().put("id", troopId).put("amount", 0);
			ts.put(t);
		}
		t.put("amount", Math.max(0, t.getInt("amount") + amount));
		if (t.getInt("amount") == 0)
			remove(ts, t);
	}

	int level(JSONObject profile, long research) throws Exception {
		return profile.getJSONObject("research").optInt(Long.toString(research), 0);
	}

	/** Research bonus percent for one "affects" value. */
	int researchBonus(JSONObject profile, String affects) throws Exception {
		int p = 0;
		JSONArray rs = content.getJSONArray("research");
		for (int i = 0; i < rs.length(); i++) {
			JSONObject r = rs.getJSONObject(i);
			if (affects.equals(r.getJSONObject("json").optString("affects")))
				p += level(profile, r.getLong("id")) * r.getJSONObject("json").optInt("percent");
		}
		return p;
	}

	/** Same rule as World.calculateMinutesForBuild: base * level^2 / percent. */
	long buildMillis(JSONObject profile, JSONObject h, int level) throws Exception {
		double percent = race(profile.getInt("raceId")).getInt("build") + researchBonus(profile, "building:buildtime");
		double min = h.getJSONObject("json").getInt("buildTime") * (double) level * level / (Math.max(1, percent) / 100);
		return (long) (min * 60000);
	}

	long researchMillis(JSONObject profile, JSONObject city, JSONObject r, int level) throws Exception {
		double percent = race(profile.getInt("raceId")).getInt("research") + researchBonus(profile, "building:research")
				+ produce(city, "research");
		double min = r.getInt("buildtime") * (double) level * level / (Math.max(1, percent) / 100);
		return (long) (min * 60000);
	}

	long trainMillis(JSONObject profile, JSONObject city, JSONObject t, int amount) throws Exception {
		int caserns = 0;
		JSONArray hs = arr(city, "houses");
		for (int i = 0; i < hs.length(); i++)
			if (housing(hs.getJSONObject(i).getLong("housingId")).getJSONObject("json").optString("produces").equals("troops"))
				caserns++;
		double percent = Math.max(0.1, (race(profile.getInt("raceId")).getInt("train") + researchBonus(profile, "building:traintime")) / 100.0);
		double min = Math.max(0.5, t.getInt("buildtime") * (double) amount / Math.max(1, caserns) / percent);
		return (long) (min * 60000);
	}

	/** Requirements of a content row's json for one level: "rh" houses in the city, "rt" research. */
	boolean meets(JSONObject profile, JSONObject city, JSONObject json, int forLevel) throws Exception {
		JSONArray rh = json.optJSONArray("rh");
		for (int i = 0; rh != null && i < rh.length(); i++) {
			JSONObject r = rh.getJSONObject(i);
			if (r.getInt("fl") == forLevel && maxLevelOf(city, r.getLong("t")) < r.getInt("l"))
				return false;
		}
		JSONArray rt = json.optJSONArray("rt");
		for (int i = 0; rt != null && i < rt.length(); i++) {
			JSONObject r = rt.getJSONObject(i);
			if (r.getInt("fl") == forLevel && level(profile, r.getLong("t")) < r.getInt("l"))
				return false;
		}
		return true;
	}

	int maxLevelOf(JSONObject city, long housingId) throws Exception {
		int max = 0;
		JSONArray hs = arr(city, "houses");
		for (int i = 0; i < hs.length(); i++)
			if (hs.getJSONObject(i).getLong("housingId") == housingId)
				max = Math.max(max, hs.getJSONObject(i).getInt("level"));
		return max;
	}

	JSONObject running(JSONObject city, String kind) throws Exception {
		JSONArray as = arr(city, "actions");
		for (int i = 0; i < as.length(); i++)
			if (kind.equals(as.getJSONObject(i).getString("action")))
				return as.getJSONObject(i);
		return null;
	}

	JSONObject newAction(JSONObject city, String kind, long millis) throws Exception {
		long now = now();
		JSONObject a = new JSONObject().put("action", kind).put("id", nextId()).put("city", city.getInt("id"))
				.put("started", now).put("end", now + millis);
		arr(city, "actions").put(a);
		return a;
	}

	/**
	 * Brings a city up to now: production since its last update (capped by the storage), then every
	 * finished action in the order it ends.
	 */
	synchronized void update(JSONObject city) throws Exception {
		long now = now();
		long last = city.optLong("stamp", now);
		double hours = (now - last) / 3600000.0;
		JSONObject r = city.getJSONObject("resources");
		int cap = maxStorage(city);
		for (String k : PRODUCED) {
			double v = r.optDouble(k, 0);
			if (v < cap)
				r.put(k, Math.min(cap, v + produce(city, k) * hours));
		}
		city.put("stamp", now);
		while (true) {
			JSONObject next = null;
			JSONArray as = arr(city, "actions");
			for (int i = 0; i < as.length(); i++) {
				JSONObject a = as.getJSONObject(i);
				String k = a.getString("action");
				if (a.getLong("end") <= now && !k.equals("enforced") && !k.equals("campaign") && !k.equals("pvp")
						&& (next == null || a.getLong("end") < next.getLong("end")))
					next = a;
			}
			if (next == null)
				break;
			remove(as, next);
			finish(city, next);
		}
	}

	private void finish(JSONObject city, JSONObject a) throws Exception {
		JSONObject profile = profile(city.getLong("ownerId"), city.getLong("server"));
		switch (a.getString("action")) {
		case "build": {
			JSONObject b = houseAt(city, a.getInt("pos"));
			if (a.getInt("level") <= 0) {
				if (b != null)
					remove(arr(city, "houses"), b);
			} else if (b == null)
				arr(city, "houses").put(new JSONObject().put("position", a.getInt("pos")).put("housingId", a.getInt("type")).put("level", a.getInt("level")));
			else
				b.put("level", a.getInt("level"));
			break;
		}
		case "research":
			profile.getJSONObject("research").put(Integer.toString(a.getInt("type")), a.getInt("level"));
			break;
		case "train":
			addTroops(city, a.getInt("dx"), a.getInt("dy"));
			break;
		case "return":
			for (int i = 0; i < arr(a, "troops").length(); i++)
				addTroops(city, a.getJSONArray("troops").getJSONObject(i).getLong("id"), a.getJSONArray("troops").getJSONObject(i).getInt("amount"));
			if (a.has("cargo"))
				add(city.getJSONObject("resources"), a.getJSONObject("cargo"), 1);
			break;
		case "work": {
			JSONObject task = find(list("tasks"), "id", a.optLong("task"));
			JSONObject hero = hero(profile, a.getLong("hero"));
			if (task != null) {
				add(city.getJSONObject("resources"), task.getJSONObject("rr"), 1);
				if (hero != null)
					addXp(hero, task.optInt("xp"));
				if (task.optLong("wi", 0) > 0)
					give(profile, task.getLong("wi"), Math.max(1, task.optLong("ra", 1)));
			}
			break;
		}
		default:
			Battles.arrive(this, city, profile, a);
		}
	}

	/** The CITY object of the README. */
	JSONObject cityView(JSONObject city) throws Exception {
		update(city);
		JSONObject o = new JSONObject();
		for (String k : new String[] { "id", "name", "positionX", "positionY", "layout", "extension", "outpost", "palaceLevel", "ownerId" })
			o.put(k, city.get(k));
		long owner = city.getLong("ownerId");
		JSONObject profile = profile(owner, city.getLong("server"));
		o.put("level", cityLevel(city)).put("ownerName", name(owner)).put("ownerRace", profile == null ? 0 : profile.getInt("raceId"))
				.put("isProtected", profile != null && buff(profile, "protect") != null)
				.put("allianceId", profile == null ? 0 : profile.optLong("alliance", 0))
				.put("resources", ints(city.getJSONObject("resources"))).put("maxStorage", maxStorage(city))
				.put("citizens", citizens(city)).put("maxCitizens", maxCitizens(city))
				.put("houses", arr(city, "houses")).put("troops", arr(city, "troops"))
				.put("accessoires", arr(city, "accessoires"));
		JSONArray actions = new JSONArray();
		JSONArray as = arr(city, "actions");
		for (int i = 0; i < as.length(); i++)
			actions.put(as.getJSONObject(i));
		o.put("actions", actions);
		o.put("incoming", Battles.incoming(this, city));
		return o;
	}
}
