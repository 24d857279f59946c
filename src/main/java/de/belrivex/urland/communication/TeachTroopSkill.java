package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.CityTeacher;
import de.belrivex.urland.view.BuildActivity;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONObject;

/**
 * Learn new troop skill.
 * @see SecureBaseCommunication
 */
public class TeachTroopSkill extends SecureBaseCommunication {

    /**
     * Creates a new request on the cityTeacher.php.
     * @param activity The calling activity.
     * @param server the current server id.
     * @param city the city id.
     * @param selHero the hero id.
     * @param selectedSkill the currently selected skill.
     * @param newSkillId the selected skill from teacher.
     * @param newLevel the new level of skill.
     * @return SecureBaseCommunication
     */
    public static TeachTroopSkill createRequest(BuildActivity activity, Long server, Long city, Long selHero, Long selectedSkill, Long newSkillId, Integer newLevel) {
        // Same endpoint and keys as hero teaching, hero id included. Only the "action" value
        // "teachtroop" differs.
        final Map<String, String> params = createParams("server", server.toString(),
                "city", city.toString(),
                "hero", selHero.toString(),
                "oldskill", selectedSkill.toString(),
                "newskill", newSkillId.toString(),
                "action", "teachtroop");

        // No finish callback is passed. success() does its own follow-up.
        final TeachTroopSkill chat = new TeachTroopSkill(activity, params, null);
        return chat;
    }

    private final BuildActivity act;

    /**
     * Creates a new request to teach a troop skill.
     * @param params the params.
     * @param activity The calling activity
     * @param onFinish the callback to handle a successful operation.
     */
    public TeachTroopSkill(BuildActivity activity, final Map<String, String> params, Runnable onFinish) {
        super("cityTeacher.php", params, onFinish);
        setBlocking(activity);
        this.act = activity;
    }

    /**
     * Success handle.
     */
    @Override
    protected void success() {
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            final CityTeacher teacher = new CityTeacher();
            if(json.optString("status", "").equals("success")){
                // Toast and ping are posted to the UI thread. Unlike hero teaching, no hero list
                // refresh follows.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.showToast(act, act.getString(R.string.skillTroopSuccess));
                        CityViewActivity.getInstance().immediatePing();
                    }
                });
            }else{
                // A non-success status goes through the overridden error(), which adds the
                // teach-error toast.
                error();
            }

        } catch (Exception e) {
            // Parse errors are only logged as warnings. No error toast is shown.
            Log.w("Urland", e.getMessage(),e);
        }
    }

    @Override
    public void error() {
        // Base error handling runs first, then the teach-error toast, for every error() call.
        super.error();
        CustomToast.showToast(act, act.getString(R.string.teachError));
    }
}
