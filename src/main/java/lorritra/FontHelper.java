/*
 * Applies a named asset typeface to text views and rewrites "{fa...}" icon tags in their text
 * through IconTagParser. Typefaces come from TypefaceCache, so each font file is read from assets
 * only once.
 */
package lorritra;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public final class FontHelper {
	
	public static final String logTag = "b";

	private FontHelper() {
	}

	public static final Typeface getTypeface(Context c, String name) {
		return TypefaceCache.loadTypeface(c, name);
	}

	public static CharSequence processIcons(CharSequence text) {
		// Styled text goes through HTML and back so that tag rewriting, which works on plain
		// characters, keeps the spans that Html can express.
		if (text instanceof Spanned) {
			String html = Html.toHtml(Spanned.class.cast(text));

			StringBuilder builder = new StringBuilder(html);
			builder = IconTagParser.replaceIconTags(builder);
			html = builder.toString();
			Spanned spanned = Html.fromHtml(html);
			return spanned;
		} else {
			// Null text becomes an empty builder, so callers always get a non-null result.
			String plainText = text == null ? "" : text.toString();
			StringBuilder builder = new StringBuilder(plainText);
			builder = IconTagParser.replaceIconTags(builder);
			return builder;
		}
	}

	public static final void applyTypeface(String name, TextView... styleables) {
		for (TextView styleable : styleables) {
			Typeface tf = getTypeface(styleable.getContext(), name);
			styleable.setTypeface(tf);
			styleable.setAllCaps(false);
			// For an IconTextView the text is processed again by its setText override, but tags
			// rewritten here no longer contain "{fa", so nothing changes the second time.
			styleable.setText(processIcons(styleable.getText()));
		}
	}
}
