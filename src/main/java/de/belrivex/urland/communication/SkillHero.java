package de.belrivex.urland.communication;

import android.app.Activity;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.view.util.CustomToast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Level up hero.
 * @see SecureBaseCommunication
 */
public class SkillHero extends SecureBaseCommunication {

    /**
     * Creates a new request to skill a hero.
     * @param activity The calling activity
     * @param heroId the ID of the hero to level up.
     * @param dex the points for dex.
     * @param str the points for str.
     * @param rec the points for rec.
     * @param health the points for health.
     * @param onFinish the callback to handle a successful operation.
     * @return SecureBaseCommunication
     */
    public static SkillHero createRequest(Activity activity,
                                                long heroId, int dex, int str, int rec, int health,
                                                Runnable onFinish){
        // Values are matched by key, not position. The order differs from the arguments, and
        // health is sent as "life". The server id comes from the launcher.
        final Map<String, String> params = createParams("hero", Long.toString(heroId),
                                                        "dex", Integer.toString(dex),
                                                        "rec", Integer.toString(rec),
                                                        "life", Integer.toString(health),
                                                        "str", Integer.toString(str),
                                                        "server", Long.toString(AndroidLauncher.getInstance().getServerId())
        );
        return new SkillHero(activity, params, onFinish);
    }

    /**
     * Used for both result toasts and their strings, so it must still be a usable activity when
     * the reply arrives.
     */
    private final Activity ctx;

    public SkillHero(Activity ctx, Map<String, String> params, Runnable onFinish) {
        super("skillHero.php", params, onFinish);
        this.ctx = ctx;
    }

    @Override
    protected void success() {
        try{
            JSONObject json = new JSONObject(result);
            // This endpoint reports success as "OK", not the "success" most other requests check.
            if(json.optString("status", "").equals("OK")){
                CustomToast.showToast(ctx, ctx.getString(R.string.skillsSaved));
                // Returning here is the only way to skip the failure handling below.
                return;
            }
        }catch (JSONException e){
            Log.e("Urland", e.getMessage(), e);
        }
        // Reached for a non-OK status and for unparseable JSON alike. doFinish is cleared before
        // error() runs.
        doFinish = false;
        CustomToast.showToast(ctx, ctx.getString(R.string.skillHeroError));
        error();
    }
}
