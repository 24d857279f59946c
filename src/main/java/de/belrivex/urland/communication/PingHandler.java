/*
 * Pings the city view's current city every five seconds through a Handler while started. The
 * started flag keeps at most one scheduled chain. immediatePing stops the chain, sends a forced
 * ping at once and restarts the chain, so the next regular ping comes five seconds later.
 */
package de.belrivex.urland.communication;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.view.CityViewActivity;

public class PingHandler {

	protected boolean started = false;
	private final CityViewActivity cityView;

	public PingHandler(CityViewActivity cityView) {
		this.cityView = cityView;
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				CommFactory.ping(cityView.getCurrentCity().getId(),
						(int) AndroidLauncher.getInstance().getServerId());
			} catch (Exception e) {
				Log.e("Urland", e.getMessage(), e);
			}
			// Rescheduling comes after the try, so a failed ping does not end the loop; only
			// stopPing's removeCallbacks does.
			mHandler.postDelayed(mRunnable, 5000);
		}
	};

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates it. The
	 * runnable therefore runs on the thread that constructed this object.
	 */
	protected Handler mHandler = new Handler();

	public void immediatePing(Context c) {
		stopPing();
		CommFactory.forcePing(c, cityView.getCurrentCity().getId(),
				(int) AndroidLauncher.getInstance().getServerId());
		startPing();
	}

	public void startPing() {
		// The flag keeps repeated calls from posting a second runnable, which would double the
		// ping rate.
		if (!started) {
			started = true;
			mHandler.postDelayed(mRunnable, 5000l);
		}
	}

	public void stopPing() {
		if (started) {
			started = false;
			mHandler.removeCallbacks(mRunnable);
		}
	}
}
