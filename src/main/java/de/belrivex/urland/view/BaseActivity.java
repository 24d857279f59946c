/*
 * Pauses the game music when the app leaves the foreground, using one visibility flag shared by
 * every activity. onPause clears the flag and schedules a check 2000 ms later. If no activity has
 * set the flag again in onResume by then, the music is paused, so moving between screens keeps it
 * playing.
 */
package de.belrivex.urland.view;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import de.belrivex.urland.UrLand;

public class BaseActivity extends AppCompatActivity {

    protected static boolean isVisible = false;
    private static Handler customHandler = null;
    private static Runnable mRunnable = new Runnable(){
        @Override
        public void run(){
            try {
                if (!isVisible && UrLand.instance != null && UrLand.instance.getMusicManager() != null)
                    UrLand.getInstance().getMusicManager().pause();
            }
            catch (Exception exc) {
                Log.w("Urland", exc.getMessage(), exc);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;

        try {
            // The handler is created on the first pause; later pauses remove the pending check, so
            // only one stays queued.
            if (customHandler == null)
                customHandler = new Handler();
            else
                customHandler.removeCallbacks(mRunnable);
            customHandler.postDelayed(mRunnable, 2000);
        }
        catch (Exception exc) {
            Log.w("Urland", exc.getMessage(), exc);
        }
    }

}
