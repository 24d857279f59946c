/*
 * Loads the recipe inventory for a server while blocking the build activity. Each "data" entry
 * becomes a RecipeInventory with amount "a" and the recipe the world finds for id "t". The
 * finished list is handed to that same activity.
 */
package de.belrivex.urland.communication;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.pojo.RecipeInventory;
import de.belrivex.urland.view.BuildActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadRecipes extends SecureBaseCommunication {

	public static LoadRecipes createRequest(BuildActivity act, Long serverId, Runnable onFinish) {
		LoadRecipes r = new LoadRecipes(act, createParams("server", serverId.toString()), onFinish);
		return r;
	}

	/**
	 * Both the blocking target and the receiver of the parsed list.
	 */
	private final BuildActivity act;

	public LoadRecipes(BuildActivity act, Map<String, String> params, Runnable onFinish) {
		super("recipe.php", params, onFinish);
		setBlocking(act);
		this.act = act;
	}

	@Override
	protected void success() {
		try {
			JSONObject j = new JSONObject(result);
			// The list is passed on even when "data" is missing, so the activity then gets an
			// empty list.
			List<RecipeInventory> inv = new LinkedList<RecipeInventory>();
			if (j.has("data")) {
				JSONArray data = j.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject jo = data.getJSONObject(i);
					RecipeInventory ri = new RecipeInventory();
					ri.amount = jo.getInt("a");
					ri.recipe = AndroidLauncher.getInstance().getWorld().findRecipe(jo.getInt("t"));
					inv.add(ri);
				}
			}
			// The list goes to the activity on the calling thread, without runOnUiThread.
			act.setRecipeInventory(inv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
