/*
 * Cancelable dialog for creating a hero in the current city with a name and a portrait. The left
 * and right buttons step a portrait number that wraps within 1..maxPortrait and reload the
 * matching image from internal game files. Ok checks the trimmed name length and sends the trimmed
 * name and portrait number through CommFactory.createHero, then closes.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.badlogic.gdx.Gdx;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.view.util.CustomToast;

public class CreateHeroDialog extends CustomDialogClass {

	private EditText newname;
	private Button okButton;
	private Runnable onOk;
	/**
	 * The portrait number is 1-based and kept between 1 and maxPortrait. It selects
	 * data/hero/hero<portrait>.png.
	 */
	protected int portrait = 1;
	protected int maxPortrait = 30;
	private ImageView portraitImage;

	public CreateHeroDialog(Activity context) {
		super(context, R.layout.dialog_createhero);

		useBackground = false;
		fullScreen = false;

		setCancelable(true);
	}

	public static void showDialog(Activity activity, Runnable runnable) {
		final CreateHeroDialog result = new CreateHeroDialog(activity);
		result.setOnOk(runnable);
		result.setCancelable(true);
		result.show();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// okButton first holds the back button for its dismiss listener and is later reassigned to
		// the ok button.
		okButton = (Button) findViewById(R.id.back_button);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		ImageButton leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				portraitLeft();
			}
		});

		ImageButton rightButton = (ImageButton) findViewById(R.id.rightButton);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				portraitRight();
			}
		});

		okButton = (Button) findViewById(R.id.ok_button);

		newname = (EditText) findViewById(R.id.heroName);
		portraitImage = (ImageView) findViewById(R.id.detailimg);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				okClicked();
			}
		});
		
		// This must run after portraitImage is looked up, or updatePortrait would dereference a
		// null view. It shows portrait 1 at start.
		updatePortrait();
	}

	public void setOnOk(Runnable onOk) {
		this.onOk = onOk;
	}

	public void okClicked() {
		// Trimmed names under 4 characters get the toast, and there is no upper bound. The trimmed
		// name is what gets sent.
		if (newname.getText().toString().trim().length() < 4) {
			CustomToast.showToast(c, c.getString(R.string.invalidNameLength));
		} else {

			CommFactory.createHero(c, AndroidLauncher.getInstance().getCurrentCity().getId(),
					newname.getText().toString().trim(), portrait, onOk);

			dismiss();
		}
	}

	public void portraitRight(){
		portrait++;
		// The portrait wraps forward, so stepping right from 30 gives 1.
		if(portrait > maxPortrait )portrait = 1;
		updatePortrait();
	}
	public void portraitLeft(){
		portrait--;
		// The portrait wraps backward, so stepping left from 1 gives maxPortrait (30).
		if(portrait < 1 )portrait = maxPortrait;
		updatePortrait();
	}
	public void updatePortrait(){
		// The PNG is read and decoded on the calling thread from the libGDX internal file store on
		// each change.
		portraitImage.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/hero/hero" + portrait + ".png").read()));
	}
}
