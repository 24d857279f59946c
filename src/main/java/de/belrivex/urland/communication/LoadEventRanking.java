/*
 * Fetches the score ranking of one event from eventDetails.php with action scores and converts
 * each entry into a RankHero with score, player and race. It hands the list to the
 * TournamentScoresDialog it was created with. Anything other than a successfully parsed data array
 * ends in the inherited error handler.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.pojo.RankHero;
import de.belrivex.urland.view.dialogs.TournamentScoresDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadEventRanking extends SecureBaseCommunication {
    
    private final TournamentScoresDialog dlg;

    
    public static LoadEventRanking createRequest( 
            final TournamentScoresDialog dialog, final Long serverId, final String id) {
        LoadEventRanking r = new LoadEventRanking(dialog,createParams("server",
                serverId.toString(),
                "event", id, 
                "action", "scores"),
                null);
        return r;
    }
    
    public LoadEventRanking(TournamentScoresDialog scoresDialog, Map<String, String> params, Runnable onFinish ) {
        super("eventDetails.php", params, onFinish);
        // Blocking is tied to the dialog's owner activity and is skipped when no dialog is given.
        if(scoresDialog != null) setBlocking(scoresDialog.getOwnerActivity());
        dlg = scoresDialog;
        // Sets the inherited doLog flag, which only this loader does among those shown.
        doLog = true;
    }


    protected void success() {
        try {
            JSONObject j = new JSONObject(result);
            if(j.has("data")) {
                JSONArray data = j.getJSONArray("data");
                final List<RankHero> list = new ArrayList<>();
                for(int i=0;i<data.length();i++) {
                    JSONObject o = data.getJSONObject(i);
                    RankHero cs = new RankHero();
                    cs.setValue(o.getLong("score"));
                    cs.setPlayer(o.getString("player"));
                    cs.setRace(o.getInt("r"));
                    cs.setName(null);
                    list.add(cs);
                }
                // updateRanking is called on whatever thread runs success, with no posting to the
                // UI thread here.
                dlg.updateRanking(list);
                // This return keeps a successful load from reaching the error() call below.
                return;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        error();
    }
    


}
