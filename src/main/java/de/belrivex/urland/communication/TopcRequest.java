/*
 * Requests the "topc" ranking from ranking.php for the current server and delivers it to a
 * RankingActivity through updateTopc. success() turns each element of the reply's "data" array
 * into a RankingEntry and publishes the finished list in a static field. The callback from
 * createRequest reads that field. The field is shared by all TopcRequest instances, so the latest
 * completed parse wins.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.RankingEntry;
import de.belrivex.urland.view.RankingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the "topc" ranking.
 *
 * @see SecureBaseCommunication
 */
public class TopcRequest extends SecureBaseCommunication {

    /**
     * Creates a new request for the "topc" ranking.
     *
     * @param activity The calling activity.
     * @return SecureBaseCommunication
     */
    public static TopcRequest createRequest(final RankingActivity activity) {
        final Map<String, String> params = createParams("server", Long.toString(AndroidLauncher.getInstance().getServerId()),
                "action", "topc");

        final TopcRequest chat = new TopcRequest(params, new Runnable() {
            @Override
            public void run() {
                // The list is read at callback time. Before any successful load this passes null.
                activity.updateTopc(data);
            }
        });
        return chat;
    }

    /**
     * Keeps its last value when a reply lacks "data" or parsing throws.
     */
    protected static List<RankingEntry> data;

    /**
     * Creates a new request on ranking.php.
     *
     * @param params   the params.
     * @param onFinish the callback to handle a successful operation.
     */
    public TopcRequest(Map<String, String> params, Runnable onFinish) {
        super("ranking.php", params, onFinish);
    }

    /**
     * Success handle.
     */
    @Override
    protected void success() {
        JSONObject json = null;
        try {
            json = new JSONObject(result);

            if (json.has("data")) {
                final JSONArray dat = json.getJSONArray("data");

                // Builds a fresh list so that readers never see a half-filled one. This local
                // shadows the inherited result.
                final List<RankingEntry> result = new ArrayList<>();
                for (int i = 0; i < dat.length(); i++) {
                    final JSONObject j = dat.getJSONObject(i);
                    final RankingEntry entry = new RankingEntry();
                    // Numbering follows the reply's order and starts at 1. Element index 0 becomes
                    // rank 1.
                    entry.setNr(i + 1);
                    entry.setName(j.getString("n"));
                    entry.setValue(j.getLong("a"));
                    // A missing "p" gives an id of 0.
                    entry.setId(j.optLong("p"));

                    result.add(entry);
                }
                // Published only once every element has parsed.
                data = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
