package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity (android.support.v7.app). The callers
 * (BaseActivity and its subclasses) use only the plain Activity API, so this is an Activity.
 */
public class AppCompatActivity extends Activity {
}
