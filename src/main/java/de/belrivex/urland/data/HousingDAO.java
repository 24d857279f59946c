/*
 * Stores housing rows, each with a name, a json column and a nine-column resource cost, and
 * rebuilds Housing objects from them. cursorToObject reads the fixed columns and fills a fresh
 * ResourceCost from index 6 through the shared helper. parseJson then turns the json into
 * requirement entries and a hidden flag. Writes replace any row with the same _id.
 */
package de.belrivex.urland.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.Housing;
import de.belrivex.urland.pojo.Requirement;
import de.belrivex.urland.pojo.ResourceCost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HousingDAO extends GenericDAO<Housing> {

    public HousingDAO(AndroidLauncher context) {
        super(context);
        this.tableName = "housing";
    }

    @Override
    public Housing cursorToObject(Cursor cursor) {
        Housing dc = new Housing();
        dc.setId(cursor.getLong((0)));
        dc.setName(cursor.getString(1));
        dc.setServerId(cursor.getLong(2));
        dc.setJson(cursor.getString(3));
        dc.setDescription(cursor.getString(4));
        dc.setImg(cursor.getString(5));
        dc.setResources(new ResourceCost());
        // Index 6 is wood in allColumns, so the nine resource columns run through rune2 at 14;
        // allColumns and the helper order must stay aligned.
        readResourceCost(dc.getResources(), cursor, 6);
        parseJson(dc);
        return dc;
    }

    private String[] allColumns = {"_id", "name", "serverid", "json", "description", "image", "wood", "stone", "flesh",
            "plant", "water", "gold", "ore", "rune1", "rune2"};

    public String[] getColumns() {
        return allColumns;
    }

    /**
     * Deletes by _id alone, whatever the server.
     */
    public void deleteEntry(Housing housing) {
        final Long id = housing.getId();
        System.out.println("Housing deleted with id: " + id);
        database.delete("housing", "_id = " + id, null);
    }

    public Housing loadHouse(Long serverId, Long id) {
        return findObjectByQuery("_id = ? and serverid = ?", id.toString(), serverId.toString());
    }

    public void store(Housing h) {
        ContentValues values = new ContentValues();
        values.put("_id", h.getId());
        values.put("name", h.getName());
        values.put("serverid", h.getServerId());
        values.put("json", h.getJson());
        values.put("description", h.getDescription());
        values.put("image", h.getImg());
        addResourceCost(values, h.getResources());
        database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }


    public void parseJson(Housing item) {
        try {
            // The json must be an object; rt entries become research requirements and rh entries
            // housing requirements, each needing the integers fl, t and l.
            final JSONObject j = new JSONObject(item.getJson());
            JSONArray arr = j.optJSONArray("rt");
            // optJSONArray gives null for a missing key, so either list may be absent.
            if (arr != null) {
                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject o = arr.getJSONObject(i);
                    Requirement r = new Requirement(o.getInt("fl"), Requirement.RESEARCH, o.getInt("t"), o.getInt("l"));
                    // Requirements are appended to whatever the list already holds.
                    item.getRequirements().add(r);
                }
            }
            arr = j.optJSONArray("rh");
            if (arr != null) {
                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject o = arr.getJSONObject(i);
                    Requirement r = new Requirement(o.getInt("fl"), Requirement.HOUSING, o.getInt("t"), o.getInt("l"));
                    item.getRequirements().add(r);
                }
            }
            // hidden defaults to false when absent; a JSONException earlier in the method skips
            // this line.
            item.setHidden(j.optBoolean("hidden", false));
        } catch (JSONException e) {
            // On malformed json, requirements added before the error stay in place and the object
            // is still returned.
            e.printStackTrace();
        }
    }
}
