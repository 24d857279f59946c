package com.evrobex.sdk.billing.helpers;

import android.content.Context;

/**
 * Stand-in for the Evrobex billing SDK's WalletUtils (com.evrobex.sdk.billing.helpers). The app
 * only hands it the application context at start, which it keeps; there is no wallet here and
 * nothing is ever paid.
 */
public class WalletUtils {

	private static Context context;

	public static void setContext(Context context) {
		WalletUtils.context = context;
	}
}
