/*
 * Shows a cancelable prompt with two buttons: back only closes it, while the Facebook button asks
 * the launcher to start its Facebook connection and then closes the prompt.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.view.CityViewActivity;

public class FacebookReminder extends CustomDialogClass {

	
	public static void showDialog(CityViewActivity a) {
		FacebookReminder cd = new FacebookReminder(a);
		cd.setCancelable(true);
		cd.show();
	}
	

    public FacebookReminder(Activity a) {
		super(a,R.layout.dialog_facebookconnect);
		this.useBackground = false;
		this.fullScreen = false;
	}
    
    @Override
    public void onCreate(Bundle saved){
    	super.onCreate(saved);

    	LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        Button button = (Button) findViewById(R.id.back_button);
		button.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		
		button = (Button) findViewById(R.id.fb_button);
		button.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				connect();
				
			}
		});
        
        
    }
    
    /**
     * Starts the connection with a null argument and dismisses as soon as that call returns.
     */
    public void connect(){
    	AndroidLauncher.getInstance().facebookConnect(null);
    	dismiss();
    	
    }
}
