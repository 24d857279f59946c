package com.playerize.superrewards;

import android.app.Activity;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the SuperRewards offer wall (com.playerize.superrewards). There is no offer
 * service here: showOffers opens no wall and only remembers, app-wide, each offer wall that was
 * asked for (app hash and user id).
 */
public class SuperRewards {

	/** The offer walls asked for, oldest first, as "appHash:userId". */
	public static final List<String> shownOffers = Collections.synchronizedList(new ArrayList<String>());

	/** The resources and package name are those of the app, which the stand-in does not need. */
	public SuperRewards(Resources resources, String packageName) {
	}

	public void showOffers(Activity activity, String appHash, String userId) {
		shownOffers.add(appHash + ":" + userId);
	}
}
