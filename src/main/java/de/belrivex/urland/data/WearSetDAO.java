/*
 * Maps rows of the wearset table to WearableSet objects and back, on top of GenericDAO. The
 * constructor names the table, and getColumns supplies the column order that cursorToObject reads
 * by index. loadSet fetches one set by id and server id, and store upserts one set with
 * replace-on-conflict.
 */
package de.belrivex.urland.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.WearableSet;

public class WearSetDAO extends GenericDAO<WearableSet> {
	
	/**
	 * The indices in cursorToObject follow this order, so troops is index 10 and size is index 13.
	 * Keep this array, cursorToObject and store in step when adding a column.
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
			UrlandSQLiteHelper.COLUMN_SIZE
			};
	
	public WearSetDAO(AndroidLauncher context) {
		super(context);
		this.tableName = UrlandSQLiteHelper.TABLE_WEARSET;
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
	public WearableSet cursorToObject(Cursor cursor) {
		// Reads all 14 columns by position from the cursor's current row into a new WearableSet.
		// The cursor is not moved, so it must already be positioned on a row.
		WearableSet wearableSet = new WearableSet();

		wearableSet.setId(cursor.getLong(0));
		wearableSet.setName(cursor.getString(1));
		wearableSet.setServerid(cursor.getLong(2));
		wearableSet.setDesc(cursor.getString(3));
		wearableSet.setImg(cursor.getString(4));
		wearableSet.setStr(cursor.getInt(5));
		wearableSet.setDex(cursor.getInt(6));
		wearableSet.setRec(cursor.getInt(7));
		wearableSet.setLife(cursor.getInt(8));
		wearableSet.setCarry(cursor.getInt(9));
		wearableSet.setTroops(cursor.getInt(10));
		wearableSet.setMulti(cursor.getInt(11));
		wearableSet.setSpeed(cursor.getInt(12));
		wearableSet.setSize(cursor.getInt(13));
		
		return wearableSet;
	}

	
	
	/**
	 * Placeholders are bound in clause order, id then serverId, which is the reverse of the
	 * parameter order. A null argument fails in toString before any query runs.
	 */
	public WearableSet loadSet(Long serverId, Long id) {
		return findObjectByQuery(UrlandSQLiteHelper.COLUMN_ID + " = ? and "+UrlandSQLiteHelper.COLUMN_SERVERID+" = ?", id.toString(), serverId.toString());
	}

	/**
	 * Replace-on-conflict is keyed on _id alone. Storing a set whose id already exists, even under
	 * a different server id, replaces that whole row with the values taken from this object.
	 */
	public void store(WearableSet wareset) {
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
		values.put(UrlandSQLiteHelper.COLUMN_SIZE, wareset.getSize());
		database.insertWithOnConflict(UrlandSQLiteHelper.TABLE_WEARSET, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

}
