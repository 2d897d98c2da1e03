/*
 * Provides string and state helpers for the icon views: the tag rewriting used by
 * FontHelper.processIcons, and a check of a drawable state array.
 */
package lorritra;

import android.util.Log;

class IconTagParser {

	/**
	 * Replaces each "{fa-...}" tag with the icon name, dashes turned into underscores.
	 */
	public static StringBuilder replaceIconTags(StringBuilder iconStrBuilder) {
		int tagStart = iconStrBuilder.indexOf("{fa");
		if (tagStart != -1) {
			String fromTag = iconStrBuilder.substring(tagStart);
			// The search starts at the tag, so the first closing brace after it ends the tag, and
			// an unclosed tag stops all further rewriting.
			int offset = fromTag.indexOf("}");
			if (offset == -1) {
				return iconStrBuilder;
			}
			offset = tagStart + offset + 1;
			// For "a{fa-home}b", tagStart is 1 and offset becomes 10, so icon is "fa-home" and the
			// builder becomes "afa_homeb". Each replaced tag adds one level of recursion.
			String icon = iconStrBuilder.substring(tagStart + 1, offset - 1);
			icon = icon.replaceAll("-", "_");
			try {
				StringBuilder newIconStrBuilder = iconStrBuilder.replace(
						tagStart, offset, icon);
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
			// Stops at the first match, and an empty array yields false.
			if (one == android.R.attr.state_enabled) {
				isEnabled = true;
				break;
			}
		}
		return isEnabled;
	}

}
