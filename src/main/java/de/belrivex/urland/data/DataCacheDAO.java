/*
 * Keeps a timestamp per string key in the datacache table, with an in-memory map in front of it.
 * getLastStamp answers from the map first and falls back to a one-row query, remembering 0 for
 * keys without a row. store and setLastStamp write to both the table and the map, and deleteEntry
 * removes the key from both.
 */
package de.belrivex.urland.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.DataCache;

import java.util.HashMap;
import java.util.Map;

public class DataCacheDAO extends GenericDAO<DataCache> {
    private String[] allColumns = {"_id", "stamped"};

    public DataCacheDAO(AndroidLauncher context) {
        super(context);
        this.tableName = "datacache";
    }

    @Override
    public DataCache cursorToObject(Cursor cursor) {
        final DataCache dc = new DataCache();
        dc.setId(cursor.getString((0)));
        dc.setStamped(cursor.getLong(1));
        return dc;
    }

    @Override
    public String[] getColumns() {
        return allColumns;
    }

    public void deleteEntry(DataCache dataCache) {
        final String id = dataCache.getId();
        System.out.println("Cache deleted with id: " + id);
        // Dropping the key from lastStamps makes the next getLastStamp go back to the table.
        database.delete("datacache", "_id = ?", new String[]{String.valueOf(id)});
        lastStamps.remove(id);
    }

    public DataCache loadCache(String id) {
        return findObjectByQuery("_id = ?", id);
    }

    /**
     * Per-instance memo of stamps; it is only refreshed through store and deleteEntry, so direct table writes
     * elsewhere are not seen.
     */
    protected Map<String, Long> lastStamps = new HashMap<String, Long>();

    public Long getLastStamp(String id) {
        Long found = lastStamps.get(id);
        // A key with no row is cached as 0, so later calls for it return 0 without a query until
        // store sets a value.
        if (found == null) {
            final DataCache c = loadCache(id);
            if (c == null) {
                found = 0L;
                lastStamps.put(id, 0L);
            } else {
                found = c.getStamped();
                lastStamps.put(id, found);
            }
        }
        return found;
    }

    public void store(DataCache dataCache) {
        ContentValues values = new ContentValues();
        values.put("_id", dataCache.getId());
        values.put("stamped", dataCache.getStamped());
        // Replace on conflict lets repeated setLastStamp calls for one key overwrite the previous
        // stamp.
        database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        lastStamps.put(dataCache.getId(), dataCache.getStamped());
    }

    /**
     * The first parameter is used as the cache key.
     */
    public void setLastStamp(String messages, Long timestamp) {
        final DataCache d = new DataCache();
        d.setStamped(timestamp);
        d.setId(messages);
        store(d);
    }
}
