package android.support.multidex;

import android.app.Application;

/**
 * Stand-in for the support library's MultiDexApplication (android.support.multidex). On this
 * host every class is on one class path, so there are no secondary dex files to install and it is
 * a plain Application (UrlandApplication overrides onCreate and uses getApplicationContext).
 */
public class MultiDexApplication extends Application {
}
