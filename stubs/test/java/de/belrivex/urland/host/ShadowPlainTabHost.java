/* Host stand-in: Robolectric's own TabHost shadow puts the tab indicators into the TabHost, not
 * into its TabWidget as Android does, and its TabSpec shadow keeps the indicator to itself; these
 * Robolectric shadows of TabHost and TabHost.TabSpec replace them and implement nothing, so
 * Android's own TabHost code runs. */
package de.belrivex.urland.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

@Implements(TabHost.class)
public class ShadowPlainTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class ShadowPlainTabSpec {
	}
}
