/*
 * Persists rows of the items table and rebuilds Item objects, including a content list parsed from
 * the json column. cursorToObject reads columns by position and hands the last one to parseJson,
 * while store writes the item's json string back unchanged. findItemType filters by action within
 * one server.
 */
package de.belrivex.urland.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.pojo.ItemContent;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDAO extends GenericDAO<Item> {

    public ItemDAO(AndroidLauncher context) {
        super(context);
        this.tableName = "items";
    }

    /**
     * Positions here drive cursorToObject; json is index 8 and is read last.
     */
    private String[] allColumns = {"_id", "name", "serverid","description", "image","amount","action","grp","json"};

    @Override
    public Item cursorToObject(Cursor cursor) {
        final Item dc = new Item();
        dc.setId(cursor.getLong((0)));
        dc.setName(cursor.getString(1));
        dc.setServerId(cursor.getLong(2));
        dc.setDescription(cursor.getString(3));
        dc.setImg(cursor.getString(4));
        dc.setAmount(cursor.getLong(5));
        dc.setAction(cursor.getString(6));
        dc.setGroup(cursor.getString(7));
        // The json column is not set on the item here; it only feeds the content list.
        parseJson(dc, cursor.getString(8));
        return dc;
    }

    public String[] getColumns() {
        return allColumns;
    }

    public void deleteEntry(Item item) {
        final Long id = item.getId();
        System.out.println("Item deleted with id: " + id);
        // Deletes by _id alone, whatever the server.
        database.delete(tableName, "_id = " + id, null);
    }

    public Item loadItem(Long serverId, Long id) {
        return findObjectByQuery("_id = ? and serverid = ?", id.toString(), serverId.toString());
    }

    public void store(Item item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        values.put("name", item.getName());
        values.put("serverid", item.getServerId());
        values.put("action", item.getAction());
        values.put("description", item.getDescription());
        values.put("image", item.getImg());
        values.put("amount", item.getAmount());
        values.put("grp",item.getGroup());
        values.put("json",item.getJson());
        database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }


    public void parseJson(Item item, String contentJson) {
        // Null or empty json returns early, so the item's content is left as it was.
        if (contentJson == null || contentJson.isEmpty())
            return;
        try {
            final JSONArray arr = new JSONArray(contentJson);
            // A new list replaces any earlier content before entries are added, so parsing again
            // does not duplicate them.
            item.setContent(new LinkedList<ItemContent>());
            for (int i = 0; i < arr.length(); ++i) {
                final ItemContent ic = new ItemContent();
                final JSONObject j = arr.getJSONObject(i);
                // amount and what are required in each entry; opt defaults to false.
                ic.setAmount(j.getInt("amount"));
                ic.setOptional(j.optBoolean("opt", false));
                ic.setWhat(j.getLong("what"));
                item.getContent().add(ic);
            }
        } catch (JSONException e) {
            // On a bad entry the error is logged, and the content keeps the entries parsed before
            // it.
            Log.w("Urland", e.getMessage(), e);
        }
    }

    public List<Item> findItemType(long serverId, String action) {
        // The long serverId is concatenated as plain digits, while action is a bound argument;
        // e.g. serverId 3 and action heal match rows with action heal and serverid 3.
        return findListByQuery("action=? and serverid=" + Long.toString(serverId), String.valueOf(action));
    }
}
