package lorritra;

import android.util.Log;

class IconTagParser {

	/**
	 * Replaces each "{fa-...}" tag with the icon name, dashes turned into underscores.
	 */
	public static StringBuilder replaceIconTags(StringBuilder iconStrBuilder) {
		int icon_idx = iconStrBuilder.indexOf("{fa");
		if (icon_idx != -1) {
			String icon_code = iconStrBuilder.substring(icon_idx);
			int offset = icon_code.indexOf("}");
			if (offset == -1) {
				return iconStrBuilder;
			}
			offset = icon_idx + offset + 1;
			String icon = iconStrBuilder.substring(icon_idx + 1, offset - 1);
			icon = icon.replaceAll("-", "_");
			try {
				StringBuilder newIconStrBuilder = iconStrBuilder.replace(
						icon_idx, offset, icon);
				return replaceIconTags(newIconStrBuilder);
			} catch (IllegalArgumentException ex) {
				Log.w(FontHelper.logTag, "Wrong icon name: " + icon);
			}
		}
		return iconStrBuilder;
	}

	static boolean hasStateEnabled(int[] stateSet) {
		boolean isEnabled = false;
		for (int one : stateSet) {
			if (one == android.R.attr.state_enabled) {
				isEnabled = true;
				break;
			}
		}
		return isEnabled;
	}

}
