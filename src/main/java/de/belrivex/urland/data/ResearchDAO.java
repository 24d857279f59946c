/*
 * Persists Research objects in the "research" table with the same eight fixed columns plus
 * resource-cost block as recipes, here storing a real maximum level in maxlevel. Each load
 * rebuilds the object from columns, then parseJson reads the json column for research and housing
 * requirements and five further settings that have no columns of their own.
 */
package de.belrivex.urland.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.Requirement;
import de.belrivex.urland.pojo.Research;
import de.belrivex.urland.pojo.ResourceCost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResearchDAO extends GenericDAO<Research> {

	/**
	 * Same layout as the recipe and troop tables; indexes 8 onward are read by readResourceCost.
	 */
	private String[] allColumns = { "_id", "name",
			"serverid", "json",
			"buildtime", "maxlevel",
			"image", "description",
			"wood", "stone", "flesh",
			"plant", "water", "gold",
			"ore", "rune1", "rune2" };

	public ResearchDAO(AndroidLauncher context) {
		super(context);
		this.tableName = "research";
	}

	@Override
	public Research cursorToObject(Cursor cursor) {
		Research research = new Research();
		research.setId(cursor.getLong(0));
		research.setName(cursor.getString(1));
		research.setServerId(cursor.getLong(2));
		research.setJson(cursor.getString(3));
		research.setBuildTime(cursor.getInt(4));
		research.setMaxLevel(cursor.getInt(5));
		research.setImg(cursor.getString(6));
		research.setDescription(cursor.getString(7));
		ResourceCost resources = new ResourceCost();

		super.readResourceCost(resources, cursor, 8);

		research.setResources(resources);
		// Must follow setJson, since parseJson reads the json text set above.
		this.parseJson(research);
		return research;
	}

	@Override
	public String[] getColumns() {
		return allColumns;
	}

	/**
	 * Logs the id, then deletes by _id alone regardless of serverid.
	 */
	public void deleteEntry(Research comment) {
		Long id = comment.getId();
		System.out.println("Research deleted with id: " + id);
		database.delete(this.tableName, "_id = " + id, null);
	}

	public Research loadResearch(Long serverId, Long id) {
		return this.findObjectByQuery("_id = ? and serverid = ?",
				id.toString(), serverId.toString());
	}

	public void store(Research obj) {
		ContentValues values = new ContentValues();
		values.put("_id", obj.getId());
		values.put("name", obj.getName());
		values.put("serverid", obj.getServerId());

		values.put("json", obj.getJson());
		values.put("buildtime", obj.getBuildTime());
		// Unlike recipes and troops, maxlevel here holds the research's own maximum level.
		values.put("maxlevel", obj.getMaxLevel());
		values.put("image", obj.getImg());
		values.put("description", obj.getDescription());

		addResourceCost(values, obj.getResources());

		database.insertWithOnConflict(tableName, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The five scalar settings use opt calls with defaults, so absent keys give "", 0, false and 0
	 * rather than throwing. Example: {"percent":10} gives percent 10, kind "", hidden false, race
	 * restriction 0.
	 */
	public void parseJson(Research research) {
		try {
			JSONObject json = new JSONObject(research.getJson());

			JSONArray arr = json.optJSONArray("rt");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					Requirement req = new Requirement(obj.getInt("fl"),
							Requirement.RESEARCH, obj.getInt("t"),
							obj.getInt("l"));
					research.getRequirements().add(req);
				}
			}

			arr = json.optJSONArray("rh");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					Requirement req = new Requirement(obj.getInt("fl"),
							Requirement.HOUSING, obj.getInt("t"),
							obj.getInt("l"));
					research.getRequirements().add(req);
				}
			}

			// Reached only if both requirement loops finish; an entry missing fl, t or l throws
			// and skips all five settings below.
			research.setAffects(json.optString("affects", ""));
			research.setPercent(json.optInt("percent", 0));
			research.setKind(json.optString("kind", ""));
			research.setHidden(json.optBoolean("hidden", false));
			// The json key is "restrict"; 0 when absent.
			research.setRaceRestriction(json.optLong("restrict", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
