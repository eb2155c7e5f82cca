/*
 * Empty Robolectric shadows for TabHost and TabSpec; tests list both in their shadows
 * configuration.
 */
package com.brasato.froggysnooze.alarm;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Runs the platform's own TabHost in place of Robolectric's shadow, whose setCurrentTab calls the
 * tab listener again for the tab already shown (the tabbed screens' listeners then recurse).
 * Use with {@link Spec}.
 */
@Implements(TabHost.class)
public class PlatformTabHost extends ShadowViewGroup {

	/**
	 * Adds no methods; it is paired with PlatformTabHost in a test's shadows list.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
