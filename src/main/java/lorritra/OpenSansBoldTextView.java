package lorritra;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.quanenia.session.AppResources;


/**
 * 
 *         To use OpenSansBoldTextView place it the layout file like this
 * 
 *         <lorritra.OpenSansBoldTextView
 *         android:layout_width="wrap_content"
 *         android:layout_height="wrap_content" />
 * 
 *         Do not set typeface programmatically
 */
public class OpenSansBoldTextView extends AppCompatTextView {

    public OpenSansBoldTextView(Context context, AttributeSet attrs) {
	super(context, attrs);
	Typeface typeface = FontHelper.getTypeface(context,
		context.getString(AppResources.StringResourceIds.opensans_bold_3));
	this.setTypeface(typeface);
    }
}
