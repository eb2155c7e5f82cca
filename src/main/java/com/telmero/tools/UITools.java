/*
 * Looks up a drawable by name with the current locale's language code as a suffix.
 */
package com.telmero.tools;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class UITools {

	/**
	 * @return the drawable named baseName_language for the language of the current locale, e.g.
	 *         help1_de, or null if the package has none for that language
	 */
	public static Drawable getLocalizeDrawable(String baseName, String packageName, Resources resources) {
		String language = resources.getConfiguration().locale.getLanguage();
		// getIdentifier returns 0 when no such drawable exists, which the next check turns into
		// null.
		int id = resources.getIdentifier(baseName + "_" + language, "drawable", packageName);
		if (id == 0) {
			return null;
		}
		return resources.getDrawable(id);
	}
}
