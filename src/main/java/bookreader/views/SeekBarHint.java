package bookreader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.robomateplus.holyheart.R;

/**
 * A seek bar with a hint view above it that its listener fills while the thumb is dragged (for the
 * reader: the page the thumb points at). Popup style 2 (phones) shows the hint centred on the
 * screen; other styles show it over the thumb.
 */
public class SeekBarHint extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /** Fills the hint view for a progress; a non-null result is shown in the hint's page text. */
    public abstract static class ProgressChangeListener {
        public abstract String formatHint(SeekBarHint view, int progress);
    }

    private final View mHintView;
    private final PopupWindow mPopup;
    private int mPopupStyle = 1;
    private ProgressChangeListener mProgressChangeListener;
    private OnSeekBarChangeListener mExternalListener;

    public SeekBarHint(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHintView = LayoutInflater.from(context).inflate(R.layout.seekbar_hint_popup, null);
        mPopup = new PopupWindow(mHintView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setOnSeekBarChangeListener(this);
    }

    public View getHintView() {
        return mHintView;
    }

    public void setPopupStyle(int style) {
        mPopupStyle = style;
    }

    public void setOnProgressChangeListener(ProgressChangeListener listener) {
        mProgressChangeListener = listener;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mExternalListener = listener;
    }

    private void updateHint(int progress) {
        if (mProgressChangeListener != null) {
            String text = mProgressChangeListener.formatHint(this, progress);
            if (text != null) {
                ((android.widget.TextView) mHintView.findViewById(R.id.textChapterPage)).setText(text);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateHint(progress);
        if (mExternalListener != null) mExternalListener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        updateHint(getProgress());
        if (getWindowToken() != null) {
            if (mPopupStyle == 2) {
                mPopup.showAtLocation(this, android.view.Gravity.CENTER, 0, 0);
            } else {
                mPopup.showAsDropDown(this, 0, -getHeight() * 3);
            }
        }
        if (mExternalListener != null) mExternalListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mPopup.dismiss();
        if (mExternalListener != null) mExternalListener.onStopTrackingTouch(seekBar);
    }
}
