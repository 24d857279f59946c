/*
 * Persists Troop objects in the "troop" table, sharing the eight-column plus resource-cost layout,
 * with maxlevel holding the carry value. On load, parseJson reads research and housing
 * requirements and then the combat and movement stats from the json column. Those stat keys are
 * read with getInt and are therefore mandatory; carry exists both as a column and in json, and the
 * json value overwrites the column one when parsing gets that far.
 */
package de.belrivex.urland.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.Requirement;
import de.belrivex.urland.pojo.ResourceCost;
import de.belrivex.urland.pojo.Troop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TroopDAO extends GenericDAO<Troop> {
	
	/**
	 * Order must match cursorToObject; resource columns start at index 8.
	 */
	private String[] allColumns = {"_id", "name", "serverid", "json", "buildtime",
			"maxlevel", "image", "description",
			"wood", "stone", "flesh", "plant",
			"water", "gold", "ore", "rune1", "rune2"};

	public TroopDAO(AndroidLauncher context) {
		super(context);
		this.tableName = "troop";
	}
	
	@Override
	public Troop cursorToObject(Cursor cursor){
		Troop troop = new Troop();
		troop.setId(cursor.getLong(0));
		troop.setName(cursor.getString(1));
		troop.setServerId(cursor.getLong(2));
		troop.setJson(cursor.getString(3));
		troop.setBuildTime(cursor.getInt(4));
		// the maxlevel column holds the carry value for troops
		troop.setCarry(cursor.getInt(5));
		troop.setImg(cursor.getString(6));
		troop.setDescription(cursor.getString(7));
		ResourceCost resources = new ResourceCost();
		
		super.readResourceCost(resources, cursor, 8);
		
		troop.setResources(resources);
		this.parseJson(troop);
		return troop;
	}

	@Override
	public String[] getColumns() {
		return allColumns;
	}
	
	public void deleteEntry(Troop comment) {
	    Long id = comment.getId();
	    System.out.println("Troop deleted with id: " + id);
	    // Deletes by _id only, without checking serverid.
	    database.delete(this.tableName, "_id = " + id, null);
	  }
	
	public Troop loadTroop(Long serverId, Long id){
		return this.findObjectByQuery("_id = ? and serverid = ?", id.toString(), serverId.toString());
	}

	public void store(Troop obj) {
		ContentValues values = new ContentValues();
		values.put("_id", obj.getId());
		values.put("name", obj.getName());
		values.put("serverid", obj.getServerId());
		
		values.put("json", obj.getJson());
		values.put("buildtime", obj.getBuildTime());
		// Carry is written into maxlevel, the column cursorToObject reads it back from.
		values.put("maxlevel", obj.getCarry());
		values.put("image", obj.getImg());
		values.put("description", obj.getDescription());
		
		addResourceCost(values,obj.getResources());
		
		database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * The stat keys use getInt, so a missing key throws. Example: json without "speed" leaves
	 * buildAt through carry set but speed and type untouched.
	 */
	public void parseJson(Troop troop){
		try {
			JSONObject json = new JSONObject(troop.getJson());
			
			JSONArray arr = json.optJSONArray("rt");
			if(arr !=  null){
				for(int i = 0; i< arr.length();i++){
					JSONObject obj = arr.getJSONObject(i);
					Requirement req = new Requirement(obj.getInt("fl"),Requirement.RESEARCH, obj.getInt("t"), obj.getInt("l"));
					troop.getRequirements().add(req);
				}
			}
			
			arr = json.optJSONArray("rh");
			if(arr !=  null){
				for(int i = 0; i< arr.length();i++){
					JSONObject obj = arr.getJSONObject(i);
					Requirement req = new Requirement(obj.getInt("fl"),Requirement.HOUSING, obj.getInt("t"), obj.getInt("l"));
					troop.getRequirements().add(req);
				}
			}
			
			// Stats are set in this order, so a failure on one key leaves every later field unset.
			troop.setBuildAt(json.getInt("buildAt"));
			// The json keys differ from setter names: "atk" feeds setStr and "def" feeds setRec.
			troop.setStr(json.getInt("atk"));
			troop.setDex(json.getInt("dex"));
			troop.setRec(json.getInt("def"));
			troop.setLife(json.getInt("life"));
			// Overwrites the carry value read from the maxlevel column.
			troop.setCarry(json.getInt("carry"));
			troop.setSpeed(json.getInt("speed"));
			troop.setType(json.getInt("type"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
