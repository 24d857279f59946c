/*
 * Persists quests in the quest table and keeps two static maps keyed by quest id, one for the
 * finished amount and one for the selected reward. store writes the row and records both values in
 * the maps. cursorToObject reads the row and then overlays whatever the maps hold, so these values
 * are shared by every QuestDAO instance and last only as long as the process. parseJson runs last
 * and lets reward2 and reward3 in an object-shaped json override the column values.
 */
package de.belrivex.urland.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.Quest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestDAO extends GenericDAO<Quest> {

    /**
     * The finished amount has no column, so it is known only for quests stored through store in
     * this process.
     */
    public static HashMap<Long, Integer> finishedAmounts = new HashMap<Long, Integer>();
    /**
     * A selected reward recorded here takes precedence over the selrew column on read.
     */
    public static HashMap<Long, Long> selectedRewards = new HashMap<Long, Long>();

    public QuestDAO(AndroidLauncher context) {
        super(context);
        this.tableName = "quest";
    }

    @Override
    public Quest cursorToObject(Cursor cursor) {
        final Quest dc = new Quest();
        // _id is the local row id, while questid at index 10 is the quest's own id and the key of
        // both static maps.
        dc.setInternalId(cursor.getInt(0));
        dc.setName(cursor.getString(1));
        dc.setServerId(cursor.getLong(2));
        dc.setTaken(cursor.getLong(3));
        dc.setDescription(cursor.getString(4));
        dc.setImage(cursor.getString(5));
        dc.setReward(cursor.getLong(6));
        dc.setFinished(cursor.getLong(7));
        dc.setVisible(cursor.getInt(8) == 1);
        dc.setJson(cursor.getString(9));
        dc.setId(cursor.getInt(10));
        dc.setReward2(cursor.getLong(11));
        dc.setReward3(cursor.getLong(12));
        dc.setSelectedReward(cursor.getLong(13));
        if(finishedAmounts.containsKey(dc.getId())) {
            dc.setFinishedAmount(finishedAmounts.get(dc.getId()));
        }
        // An entry here overrides the selrew value just read from the column.
        if(selectedRewards.containsKey(dc.getId())) {
            dc.setSelectedReward(selectedRewards.get(dc.getId()));
        }
        // Running last means reward2 and reward3 from the json win over the columns read above.
        parseJson(dc);
        return dc;
    }

    private String[] allColumns = {"_id", "name", "serverid", "taken", "description", "image", "reward", "finished", "visible", "json", "questid", "reward2", "reward3", "selrew"};

    public String[] getColumns() {
        return allColumns;
    }

    public Quest loadItem(Long serverId, Long id) {
        // Looks up by questid, not by the local _id.
        return findObjectByQuery("questid = ? and serverid = ?", id.toString(), serverId.toString());
    }

    public void store(Quest item) {
        ContentValues values = new ContentValues();
        // Without a positive internal id, _id is left out of the insert, so the database chooses
        // it and no existing row is replaced through _id.
        if (item.getInternalId() != null && item.getInternalId() > 0)
            values.put("_id", item.getInternalId());
        values.put("questid", item.getId());
        values.put("name", item.getName());
        values.put("serverid", item.getServerId());
        values.put("taken", item.getTaken());
        values.put("description", item.getDescription());
        values.put("image", item.getImage());
        values.put("reward", item.getReward());
        values.put("reward2", item.getReward2());
        values.put("reward3", item.getReward3());
        values.put("selrew", item.getSelectedReward());
        values.put("finished", item.getFinished());
        // visible is stored as 1 or 0 and read back by comparing with 1.
        values.put("visible", item.getVisible() ? 1 : 0);
        values.put("json", item.getJson());
        database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        finishedAmounts.put(item.getId(), item.getFinishedAmount());
        selectedRewards.put(item.getId(), item.getSelectedReward());
    }

    public List<Quest> findAllVisible() {
        // Returns the visible quests of the current server, most recently taken first.
        return findListByQuery("serverid = ? and visible=1 order by taken desc", Long.toString(launcher.getServerId()));
    }

    public void parseJson(Quest quest) {
        try {
            // JSON arrays carry no extra rewards
            if (quest.getJson().startsWith("["))
                return;
            // Only keys that are present override; a json without reward2 leaves the value read
            // from its column.
            JSONObject j = new JSONObject(quest.getJson());
            if (j.has("reward2")) {
                quest.setReward2(j.getLong("reward2"));
            }
            if (j.has("reward3")) {
                quest.setReward3(j.getLong("reward3"));
            }

        } catch (JSONException e) {
            // A parse error leaves the rewards as already set, and the quest is still returned.
            e.printStackTrace();
        }
    }
}
