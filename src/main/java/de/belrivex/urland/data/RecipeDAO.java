/*
 * Persists Recipe objects in the "recipe" table, whose layout is eight fixed columns followed by
 * nine resource-cost columns that GenericDAO's readResourceCost and addResourceCost handle. The
 * maxlevel column is reused to hold the produced item id. Requirements are not stored in columns:
 * each load reparses the json column through parseJson and appends Requirement objects to the
 * freshly built Recipe.
 */
package de.belrivex.urland.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.Recipe;
import de.belrivex.urland.pojo.Requirement;
import de.belrivex.urland.pojo.Research;
import de.belrivex.urland.pojo.ResourceCost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeDAO extends GenericDAO<Recipe> {

	/**
	 * Positions 8 onward (wood through rune2) form the block that readResourceCost reads starting
	 * at offset 8, so this order must stay in step with cursorToObject.
	 */
	private String[] allColumns = { "_id", "name", "serverid", "json",
			"buildtime", "maxlevel", "image", "description", "wood", "stone",
			"flesh", "plant", "water", "gold", "ore", "rune1", "rune2" };

	public RecipeDAO(AndroidLauncher context) {
		super(context);
		this.tableName = "recipe";
	}

	@Override
	public Recipe cursorToObject(Cursor cursor) {
		Recipe recipe = new Recipe();
		recipe.setId(cursor.getLong(0));
		recipe.setName(cursor.getString(1));
		recipe.setServerId(cursor.getLong(2));
		recipe.setJson(cursor.getString(3));
		recipe.setBuildTime(cursor.getInt(4));
		// the maxlevel column holds the produced item id for recipes
		recipe.setProducedItemId(cursor.getLong(5));
		recipe.setImg(cursor.getString(6));
		recipe.setDescription(cursor.getString(7));
		ResourceCost resources = new ResourceCost();

		// Offset 8 is the index of "wood" in allColumns; the superclass fills the resource cost
		// from there onward.
		super.readResourceCost(resources, cursor, 8);

		recipe.setResources(resources);
		// Runs after every other field is set, on the Recipe created above, so requirements from
		// json are added to this new object only.
		this.parseJson(recipe);
		return recipe;
	}

	@Override
	public String[] getColumns() {
		return allColumns;
	}

	/**
	 * Removes from the recipe table the row whose _id equals the given object's id, logging it
	 * first.
	 */
	public void deleteEntry(Research comment) {
		Long id = comment.getId();
		System.out.println("Recipe deleted with id: " + id);
		database.delete(this.tableName, "_id = " + id, null);
	}

	public Recipe loadRecipe(Long serverId, Long id) {
		return this.findObjectByQuery("_id = ? and serverid = ?",
				id.toString(), serverId.toString());
	}

	public void store(Recipe obj) {
		ContentValues values = new ContentValues();
		values.put("_id", obj.getId());
		values.put("name", obj.getName());
		values.put("serverid", obj.getServerId());

		values.put("json", obj.getJson());
		values.put("buildtime", obj.getBuildTime());
		// Produced item id goes into maxlevel, matching how cursorToObject reads column 5 back.
		values.put("maxlevel", obj.getProducedItemId());
		values.put("image", obj.getImg());
		values.put("description", obj.getDescription());

		addResourceCost(values, obj.getResources());

		database.insertWithOnConflict(tableName, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Reads three optional arrays: "rt" and "rh" entries become RESEARCH and HOUSING requirements
	 * from keys fl, t and l, and "ri" entries become ITEM requirements. Example:
	 * {"ri":[{"t":5,"a":3}]} adds Requirement(1, ITEM, 5, 3).
	 */
	public void parseJson(Recipe recipe) {
		try {
			JSONObject json = new JSONObject(recipe.getJson());

			// optJSONArray returns null when the key is absent or not an array, hence the null
			// check before looping.
			JSONArray arr = json.optJSONArray("rt");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					Requirement req = new Requirement(obj.getInt("fl"),
							Requirement.RESEARCH, obj.getInt("t"),
							obj.getInt("l"));
					recipe.getRequirements().add(req);
				}
			}

			arr = json.optJSONArray("rh");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					Requirement req = new Requirement(obj.getInt("fl"),
							Requirement.HOUSING, obj.getInt("t"),
							obj.getInt("l"));
					recipe.getRequirements().add(req);
				}
			}

			arr = json.optJSONArray("ri");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					// Item entries have no "fl" or "l"; the first argument is fixed at 1 and the
					// amount "a" takes the last position.
					Requirement req = new Requirement(1, Requirement.ITEM,
							obj.getInt("t"), obj.getInt("a"));
					recipe.getRequirements().add(req);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
