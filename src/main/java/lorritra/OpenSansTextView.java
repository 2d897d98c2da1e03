package lorritra;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.quanenia.session.AppResources;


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
public class OpenSansTextView extends AppCompatTextView {

	public OpenSansTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface typeface = FontHelper.getTypeface(context,
				context.getString(AppResources.StringResourceIds.opensans_regular_2));
		this.setTypeface(typeface);
	}

}
