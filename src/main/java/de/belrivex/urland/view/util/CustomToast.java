/*
 * Shows a long toast at the bottom of the screen, built from the app's custom toast layout with a
 * message and an optional image. Both static helpers post the construction and show to the
 * activity's UI thread, so callers need not be on it. An image value of 0 means no image is set.
 */
package de.belrivex.urland.view.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.belrivex.urland.android.R;

public class CustomToast {

	private final Activity context;
	private final String message;
	private final int imageRes;

	public static void showToast(final Activity context, final String message) {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CustomToast ct = new CustomToast(context, message, 0);
				ct.show();
			}
		});
	}

	public static void showToast(final Activity context, final String message, final int image) {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CustomToast ct = new CustomToast(context, message, image);
				ct.show();
			}
		});
	}

	public CustomToast(Activity context, String message, int imageRes) {
		this.context = context;
		this.message = message;
		this.imageRes = imageRes;
	}

	public void show() {

		LayoutInflater inflater = context.getLayoutInflater();
		// Inflate the Layout
		View layout = inflater.inflate(R.layout.toast, (ViewGroup) context.findViewById(R.id.toast_layout_root));
		// If the inflated layout has no text view with this id, the method returns without showing
		// anything.
		TextView text = (TextView) layout.findViewById(android.support.design.R.id.text);
		if (text != null) {
			text.setText(message);
			if (imageRes != 0) {
				ImageView iv = (ImageView) layout.findViewById(android.support.design.R.id.image);
				// Only the non-zero case touches the image view, so a layout without it works for
				// plain messages.
				iv.setImageResource(imageRes);
			}

			// The application context is used for the toast itself, while the activity is still
			// needed for inflation and lookups.
			Toast toast = new Toast(context.getApplicationContext());

			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
		}
	}
}
