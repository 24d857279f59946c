/*
 * Shows an untitled message dialog through static show helpers that build it, display it and
 * return it. The constructors pick the infodlg or infodlgbig layout and store the text. onCreate
 * finds the message view and an optional no_button, fills in the text and makes the button
 * dismiss. Every dismissal passes through the dismiss listener to doDismiss, which runs the
 * onFinish callback if one was set.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import de.belrivex.urland.android.R;

public class InfoDialog extends Dialog {

	/**
	 * Resolves the string resource id against the given context before the dialog is built.
	 */
	public static InfoDialog show(Context c, int message) {
		InfoDialog dlg = new InfoDialog(c, c.getString(message));
		dlg.show();
		return dlg;
	}

	public static InfoDialog show(Context c, String message) {
		InfoDialog dlg = new InfoDialog(c, message);
		dlg.show();
		return dlg;
	}

	public static InfoDialog showBig(Context c, String message) {
		InfoDialog dlg = new InfoDialog(c,message,true);
		dlg.show();
		return dlg;
	}

	/**
	 * Only the show overload that takes a Runnable sets this; null means dismissal runs nothing.
	 */
	private Runnable onFinish = null;

	public static InfoDialog show(Context c, String message,
			Runnable onFinish) {
		InfoDialog result = new InfoDialog(c, message);
		result.onFinish = onFinish;
		result.show();
		return result;
	}

	TextView info;
	Button yesbutton;
	Button nobutton;
	private final String infoText;
	private final int contentview;

	/**
	 * Not cancelable, so the back key can't close it; the no button or a dismiss call must.
	 */
	public InfoDialog(Context context, String info) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infodlg);
		this.contentview = R.layout.infodlg;
		setCancelable(false);
		infoText = info;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//initialize the buttons and onclick behaviour
		nobutton = (Button) findViewById(R.id.no_button);
		info = (TextView) findViewById(R.id.yesnoinfo);
		if (infoText == null || info == null) {
			Log.w("Urland",
					"Dialog's message is null, ContentView:" + contentview);
			dismiss();
		}
		info.setText(infoText);
		// The layout may lack a no button, and then nothing in the dialog closes it on click.
		if (nobutton != null) {
			nobutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				doDismiss();
			}
		});
	}

	/**
	 * The big layout is used whatever the flag is; true only stretches the window to fill its
	 * parent in both directions.
	 */
	public InfoDialog(Context context, String info,boolean fullscreen) {
		super(context);
		infoText = info;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infodlgbig);
		this.contentview = R.layout.infodlgbig;
		if (fullscreen) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.FILL_PARENT;
			getWindow().setLayout(lp.width, lp.height);
		}
	}

	/**
	 * Runs from the dismiss listener set in onCreate, so onFinish runs after whichever path closed
	 * the dialog.
	 */
	public void doDismiss() {
		if (onFinish != null) {
			onFinish.run();
		}
	}

}
