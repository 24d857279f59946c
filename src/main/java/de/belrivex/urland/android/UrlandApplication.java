/*
 * Application class that, on start, gives the wallet billing helper the application context and
 * then creates the UrlandSingleton, which registers itself as the shared instance.
 */
package de.belrivex.urland.android;

import android.support.multidex.MultiDexApplication;

import com.evrobex.sdk.billing.helpers.WalletUtils;

public class UrlandApplication extends MultiDexApplication {

    protected UrlandSingleton singleton;

    @Override
    public void onCreate() {
        setApplicationContextSDK();
        super.onCreate();

        singleton = new UrlandSingleton(this);
    }

    public void setApplicationContextSDK() {
        WalletUtils.setContext(getApplicationContext());
    }
}
