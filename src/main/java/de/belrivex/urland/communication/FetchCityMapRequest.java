/*
 * Asks the server for the cities inside one map section, identified by the section's start
 * coordinates, and stores them on that CityMap. createRequest builds the request with server, x
 * and y parameters. The shared static running set keeps at most one request per section in flight:
 * a section's key is added before the request exists and dropped again in success() or error().
 * success() turns each entry of the "cities" array into a City of the map's world and hands the
 * list to the map.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.CityMap;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchCityMapRequest extends SecureBaseCommunication {

    /**
     * Keys of sections whose request is still pending, shared by all instances; a key is startX,
     * an underscore and startY, so a map starting at x 40, y 20 gives "40_20".
     */
    protected static Set<String> running = new HashSet<String>();

    public static FetchCityMapRequest createRequest(Long serverId, CityMap m) {
        String key = m.getStartX() + "_" + m.getStartY();
        // A duplicate for a pending section yields null instead of a request, so callers must
        // check the result before using it.
        if (running.contains(key)) {
            return null;
        }

        // The key is removed at the end of success(), or by error() when the request fails.
        running.add(key);

        return new FetchCityMapRequest(
                createParams("server", serverId.toString(),
                        "x", Integer.toString(m.getStartX()),
                        "y", Integer.toString(m.getStartY())), m);
    }

    /**
     * Receives the parsed city list; its start coordinates also rebuild the running key.
     */
    private final CityMap cityMap;

    public FetchCityMapRequest(Map<String, String> params, CityMap cityMap) {
        super("map.php", params, null);
        this.cityMap = cityMap;
    }

    /*
     * (non-Javadoc)
     *
     * @see de.belrivex.urland.communication.BaseCommunication#success()
     */
    @Override
    protected void success() {
        String key = cityMap.getStartX() + "_" + cityMap.getStartY();

        try {
            JSONObject j = new JSONObject(result);

            JSONArray c = null;
            if (j.has("cities")) {
                c = j.getJSONArray("cities");
            }

            // Any status other than success, or a missing one, ends in the catch below, so the
            // map's city list stays untouched; the key is still released because the catch
            // swallows the exception.
            if (j.getString("status").equals("success")) {
                if (c != null) {
                    List<City> l = new LinkedList<City>();
                    for (int i = 0; i < c.length(); ++i) {
                        JSONObject o = c.getJSONObject(i);
                        City stat = new City(cityMap.getWorld());
                        stat.setName(o.getString("n"));
                        stat.setLevel(o.getInt("l"));
                        stat.setPositionX(o.getInt("x"));
                        stat.setPositionY(o.getInt("y"));
                        stat.setId(o.getInt("id"));

                        stat.setOwnerName(o.getString("on"));
                        stat.setOwnerId(o.getInt("o"));
                        stat.setOwnerRace(o.getInt("r"));

                        // Outpost and palace level are optional in the answer and fall back to
                        // false and 0.
                        stat.setOutpost(o.optBoolean("op", false));
                        stat.setPalaceLevel(o.optInt("pl", 0));

                        // Cities owned by the player id the launcher reports are kept out of the
                        // list given to the map.
                        if (stat.getOwnerId() != AndroidLauncher.getInstance()
                                .getPlayerId()) {
                            l.add(stat);
                        }

                        // Only the presence of "protected" is checked, not its value; setting the
                        // flag after the add still reaches the listed City, since the list holds
                        // that same object.
                        if (o.has("protected")) {
                            stat.setIsProtected(true);
                        }
                    }

                    // The map's list is replaced only when the answer carried a "cities" array;
                    // without one the old list stays.
                    cityMap.setCityList(l);
                }
            } else {
                throw new Exception();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        running.remove(key);
    }

    @Override
    protected void error() {
        // Base handling runs first, then the section's key is released so a later createRequest
        // for it is allowed again.
        super.error();
        running.remove(cityMap.getStartX() + "_" + cityMap.getStartY());
    }
}
