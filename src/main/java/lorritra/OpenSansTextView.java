package lorritra;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.z;
import android.util.AttributeSet;

import com.quanenia.session.AppResources;

import lorritra.lorritra.TypefaceLoader;

/**
 * 
 *         To use OpenSansTextView place it the layout file like this
 * 
 *         <lorritra.OpenSansTextView
 *         android:layout_width="wrap_content"
 *         android:layout_height="wrap_content" />
 * 
 *         Do not set typeface programatically
 */
public class OpenSansTextView extends z {

	public OpenSansTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface typeface = TypefaceLoader.getTypeface(context,
				context.getString(AppResources.StringResourceIds.opensans_regular_2));
		this.setTypeface(typeface);
	}

}
