/*
 * Maps rows of the wear table to Wearable objects and back, on top of GenericDAO. The constructor
 * gives GenericDAO the table name, and getColumns gives it the column list. cursorToObject reads
 * each column of a row by position, loadSet looks up one item by its id and server id, and store
 * writes one item, replacing any row with the same _id.
 */
package de.belrivex.urland.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.Wearable;

public class WearDAO extends GenericDAO<Wearable> {
	
	/**
	 * Order matters: cursorToObject reads by index in exactly this order. For example, index 10 is
	 * troops, although the table declares troops after speed. Adding a column means updating this
	 * array, cursorToObject and store together.
	 */
	private String[] allColumns = { UrlandSQLiteHelper.COLUMN_ID,
			UrlandSQLiteHelper.COLUMN_NAME,
			UrlandSQLiteHelper.COLUMN_SERVERID,
			UrlandSQLiteHelper.COLUMN_DESC,
			UrlandSQLiteHelper.COLUMN_IMG,
			UrlandSQLiteHelper.COLUMN_STR,
			UrlandSQLiteHelper.COLUMN_DEX,
			UrlandSQLiteHelper.COLUMN_REC,
			UrlandSQLiteHelper.COLUMN_LIFE,
			UrlandSQLiteHelper.COLUMN_CARRY,
			UrlandSQLiteHelper.COLUMN_TROOPS,
			UrlandSQLiteHelper.COLUMN_MULTI,
			UrlandSQLiteHelper.COLUMN_SPEED,
			UrlandSQLiteHelper.COLUMN_WEARSET,
			UrlandSQLiteHelper.COLUMN_LOC,
			UrlandSQLiteHelper.COLUMN_SLOTS,
			UrlandSQLiteHelper.COLUMN_LVL
			};
	
	public WearDAO(AndroidLauncher context) {
		super(context);
		// Assigned after the GenericDAO constructor returns, so code run by that constructor
		// cannot see this table name yet.
		this.tableName = UrlandSQLiteHelper.TABLE_WEAR;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see de.belrivex.urland.data.GenericDAO#getColumns()
	 */
	@Override
	public String[] getColumns() {
		return allColumns;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.belrivex.urland.data.GenericDAO#cursorToObject(android.database.Cursor
	 * )
	 */
	@Override
	public Wearable cursorToObject(Cursor cursor) {
		// Builds a new Wearable from the cursor's current row without moving the cursor, so the
		// caller must position it on a row first. Ids, server id and set id are read as longs; the
		// stats are read as ints.
		Wearable wearable = new Wearable();

		wearable.setId(cursor.getLong(0));
		wearable.setName(cursor.getString(1));
		wearable.setServerid(cursor.getLong(2));
		wearable.setDesc(cursor.getString(3));
		wearable.setImg(cursor.getString(4));
		wearable.setStr(cursor.getInt(5));
		wearable.setDex(cursor.getInt(6));
		wearable.setRec(cursor.getInt(7));
		wearable.setLife(cursor.getInt(8));
		wearable.setCarry(cursor.getInt(9));
		wearable.setTroops(cursor.getInt(10));
		wearable.setMulti(cursor.getInt(11));
		wearable.setSpeed(cursor.getInt(12));
		wearable.setSetId(cursor.getLong(13));
		wearable.setLoc(cursor.getInt(14));
		wearable.setSlots(cursor.getInt(15));
		wearable.setLvl(cursor.getInt(16));
		
		return wearable;
	}

	
	
	/**
	 * The clause names _id before serverid, so the arguments are passed id first, even though the
	 * parameters are (serverId, id). A null for either argument throws NullPointerException from
	 * toString.
	 */
	public Wearable loadSet(Long serverId, Long id) {
		return findObjectByQuery(UrlandSQLiteHelper.COLUMN_ID + " = ? and "+UrlandSQLiteHelper.COLUMN_SERVERID+" = ?", id.toString(), serverId.toString());
	}

	/**
	 * With CONFLICT_REPLACE, inserting an _id that already exists deletes the old row and inserts
	 * this one. Because _id alone is the key, the same id under another server id also replaces
	 * that row.
	 */
	public void store(Wearable wareset) {
		ContentValues values = new ContentValues();
		values.put(UrlandSQLiteHelper.COLUMN_ID, wareset.getId());
		values.put(UrlandSQLiteHelper.COLUMN_NAME, wareset.getName());
		values.put(UrlandSQLiteHelper.COLUMN_SERVERID, wareset.getServerid());
		values.put(UrlandSQLiteHelper.COLUMN_DESC, wareset.getDesc());
		values.put(UrlandSQLiteHelper.COLUMN_IMG, wareset.getImg());
		values.put(UrlandSQLiteHelper.COLUMN_STR, wareset.getStr());
		values.put(UrlandSQLiteHelper.COLUMN_DEX, wareset.getDex());
		values.put(UrlandSQLiteHelper.COLUMN_REC, wareset.getRec());
		values.put(UrlandSQLiteHelper.COLUMN_LIFE, wareset.getLife());
		values.put(UrlandSQLiteHelper.COLUMN_CARRY, wareset.getCarry());
		values.put(UrlandSQLiteHelper.COLUMN_SPEED, wareset.getSpeed());
		values.put(UrlandSQLiteHelper.COLUMN_MULTI, wareset.getMulti());
		values.put(UrlandSQLiteHelper.COLUMN_TROOPS, wareset.getTroops());
		values.put(UrlandSQLiteHelper.COLUMN_WEARSET, wareset.getSetId());
		values.put(UrlandSQLiteHelper.COLUMN_SLOTS, wareset.getSlots());
		values.put(UrlandSQLiteHelper.COLUMN_LVL, wareset.getLvl());
		values.put(UrlandSQLiteHelper.COLUMN_LOC, wareset.getLoc());
		database.insertWithOnConflict(UrlandSQLiteHelper.TABLE_WEAR, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

}
