/* Host stand-in: Android's libgdx.so can't be loaded on the JVM; this Robolectric shadow of
 * GdxNativesLoader.load() loads nothing, so libGDX initializes under Robolectric. */
package de.belrivex.urland.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.badlogic.gdx.utils.GdxNativesLoader", isInAndroidSdk = false)
public class ShadowGdxNativesLoader {
	@Implementation
	public static void load() {
	}
}
