/*
 * Loads the teacher of one city from cityTeacher.php. It stores a CityTeacher built from the name
 * and skill fields on the BuildActivity given at creation.
 */
package de.belrivex.urland.communication;

import android.util.Log;

import de.belrivex.urland.pojo.CityTeacher;
import de.belrivex.urland.view.BuildActivity;

import java.util.Map;

import org.json.JSONObject;

public class LoadCityTeacher extends SecureBaseCommunication {

    /**
     * The activity is kept alongside the blocking context so that success can write its teacher
     * field directly.
     */
    private final BuildActivity act;


    public static LoadCityTeacher createRequest(
            final BuildActivity activity, final Long serverId, final Long cityid,
            final Runnable onFinish) {
        LoadCityTeacher r = new LoadCityTeacher(activity, createParams("server",
                serverId.toString(),
                "city", cityid.toString()),
             onFinish);
        return r;
    }

    /**
     * Unlike several other loaders, this constructor calls setBlocking without a null check.
     */
    public LoadCityTeacher(BuildActivity activity, Map<String, String> params, Runnable onFinish) {
        super("cityTeacher.php", params, onFinish);
        setBlocking(activity);
        act = activity;
    }


    @Override
    protected void success() {
        try {
            JSONObject j = new JSONObject(result);
            CityTeacher ct = new CityTeacher();
            // Without a data key, an empty CityTeacher is still assigned and replaces any earlier
            // one. If data has a name but no skill, the exception skips the assignment and the old
            // teacher stays.
            if(j.has("data")) {
                JSONObject jo = j.getJSONObject("data");
                ct.name = jo.getString("name");
                ct.skillId = jo.getLong("skill");
            }

            act.teacher = ct;

        } catch (Exception e) {
            Log.w("Urland", e.getMessage(), e);

        }
    }

}
