/*
 * Uses one recipe scroll through recipe.php; the amount is fixed at "1". A "failed" status toasts
 * a failure, "success" loads the produced item by the returned id and shows a gift notification on
 * the UI thread, and any other status toasts a recipe error. After any of these three outcomes,
 * the inventory is reloaded without a finisher and the city view pings at once. If parsing or
 * loading throws, both of those steps are skipped and doFinish is cleared.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.dialogs.GiftNotificationDialog;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class UseScroll extends SecureBaseCommunication {

	public static UseScroll createRequest(Activity act, Long server,
			Long cityId, Long id, Runnable onFinish) {
		UseScroll request;
		request = new UseScroll(act, createParams("server", server.toString(), "cityId",cityId.toString(), "amount", "1", "itemId", id.toString()), onFinish);
		return request;
	}
	
	private final Activity act;
	public UseScroll(Activity act, Map<String, String> params,
			Runnable onFinish) {
		super("recipe.php", params, onFinish);
		this.act = act;
		// A null activity skips blocking, but success() reads act in every branch.
		if(this.act != null) setBlocking(act);
	}

	@Override
	protected void success() {
		try {
			JSONObject res = new JSONObject(result);
            // The two defaults differ: a missing status yields "error" here, which is not
            // "failed", and "failed" below, which is not "success", so it falls through to the
            // recipe-error toast.
            if(res.optString("status", "error").equals("failed")) {
            	CustomToast.showToast(act, act.getString(R.string.recipeFailed));
            } else if(res.optString("status", "failed").equals("success")) {
            	Long id = res.getLong("id");
            	final Item item = AndroidLauncher.getInstance().loadItem(id);
            	act.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							GiftNotificationDialog.show(act, item);
						} catch(Throwable t) {
							Log.e("Urland", t.getMessage(), t);
						}
					}
				});
            	
            } else {
            	CustomToast.showToast(act, act.getString(R.string.recipeError));
            }
			// Passing null means no callback follows the reload.
			CommFactory.loadInventory(null, AndroidLauncher.getInstance().getServerId());
			CityViewActivity.getInstance().immediatePing();
		} catch(Exception e) {
			e.printStackTrace();
			doFinish = false;
		}
	}

}
