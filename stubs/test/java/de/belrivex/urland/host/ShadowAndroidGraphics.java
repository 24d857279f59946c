/* Host stand-in: the device's GL ES 2.0 check; this Robolectric shadow of
 * AndroidGraphics.checkGL20() answers true (no GL surface renders under Robolectric). */
package de.belrivex.urland.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
