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

	public static CharSequence processIcons(CharSequence paramCharSequence) {
		if (paramCharSequence instanceof Spanned) {
			String charArray = Html.toHtml(Spanned.class.cast(paramCharSequence));

			StringBuilder localStringBuilder = new StringBuilder(charArray);
			localStringBuilder = IconTagParser.replaceIconTags(localStringBuilder);
			charArray = localStringBuilder.toString();
			Spanned spanned = Html.fromHtml(charArray);
			return spanned;
		} else {
			String str = paramCharSequence == null ? "" : paramCharSequence.toString();
			StringBuilder localStringBuilder = new StringBuilder(str);
			localStringBuilder = IconTagParser.replaceIconTags(localStringBuilder);
			return localStringBuilder;
		}
	}

	public static final void applyTypeface(String name, TextView... styleables) {
		for (TextView styleable : styleables) {
			Typeface tf = getTypeface(styleable.getContext(), name);
			styleable.setTypeface(tf);
			styleable.setAllCaps(false);
			styleable.setText(processIcons(styleable.getText()));
		}
	}
}
