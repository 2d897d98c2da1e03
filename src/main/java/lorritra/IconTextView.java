/*
 * Text view that shows icon-font glyphs. Every setText call, including those made during
 * construction, rewrites icon tags. Outside the layout editor, the typeface is switched to the
 * font named by a string resource.
 */
package lorritra;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quanenia.session.AppResources;

public class IconTextView extends AppCompatTextView {

    public IconTextView(Context context) {
	super(context);
	initTypeface();
    }

    public IconTextView(Context context, AttributeSet attrs) {
	super(context, attrs);
	initTypeface();
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	initTypeface();
    }

    private void initTypeface() {
	// In the layout editor, assets aren't loaded, and the text is only set again so its icon tags
	// still get rewritten.
	if (!isInEditMode()) {
	    FontHelper.applyTypeface(getResources().getString(
		    AppResources.StringResourceIds.robomate_ttf_file_name),
		    this);
	} else {
	    setText(getText());
	}
    }

    /**
     * This is a method to set the Type face
     * 
     * @param iconTypeFaceFileName
     *            Type Face file name
     */
    public void setIconTypeFace(String iconTypeFaceFileName) {
	FontHelper.applyTypeface(iconTypeFaceFileName, this);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
	// The shorter TextView setText overloads route here, so no text reaches the view without
	// processing.
	super.setText(FontHelper.processIcons(text), type);
    }
}
