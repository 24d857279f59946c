/*
 * Downloads the list of game servers from start.php and passes on those this app version may join.
 * success() reads a JSON array of server objects and copies id, name, language, status and an
 * optional weather value into UrlandServer instances. It then filters them by the minVersion each
 * server demands and publishes the list through StartupActivity.setServers.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.UrlandServer;
import de.belrivex.urland.view.StartupActivity;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchServers extends BaseCommunication {

    /**
     * Rebuilt on every success() call; after a parse failure it holds the servers read so far.
     */
    protected List<UrlandServer> servers;

    public FetchServers(Runnable onFinish) {
        super("start.php", null, onFinish);
    }

    /*
     * (non-Javadoc)
     *
     * @see de.belrivex.urland.communication.BaseCommunication#success()
     */
    @Override
    protected void success() {

        servers = new LinkedList<UrlandServer>();

        try {
            JSONArray a = new JSONArray(result);
            for (int i = 0; i < a.length(); ++i) {
                JSONObject j = a.getJSONObject(i);
                UrlandServer server = new UrlandServer();
                server.id = j.getInt("id");
                server.name = j.getString("name");
                server.lang = j.getString("language");
                server.status = j.getInt("status");
                // Weather is optional: when it is absent or not a number, the server keeps its
                // default weather value.
                try {
                    server.weather = j.getInt("weather");
                } catch (Exception e) {
                    // forget the weather
                }

                // With app version 12, a server with minVersion 15 is skipped and one with
                // minVersion 10 is kept; a server without a readable minVersion is always kept by
                // the catch below.
                try {
                    if (AndroidLauncher.getInstance().getVersion() >= j
                            .getInt("minVersion")) {
                        servers.add(server);
                    } else {
                        Log.i("Urland", "Skipping " + server.name);
                    }
                } catch (Exception e) {
                    servers.add(server);
                }

            }

            // Reached only if every entry parsed; one broken entry skips publishing altogether.
            StartupActivity.setServers(servers);

        } catch (Exception e) {
            Log.e("Urland", e.getMessage(), e);
        }
    }

}
