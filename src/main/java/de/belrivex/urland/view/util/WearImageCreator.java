/*
 * Fills an ImageView or ImageButton for a worn item: the foreground image shows the item's
 * enforced level, and when the wearable has an image name the background becomes the bitmap
 * AndroidLauncher returns for that name. The two static helpers create a short-lived instance
 * around the given Context and delegate to the matching instance method.
 */
package de.belrivex.urland.view.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.WearableInventory;

public class WearImageCreator {

    /**
     * Used only to get the Resources needed to wrap the background bitmap.
     */
    private final Context context;

    public WearImageCreator(Context c) {
        this.context = c;
    }

    /**
     * Expects a non-null wi; unlike fillButton, it does not check for null.
     */
    public void fillImage(ImageView v, WearableInventory wi) {
        // Levels 0 to 9 map to enf0 through enf9; any other value, including negatives and
        // anything above 10, shows enf10.
        if (wi.getEnforced() == 0) {
            v.setImageResource(R.drawable.enf0);
        } else if (wi.getEnforced() == 1) {
            v.setImageResource(R.drawable.enf1);
        } else if (wi.getEnforced() == 2) {
            v.setImageResource(R.drawable.enf2);
        } else if (wi.getEnforced() == 3) {
            v.setImageResource(R.drawable.enf3);
        } else if (wi.getEnforced() == 4) {
            v.setImageResource(R.drawable.enf4);
        } else if (wi.getEnforced() == 5) {
            v.setImageResource(R.drawable.enf5);
        } else if (wi.getEnforced() == 6) {
            v.setImageResource(R.drawable.enf6);
        } else if (wi.getEnforced() == 7) {
            v.setImageResource(R.drawable.enf7);
        } else if (wi.getEnforced() == 8) {
            v.setImageResource(R.drawable.enf8);
        } else if (wi.getEnforced() == 9) {
            v.setImageResource(R.drawable.enf9);
        } else {
            v.setImageResource(R.drawable.enf10);
        }

        // With a null or empty image name the background is left as it was, so a reused view keeps
        // its earlier background.
        if (wi.getWearable().getImg() != null && !"".equals(wi.getWearable().getImg())) {
            v.setBackgroundDrawable(
                    new BitmapDrawable(context.getResources(), AndroidLauncher.getInstance().getBitmap(wi.getWearable().getImg()))
            );
        }
    }

    /**
     * A null wi leaves the button unchanged; otherwise the same level mapping and background rule
     * as in fillImage apply.
     */
    public void fillButton(ImageButton v, WearableInventory wi) {
        if (wi != null) {
            if (wi.getEnforced() == 0) {
                v.setImageResource(R.drawable.enf0);
            } else if (wi.getEnforced() == 1) {
                v.setImageResource(R.drawable.enf1);
            } else if (wi.getEnforced() == 2) {
                v.setImageResource(R.drawable.enf2);
            } else if (wi.getEnforced() == 3) {
                v.setImageResource(R.drawable.enf3);
            } else if (wi.getEnforced() == 4) {
                v.setImageResource(R.drawable.enf4);
            } else if (wi.getEnforced() == 5) {
                v.setImageResource(R.drawable.enf5);
            } else if (wi.getEnforced() == 6) {
                v.setImageResource(R.drawable.enf6);
            } else if (wi.getEnforced() == 7) {
                v.setImageResource(R.drawable.enf7);
            } else if (wi.getEnforced() == 8) {
                v.setImageResource(R.drawable.enf8);
            } else if (wi.getEnforced() == 9) {
                v.setImageResource(R.drawable.enf9);
            } else {
                v.setImageResource(R.drawable.enf10);
            }

            if (wi.getWearable().getImg() != null && !"".equals(wi.getWearable().getImg())) {
                v.setBackgroundDrawable(
                        new BitmapDrawable(context.getResources(), AndroidLauncher.getInstance().getBitmap(wi.getWearable().getImg()))
                );
            }
        }
    }

    /**
     * Convenience entry that creates a new instance on each call; nothing is kept between calls.
     */
    public static void fillImage(Context c, ImageView v, WearableInventory wi) {
        WearImageCreator cr = new WearImageCreator(c);
        cr.fillImage(v, wi);
    }

    /**
     * Same as above but for buttons, so a null wi is tolerated here.
     */
    public static void fillImageButton(Context c, ImageButton v, WearableInventory wi) {
        WearImageCreator cr = new WearImageCreator(c);
        cr.fillButton(v, wi);
    }
}
