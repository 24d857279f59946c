/*
 * Maps rows of the "race" table to Race objects and back, using the database handle, tableName
 * field and findObjectByQuery supplied by GenericDAO. cursorToObject reads columns by position, so
 * it depends on getColumns returning allColumns in exactly this order, and store writes the same
 * nine columns by name as an insert-or-replace.
 */
package de.belrivex.urland.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.Race;

public class RaceDAO extends GenericDAO<Race> {
	
	/**
	 * Order matters: cursorToObject reads indexes 0 to 8 in this sequence, so adding or moving a
	 * column means changing both places together.
	 */
	private String[] allColumns = {"_id","name","serverid","description","consumes","image","build","research","train"};

	public RaceDAO(AndroidLauncher context) {
		super(context);
		this.tableName = "race";
	}
	
	@Override
	public Race cursorToObject(Cursor cursor){
		Race race = new Race();
		race.setId(cursor.getLong(0));
		race.setName(cursor.getString(1));
		race.setServerId(cursor.getLong(2));
		race.setDescription(cursor.getString(3));
		race.setConsumes(cursor.getString(4));
		race.setImage(cursor.getString(5));
		race.setBuild(cursor.getInt(6));
		race.setResearch(cursor.getInt(7));
		race.setTrain(cursor.getInt(8));
		return race;
	}

	@Override
	public String[] getColumns() {
		return allColumns;
	}
	
	public void deleteEntry(Race comment) {
	    Long id = comment.getId();
	    
	    // Deletes by _id alone; the id is concatenated into the where clause, and a null id gives
	    // "_id = null", which in SQL matches no row.
	    database.delete(this.tableName, "_id = " + id, null);
	  }
	
	public Race loadRace(Long serverId, Long id){
		// Both keys must match, so the same _id stored under another serverid is not found; id and
		// serverId must be non-null because toString is called on them.
		return this.findObjectByQuery("_id = ? and serverid = ?", id.toString(), serverId.toString());
	}

	public void store(Race obj) {
		ContentValues values = new ContentValues();
		values.put("_id", obj.getId());
		values.put("name", obj.getName());
		values.put("serverid", obj.getServerId());
		
		values.put("description", obj.getDescription());
		values.put("consumes", obj.getConsumes());
		values.put("image", obj.getImage());
		values.put("build", obj.getBuild());
		values.put("research", obj.getResearch());
		values.put("train", obj.getTrain());
		
		// With CONFLICT_REPLACE a row clashing with an existing one on a unique constraint
		// replaces it, so store serves for both insert and update.
		database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

}
