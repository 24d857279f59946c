/*
 * Maps rows of the campaign table to Campaign objects and back, using the GenericDAO query
 * helpers. Every read goes through cursorToObject, which fills the scalar fields by column
 * position and then calls parseJson to expand the json column into the campaign's maps and their
 * quests. Rows are written with replace-on-conflict, so storing a campaign whose _id already
 * exists overwrites that row. The base class open() must have run first, because every query and
 * store uses its database field.
 */
package de.belrivex.urland.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.communication.SecureBaseCommunication;
import de.belrivex.urland.pojo.Campaign;
import de.belrivex.urland.pojo.CampaignMap;
import de.belrivex.urland.pojo.CampaignMapQuest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignDAO extends GenericDAO<Campaign> {
    @Override
    public List<Campaign> findListByServer(Long sid) {
        // Campaigns of one server come back ordered by lvl, which store fills from the minimum
        // level; with no direction given, SQL sorts ascending, so the lowest level comes first.
        return findListByQuery("serverid = ? order by lvl", sid.toString());
    }

    public CampaignDAO(AndroidLauncher context) {
        super(context);
        this.tableName = "campaign";
    }

    /**
     * The position of each name here is the cursor index read in cursorToObject, e.g. lvl is 9 and
     * score is 10; inserting a column in the middle shifts every later read.
     */
    private String[] allColumns = {"_id", "name", "serverid", "json", "description", "image", "prec1", "prec2", "race", "lvl", "score"};

    public Campaign loadCampaign(Long serverId, Long id) {
        // Both _id and serverid must match; when no row does, the result is null.
        return findObjectByQuery("_id = ? and serverid = ?", id.toString(), serverId.toString());
    }

    public void store(Campaign cc) {
        ContentValues values = new ContentValues();
        values.put("_id", cc.getId());
        values.put("name", cc.getName());
        values.put("serverid", cc.getServerId());
        values.put("json", cc.getContentJson());
        values.put("description", cc.getDescription());
        values.put("image", cc.getImg());
        values.put("lvl", cc.getMinLevel());
        values.put("prec1", cc.getPreceding1());
        values.put("prec2", cc.getPreceding2());
        values.put("race", cc.getRace());
        values.put("score", cc.getScoreList());
        // CONFLICT_REPLACE removes any existing row with the same _id before inserting, so this
        // works as an upsert.
        database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public String[] getColumns() {
        return allColumns;
    }

    @Override
    public Campaign cursorToObject(Cursor cursor) {
        final Campaign dc = new Campaign();
        dc.setId(cursor.getLong((0)));
        dc.setName(cursor.getString(1));
        dc.setServerId(cursor.getLong(2));
        dc.setContentJson(cursor.getString(3));
        dc.setDescription(cursor.getString(4));
        dc.setImg(cursor.getString(5));
        // Values are read by index in allColumns, not by the order of the puts in store; prec1 and
        // prec2 sit at 6 and 7 even though lvl is put before them.
        dc.setPreceding1(cursor.getLong(6));
        dc.setPreceding2(cursor.getLong(7));
        dc.setRace(cursor.getLong(8));
        dc.setMinLevel(cursor.getLong(9));
        dc.setScoreList(cursor.getString((10)));
        // The maps are rebuilt from the stored json on every read, so map changes survive a reload
        // only if they were also written into contentJson.
        parseJson(dc);
        return dc;
    }

    public void parseJson(Campaign cam) {
        try {
            // Clearing first means a second parseJson on the same campaign does not duplicate its
            // maps.
            cam.getMaps().clear();
            // The json is expected to be an array of map objects, each with id, img, sl, nr and a
            // q array of quest objects.
            JSONArray arr = new JSONArray(cam.getContentJson());
            if (arr != null) {
                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject o = arr.getJSONObject(i);
                    CampaignMap cm = new CampaignMap();
                    cm.setId(o.getLong("id"));
                    cm.setImg(o.getString("img"));
                    cm.setScoreList(o.getString("sl"));
                    cm.setNumber(o.getInt("nr"));
                    JSONArray questarr = o.getJSONArray("q");
                    for (int j = 0; j < questarr.length(); ++j) {
                        JSONObject jo = questarr.getJSONObject(j);
                        CampaignMapQuest cmq = new CampaignMapQuest();
                        cmq.setId(jo.getLong("id"));
                        cmq.setName(jo.getString("name"));
                        cmq.setX(jo.getInt("x"));
                        cmq.setY(jo.getInt("y"));
                        cmq.setImg(jo.getString("img"));
                        // optString keys yield an empty string when absent, while keys read with
                        // getLong or getInt, such as id, x, y and xp, throw if missing.
                        cmq.setDescription(jo.optString("d"));
                        cmq.setStory1(jo.optString("s1"));
                        cmq.setStory2(jo.optString("s2"));
                        cmq.setStoryImg1(jo.optString("s1i"));
                        cmq.setStoryImg2(jo.optString("s2i"));
                        // Numeric optional keys default to 0, e.g. a quest without p1 and p2 gets
                        // 0 for both preceding quests.
                        cmq.setItemReward(jo.optLong("item", 0));
                        cmq.setPreceding1(jo.optLong("p1", 0));
                        cmq.setPreceding2(jo.optLong("p2", 0));
                        cmq.setRepeatable(jo.optBoolean("r", false));
                        cmq.setXpReward(jo.getInt("xp"));
                        cmq.setEnvironment(jo.optInt("env"));
                        // The rr object is mandatory; turning it into a resource reward is left to
                        // SecureBaseCommunication.decodeResources.
                        cmq.setResourceReward(SecureBaseCommunication.decodeResources(jo.getJSONObject("rr")));
                        // Required item and amount are set only when ri is present, and then ra
                        // becomes mandatory.
                        if (jo.has("ri")) {
                            cmq.setRequiredItem(jo.getLong("ri"));
                            cmq.setRequiredAmount(jo.getInt("ra"));
                        }
                        cmq.setEnemyFoot(jo.optLong("ef", 0));
                        cmq.setEnemyRanged(jo.optLong("er", 0));
                        cmq.setEnemyMounted(jo.optLong("em", 0));
                        cmq.setEnemyMob1(jo.optLong("e1", 0));
                        cmq.setEnemyMob2(jo.optLong("e2", 0));
                        cmq.setEnemyMob3(jo.optLong("e3", 0));
                        cmq.setEnemyMob4(jo.optLong("e4", 0));
                        // auto defaults to true, unlike r, which defaults to false.
                        cmq.setCanAuto(jo.optBoolean("auto", true));
                        cm.getQuests().add(cmq);
                    }
                    cam.getMaps().add(cm);
                }

            }
        } catch (JSONException e) {
            // Parsing stops at the first bad entry: maps completed before it stay in the list, the
            // map being built is not added, and the campaign is still returned.
            e.printStackTrace();
        }
    }

}
