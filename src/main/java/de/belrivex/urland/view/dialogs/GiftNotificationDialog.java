/*
 * Shows one item's name, short description, optional long description and image in a cancelable
 * dialog, used both for gift notices with a count and for plain item details. The static show
 * overloads pick the layout and the count, and closing the dialog tells a CityViewActivity host
 * through giftNotificationClosed.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.view.CityViewActivity;

public class GiftNotificationDialog extends CustomDialogClass {

	
	public static void show(CityViewActivity a, Integer amount,Item item) {
		GiftNotificationDialog cd = new GiftNotificationDialog(a,amount,item,R.layout.dialog_giftnotification);
		cd.setCancelable(true);
		cd.show();
	}
	
	public static void show(CityViewActivity a, Integer amount,Item item,int layout) {
		GiftNotificationDialog cd = new GiftNotificationDialog(a,amount,item,layout);
		cd.setCancelable(true);
		cd.show();
	}
	
	public static void show(Activity a,Item item) {
		// Item details use a count of 1, so the name appears without a prefix, and the host may be
		// any Activity.
		GiftNotificationDialog cd = new GiftNotificationDialog(a,1L,item,R.layout.dialog_itemdetail);
		cd.setCancelable(true);
		cd.show();
	}
	
	public static void show(CityViewActivity a,Item item,int layout) {
		GiftNotificationDialog cd = new GiftNotificationDialog(a,1L,item,layout);
		cd.setCancelable(true);
		cd.show();
	}
	

	
	private final long amount;
	private final Item item;
	private final Activity activity;

    public GiftNotificationDialog(Activity a,long l,Item item,int layout) {
		super(a,layout);
		amount = l;
		this.item = item;
		this.activity = a;
		this.useBackground = false;
		this.fullScreen = false;
	}


    
    @Override
    public void onCreate(Bundle saved){
    	super.onCreate(saved);

    	
    	TextView nameText = (TextView) findViewById(R.id.detailName);
    	// Counts below 2 show the bare name; a count of 5 shows as "5x " followed by the name.
    	if(amount<2){
    		nameText.setText(item.getName());
    	}else{
    		nameText.setText(amount+"x "+item.getName());
    	}
        
        TextView shortText = (TextView) findViewById(R.id.detailShort);
        shortText.setText(item.getShortDesc());
        
        // the long description only exists in some layouts
        nameText = (TextView) findViewById(R.id.detailLong);
        if(nameText!=null){
        	nameText.setText(item.getLongDesc());
        }


    	ImageView itemImg = (ImageView) findViewById(R.id.detailimg);   	
    	// The image is loaded only for a non-empty image name; otherwise the layout's own image
    	// stays.
    	if(item.getImg()!=null&&!("".equals(item.getImg()))){
    		itemImg.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(item.getImg())));
    	}
    	
        Button button = (Button) findViewById(R.id.no_button);
		button.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		
		// Runs on every dismissal, including a cancel by back, but only a CityViewActivity host is
		// notified.
		this.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(activity instanceof CityViewActivity ){
					((CityViewActivity) activity).giftNotificationClosed();
				}
				
			}
		});
        
    }
}
