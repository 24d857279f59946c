/*
 * Base for the table-specific DAOs: each subclass sets tableName in its constructor and supplies
 * getColumns and cursorToObject, which the query helpers here combine. Every instance creates its
 * own UrlandSQLiteHelper; open must run before any query so that database is set, and close
 * releases the helper. The two resource cost helpers move nine columns in one fixed order that
 * subclasses rely on.
 */
package de.belrivex.urland.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.ResourceCost;

import java.util.LinkedList;
import java.util.List;

/**
 * Generic data access object.
 */
public abstract class GenericDAO<T> {

    protected UrlandSQLiteHelper dbHelper;
    protected String tableName;

    protected AndroidLauncher launcher;

    public GenericDAO(AndroidLauncher context) {
        dbHelper = new UrlandSQLiteHelper(context);
        this.launcher = context;
    }

    protected SQLiteDatabase database;

    public void close() {
        dbHelper.close();
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public abstract String[] getColumns();

    /**
     * Maps only the first matching row through cursorToObject, or returns null when nothing
     * matches; the cursor is closed on both paths.
     */
    public T findObjectByQuery(String sql, String... arg) {
        final Cursor cursor = database.query(tableName, getColumns(), sql, arg, null, null, null, null);
        cursor.moveToFirst();
        // moveToFirst on an empty cursor leaves it after the last row, which is how an empty
        // result is detected.
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }
        final T dc = cursorToObject(cursor);
        cursor.close();
        return dc;
    }

    /**
     * Rows keep the order the query returns; an empty result gives an empty list, never null.
     */
    public List<T> findListByQuery(String sql, String... arg) {
        final Cursor cursor = database.query(tableName, getColumns(), sql, arg, null, null, null, null);
        cursor.moveToFirst();
        final List<T> list = new LinkedList<T>();
        while (!cursor.isAfterLast()) {
            final T dc = cursorToObject(cursor);
            list.add(dc);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return list;
    }

    public abstract T cursorToObject(Cursor cursor);


    /**
     * Default lookup by serverid with no ordering; CampaignDAO overrides it to sort by level.
     */
    public List<T> findListByServer(Long sid) {
        return findListByQuery("serverid = ?", sid.toString());
    }

    protected void addResourceCost(ContentValues values, final ResourceCost cost) {
        values.put("wood", cost.getWood());
        values.put("stone", cost.getStone());
        values.put("flesh", cost.getFlesh());
        values.put("plant", cost.getPlant());
        values.put("water", cost.getWater());
        values.put("gold", cost.getGold());
        values.put("ore", cost.getOre());
        values.put("rune1", cost.getRune1());
        values.put("rune2", cost.getRune2());
    }

    /**
     * Reads nine consecutive int columns starting at start, in the same order addResourceCost
     * writes them, e.g. start 6 reads wood at 6 through rune2 at 14.
     */
    protected void readResourceCost(final ResourceCost cost, final Cursor c, int start) {
        cost.setWood(c.getInt(start++));
        cost.setStone(c.getInt(start++));
        cost.setFlesh(c.getInt(start++));
        cost.setPlant(c.getInt(start++));
        cost.setWater(c.getInt(start++));
        cost.setGold(c.getInt(start++));
        cost.setOre(c.getInt(start++));
        cost.setRune1(c.getInt(start++));
        cost.setRune2(c.getInt(start++));
    }
}
