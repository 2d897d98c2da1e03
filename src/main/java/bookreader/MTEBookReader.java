/*
 * Runs the book-reading screen. On creation it inflates the reader layout, colours the status bar,
 * styles the page seek bar and wires the toolbar buttons, then hands the pager and mask views to
 * the ReaderActivity base. The glossary panel and its two text views are kept in static fields so
 * the static openFile and setupWindow methods can reach them; onCreate must assign them first, and
 * onDestroy clears them. Page callbacks from the base keep the seek bar's range and position in
 * step with BookState, and releasing the seek bar makes BookState jump to the chosen page.
 */
package bookreader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import bookreader.model.GlossaryEntry;
import bookreader.reader.ReaderActivity;
import bookreader.state.BookState;
import bookreader.views.ControlledViewPager;
import bookreader.views.RoundedBackgroundDrawable;
import bookreader.views.SeekBarHint;

import com.quanenia.mtbookshelf.AppResources;
import com.quanenia.mtbookshelf.core.CrashHandler;

import java.util.ArrayList;

import lorritra.listener.AlertListener;
import lorritra.listener.ConfirmCallback;
import lorritra.lorritra.CommonUtils;

@SuppressWarnings("unused")
public class MTEBookReader extends ReaderActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AlertListener,
		ConfirmCallback {
	/**
	 * Null until onCreate assigns it and null again after the owning reader is destroyed;
	 * setupWindow and openFile use it without a null check.
	 */
	public static RelativeLayout glossaryContainer;
	private ToggleButton btnPentool, btnFit, btnPagesstate;
	private Button btmSearch, btnTOC, btnStickynote;
	private Toolbar mToptoolbar;
	private Toolbar mBottomtoolbar;
	private TextView mGlossaryClose;
	private Button btnBack;
	/**
	 * Shares the glossary container's lifetime: set in onCreate and cleared together with it in
	 * onDestroy.
	 */
	private static TextView mTvGlossaryItem;
	private static TextView mTvGlossaryExplanation;
	private SeekBarHint mSeekbar;
	private TextView txtBookname;

	// Slides the glossary panel down and hides it.
	@SuppressWarnings("deprecation")
	public static void setupWindow() {
		// Moves the panel down from its own position by its current height; fillAfter keeps the
		// end offset while the animation is attached.
		TranslateAnimation animate = new TranslateAnimation(0, 0, 0,
				glossaryContainer.getHeight());
		animate.setDuration(500);
		animate.setFillAfter(true);
		glossaryContainer.startAnimation(animate);
		glossaryContainer.setVisibility(View.GONE);
		// Clearing the animation drops the kept offset, so the next openFile starts from the
		// untranslated layout.
		glossaryContainer.clearAnimation();
	}

	// Shows the glossary panel with the entry matching the given text.
	@SuppressWarnings("deprecation")
	public static void openFile(String gtext) {
		glossaryContainer.setVisibility(View.VISIBLE);
		// Both fields are blanked first, so an unmatched ID or a null or empty list shows an empty
		// panel rather than the previous entry.
		mTvGlossaryItem.setText("");
		mTvGlossaryExplanation.setText("");
		ArrayList<GlossaryEntry> glossarylist = BookState.getInstance().getBookData().getGlossaryList();
		if (glossarylist != null && glossarylist.size() > 0) {
			for (int i = 0; i < glossarylist.size(); i++) {
				// Linear scan where the first entry with an equal ID wins; equals is called on the
				// entry's ID, so a null gtext simply matches nothing.
				if (glossarylist.get(i).getID().equals(gtext)) {
					mTvGlossaryItem.setText(glossarylist.get(i).getTerm());
					mTvGlossaryExplanation.setText(glossarylist.get(i).getExplanation());
					break;
				}
			}
		}

		// Starts one panel height below and slides up over 500 ms. The height is read at call
		// time, so a panel not yet laid out has height 0 and appears without motion.
		TranslateAnimation animate = new TranslateAnimation(0,
				0, glossaryContainer.getHeight(), 0);
		animate.setDuration(500);
		animate.setFillAfter(true);
		glossaryContainer.startAnimation(animate);
	}

	// Colours the status bar on Lollipop and later.
	private void saveLastPage() {
		CommonUtils.isMobileUserAgent(this);

		// setStatusBarColor exists from API 21, and it only takes effect once the translucent flag
		// is cleared and the draws-system-bar-backgrounds flag is set.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(AppResources.Color2.bag_statusbar));
		}
	}

	@SuppressWarnings("deprecation")
	private void loadLastPage() {
		// Looks the toolbar buttons up in the inflated layout, so it must run after
		// setContentView; onCreate calls it last.
		btmSearch = (Button) findViewById(AppResources.Id.btnsearch);
		btnTOC = (Button) findViewById(AppResources.Id.btnToc);
		btnStickynote = (Button) findViewById(AppResources.Id.btnStickynote);
		btnPentool = (ToggleButton) findViewById(AppResources.Id.btnpentool);
		btnPagesstate = (ToggleButton) findViewById(AppResources.Id.btnpagesstate);
		btnFit = (ToggleButton) findViewById(AppResources.Id.btnfitto);
		btnBack = (Button) findViewById(AppResources.Id.btnback);

		btnBack.setText("<");
		btnBack.setAllCaps(false);
		CommonUtils.setTextViewStyle(this, btnBack, "~", Color.WHITE,
				android.graphics.Typeface.NORMAL, -1);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the base class's onBackPressed directly and skips this class's override,
				// which also only forwards to the base.
				MTEBookReader.super.onBackPressed();
			}
		});

		btmSearch.setText("s");
		btmSearch.setAllCaps(false);
		CommonUtils.setTextViewStyle(this, btmSearch, "s", Color.WHITE,
				android.graphics.Typeface.NORMAL, -1);
		btnTOC.setText("d");
		btnTOC.setAllCaps(false);
		CommonUtils.setTextViewStyle(this, btnTOC, "d", Color.WHITE,
				android.graphics.Typeface.NORMAL, -1);
		btnStickynote.setText("n");
		btnStickynote.setAllCaps(false);
		CommonUtils.setTextViewStyle(this, btnStickynote, "n", Color.WHITE,
				android.graphics.Typeface.NORMAL, -1);

		// The sticky-note button only hides both toolbars here.
		btnStickynote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mToptoolbar.setVisibility(View.GONE);
				mBottomtoolbar.setVisibility(View.GONE);
			}
		});

		// The same text is used for both states, so the label does not change on toggle; checked
		// changes are routed to this activity's onCheckedChanged.
		btnPentool.setTextOn("Ñ");
		btnPentool.setTextOff("Ñ");
		btnPentool.setText("Ñ");
		btnPentool.setAllCaps(false);
		CommonUtils.setTextViewStyle(this, btnPentool, "Ñ", Color.WHITE,
				android.graphics.Typeface.NORMAL, -1);
		btnPentool.setOnCheckedChangeListener(this);

		// The label switches between the on and off texts; setTextViewStyle starts it with the on
		// text.
		btnPagesstate.setTextOn("1");
		btnPagesstate.setTextOff("2");
		btnPagesstate.setAllCaps(false);
		CommonUtils.setTextViewStyle(this, btnPagesstate, "1", Color.WHITE,
				android.graphics.Typeface.NORMAL, -1);
		btnPagesstate.setOnCheckedChangeListener(this);

		// The fit toggle gets labels but no checked-change listener here.
		btnFit.setTextOn("{");
		btnFit.setTextOff("}");
		btnFit.setAllCaps(false);
		CommonUtils.setTextViewStyle(this, btnFit, "{", Color.WHITE,
				android.graphics.Typeface.NORMAL, -1);

		txtBookname = (TextView) findViewById(AppResources.Id.txtbookname);
		txtBookname.setText(BookState.getInstance().getBookData().getName());

		// The pages-state toggle is only available in landscape.
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The listener attached above is kept for 90 and 270 degrees and removed for 0 and 180, so
		// the dimmed button in portrait reaches no handler.
		int rotation = wm.getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_90:
		case Surface.ROTATION_270: {
			btnPagesstate.setEnabled(true);
			btnPagesstate.setAlpha(1.0f);
			btnPagesstate.setOnCheckedChangeListener(this);
			break;
		}

		case Surface.ROTATION_0:
		case Surface.ROTATION_180: {
			btnPagesstate.setEnabled(false);
			btnPagesstate.setAlpha(0.4f);
			btnPagesstate.setOnCheckedChangeListener(null);
			break;
		}
		}
	}

	private void setupGlossaryClose() {
		mGlossaryClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setupWindow();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void styleSeekBar() {
		// The hint card gets a white rounded background whose corners follow the card's own
		// radius.
		CardView layout = (CardView) mSeekbar.getHintView().findViewById(
				AppResources.Id.mobileCenterProgress);
		RoundedBackgroundDrawable bgthumb = new RoundedBackgroundDrawable(
				getResources(), Color.parseColor("#ffffff"), layout.getRadius());
		bgthumb.applyStyle();
		layout.setBackgroundDrawable(bgthumb);
		int themecolor = getResources().getColor(
				AppResources.Color2.book_shelf_header_color);
		if (mSeekbar != null) {
			if (mSeekbar.getProgressDrawable() != null) {
				// SRC_ATOP tints only the drawn pixels of the progress drawable, keeping its
				// shape.
				mSeekbar.getProgressDrawable().setColorFilter(themecolor,
						android.graphics.PorterDuff.Mode.SRC_ATOP);
			}
		}
		// Two equal gradient colours give a solid fill; the oval is square, sized by one integer
		// resource, with a 4 px stroke in the same colour.
		GradientDrawable dr = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
						themecolor, themecolor });
		dr.setShape(GradientDrawable.OVAL);
		dr.setSize(
				getResources().getInteger(AppResources.Integers.seekbar_thumb_size),
				getResources().getInteger(AppResources.Integers.seekbar_thumb_size));
		dr.setStroke(4, getResources().getColor(AppResources
				.Color2.book_shelf_header_color));
		mSeekbar.setThumb(dr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPositiveClick(Object data) {
	}

	@Override
	public void onNegativeClick(Object data) {
	}

	@Override
	public void onNeutralClick(Object data) {

	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void setupPager() {
	}

	@Override
	public ImageView getMaskImage() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The crash handler is installed before inflation so failures during setup are also
		// handled, but only when the boolean resource is true.
		if (getResources().getBoolean(
				AppResources.Bool.is_exception_handler_enabled)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}
		setContentView(AppResources.Layout.activity_ebook_reader);

		// The status bar is coloured only after setContentView has set the window's content.
		saveLastPage();

		FrameLayout topLevelLayout = (FrameLayout) findViewById(AppResources.Id.topLevelLayout);
		ImageView maskImage = (ImageView) findViewById(AppResources.Id.maskImage);
		FrameLayout maskFrame = (FrameLayout) findViewById(AppResources.Id.maskFrame);
		LinearLayout maskFrameTwoPage = (LinearLayout) findViewById(AppResources.Id.maskFrameTwoPage);
		ControlledViewPager pager = (ControlledViewPager) findViewById(AppResources.Id.pager);

		mTvGlossaryItem = (TextView) findViewById(AppResources.Id.glossary_item);
		mTvGlossaryExplanation = (TextView) findViewById(AppResources.Id.glossary_explanation);
		// A scrolling movement method lets a long explanation scroll inside the fixed-size text
		// view.
		mTvGlossaryExplanation.setMovementMethod(new ScrollingMovementMethod());
		mGlossaryClose = (TextView) findViewById(AppResources.Id.glossary_close);
		CommonUtils.setTextViewStyle(this, mGlossaryClose, "x", Color.BLACK,
				android.graphics.Typeface.NORMAL, -1);
		glossaryContainer = (RelativeLayout) findViewById(AppResources.Id.glossary_container);

		mToptoolbar = (Toolbar) findViewById(AppResources.Id.toptoolbar);
		// Both toolbars start hidden; onSideBarOpened reveals them.
		mToptoolbar.setVisibility(View.GONE);


		mBottomtoolbar = (Toolbar) findViewById(AppResources.Id.bottomtoolbar);
		mBottomtoolbar.setVisibility(View.GONE);

		mSeekbar = (SeekBarHint) findViewById(AppResources.Id.seekbarProgress);

		// Popup style 2 is applied only when CommonUtils reports a mobile user agent.
		if (CommonUtils.isMobileUserAgent(MTEBookReader.this))
			mSeekbar.setPopupStyle(2);

		// styleSeekBar needs mSeekbar and setupGlossaryClose needs mGlossaryClose, so both run
		// after the lookups; the base initViews runs before the toolbar setup.
		styleSeekBar();
		setupGlossaryClose();
		super.initViews(savedInstanceState, pager, topLevelLayout, maskImage,
				maskFrame, maskFrameTwoPage);
		loadLastPage();

	}

	@Override
	public void onPageChanged(int selectedPageNumber) {
		if (mSeekbar != null) {
			// The range is the argument minus one, so progress runs from 0 to n-1. For an argument
			// of 10 the max is 9, and at 9 the hint shows the label, then 10, then the page
			// collection size. Each call replaces both listeners.
			mSeekbar.setMax((selectedPageNumber) - 1);
			mSeekbar.setOnProgressChangeListener(new SeekBarHint.ProgressChangeListener() {
				@Override
				public String formatHint(SeekBarHint view, int progress) {
					View progressView = view.getHintView();
					TextView textChapterTitle = (TextView) progressView
							.findViewById(AppResources.Id.textChapterTitle);
					textChapterTitle.setVisibility(View.GONE);
					TextView textChapterPage = (TextView) progressView
							.findViewById(AppResources.Id.textChapterPage);
					String strpage = getResources().getString(
							AppResources.AppStrings.ugc_mydata_page_label);
					String strtotalpage = "" + BookState.getInstance().getPageColl().size();
					String strprogress = strpage + (progress + 1) + "/"
							+ strtotalpage;
					textChapterPage.setText(strprogress);
					// The hint text is written straight into the hint view; the returned string is
					// null.
					return null;
				}
			});
			mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@SuppressLint("NewApi")
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					Context c = seekBar.getContext();
					TextView view = new TextView(c);
					String strtext = getResources().getString(
							AppResources.AppStrings.ugc_mydata_page_label)
							+ seekBar.getProgress();
					view.setText(strtext);
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The progress number is turned into a string and used as a page name, so
					// progress 4 requests page "4".
					BookState.getInstance().gotoPageByName(seekBar.getProgress() + "", true,
							true);
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}
			});
		}
	}

	@Override
	public void onPageNavigated(int selectedPanelNumber, int selectedPageNumber,
			boolean notifySideBar) {
		super.onPageNavigated(selectedPanelNumber, selectedPageNumber,
				notifySideBar);
		// The seek bar is set to the page number only when notifySideBar is false.
		if (!notifySideBar)
			mSeekbar.setProgress(selectedPageNumber);
	}

	@Override
	public void onSideBarOpened() {
		mToptoolbar.setVisibility(View.VISIBLE);
		mBottomtoolbar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSideBarClosed() {
		mToptoolbar.setVisibility(View.GONE);
		mBottomtoolbar.setVisibility(View.GONE);
	}

	@Override
	public void finish(){
		// Cleanup runs before the base finish, and the transition is disabled after it; keep this
		// order.
		super.cleanup();
		super.finish();
		super.disableTransition();
	}

	@Override
	protected void onDestroy() {
		// Releases the static views only if they still belong to this reader.
		if (glossaryContainer != null
				&& glossaryContainer == findViewById(AppResources.Id.glossary_container)) {
			// Nulling the statics stops them from keeping this destroyed reader's views alive.
			glossaryContainer = null;
			mTvGlossaryItem = null;
			mTvGlossaryExplanation = null;
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)  {
		super.onConfigurationChanged(newConfig);
	}
}
