/*
 * Web page screen driven by intent extras: it reads the URL and display options, sets up the
 * header, loader and WebView, starts loading, and then fixes orientation and status bar colour.
 * The host of the first URL is kept as trustedHost, and the WebViewClient records each page that
 * starts loading in currentUrl. Page JavaScript reaches the activity through JsBridge, exposed as
 * "Android". Its actions that open links, close the screen or send tracking events run only while
 * the current page is on the trusted host.
 */
package lorritra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import com.quanenia.session.AppResources;
import lorritra.lorritra.CommonUtils;

public class WebViewActivity extends AppCompatActivity {
	WebView webView;
	boolean backEnabled;
	String statusBarType;
	boolean showHome = false;
	boolean showLoader;
	String header;
	TextView titleView, backButton;
	private ProgressBar mProgressBar;
	LinearLayout backLayout;
	/**
	 * Both fields are volatile because the UI thread writes them while JsBridge methods read them
	 * on the WebView's background thread.
	 */
	private volatile String trustedHost;
	private volatile String currentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.activity_web_view);
		// Stays empty when there are no extras. A missing "url" key gives null instead, and both
		// cases reach the no-URL toast.
		String link = "";
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			link = bundle.getString("url");
			backEnabled = bundle.getBoolean("isbackEnabled");
			statusBarType = bundle.getString("statusbartype");
			showHome = bundle.getBoolean("showHome");
			showLoader = bundle.getBoolean("showLoader");
			header = bundle.getString("showHeader");
		}

		initViewsAndLoad(link);
		// setupWindow reads statusBarType, so it must run after the extras above are read.
		setupWindow();

	}

	private void initViewsAndLoad(String link) {
		webView = (WebView) findViewById(AppResources.IdRes.mainwebview);

		backLayout = (LinearLayout) findViewById(AppResources.IdRes.lnrWebBack);
		backButton = (TextView) findViewById(AppResources.IdRes.webBackbutton);
		CommonUtils.setTextViewStyle(this, backButton, "~", -1, 0, -1.0F);


		titleView = (TextView) findViewById(AppResources.IdRes.webTitle);
		CommonUtils.setTypeface2(this, titleView, getResources().getString(
				AppResources.StringResourceIds.opensans_regular_2));
		// Without a header the whole back bar is hidden, which leaves only the system back key or
		// the page's bridge call for leaving.
		if (TextUtils.isEmpty(header)) {
			backLayout.setVisibility(View.GONE);

		} else {
			backLayout.setVisibility(View.VISIBLE);
			titleView.setText(header);

		}

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without setting a result, unlike JsBridge.onBackClick, which returns
				// showHome to the caller.
				finish();
			}
		});
		mProgressBar = (ProgressBar) findViewById(AppResources.IdRes.contentProgressbar);
		if ((CommonUtils.isMobileUserAgent(WebViewActivity.this) || CommonUtils
				.isPortraitModeEnabled(WebViewActivity.this))) {
			// Lollipop and later use the theme-aware getDrawable overload, and older versions have
			// only the one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mProgressBar
						.setIndeterminateDrawable(getResources().getDrawable(
								AppResources.DrawableRes.preloader_bg_mobile,
								null));
				mProgressBar.setProgressDrawable(getResources().getDrawable(
						AppResources.DrawableRes.preloader_bg_mobile, null));
			} else {
				mProgressBar
						.setIndeterminateDrawable(getResources().getDrawable(
								AppResources.DrawableRes.preloader_bg_mobile));
				mProgressBar.setProgressDrawable(getResources().getDrawable(
						AppResources.DrawableRes.preloader_bg_mobile));
			}
		}
		if (showLoader) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);

		}

		// Must run before loadUrl so that JavaScript and the "Android" bridge are available to the
		// first page.
		configureWebSettings();

		// Set before loading so that the first page's start is also recorded in currentUrl.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				currentUrl = url;
				super.onPageStarted(view, url, favicon);
			}
		});

		// With no link nothing loads, so currentUrl stays null and every host-checked bridge call
		// is ignored.
		if (TextUtils.isEmpty(link)) {
			CommonUtils.showToast(this,
					getResources().getString(AppResources.StringResourceIds.al_no_url_found),
					Toast.LENGTH_SHORT, Gravity.CENTER);
		} else {
			try {
				// Taken before loadUrl so the host is known by the time the first page starts. A
				// link without a host leaves trustedHost null, and then no page counts as trusted.
				trustedHost = Uri.parse(link).getHost();
				webView.loadUrl(link);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setupWindow() {
		// Uses the same check as the progress bar styling: phones or forced-portrait setups lock
		// to portrait and all others to landscape, each still following the sensor within that
		// orientation.
		if ((CommonUtils.isMobileUserAgent(WebViewActivity.this) || CommonUtils
				.isPortraitModeEnabled(WebViewActivity.this))) {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		Window window = this.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// No type gives a black status bar, and D, SG or ST in any case pick their own
			// colours. Any other value leaves the colour unchanged.
			if (TextUtils.isEmpty(statusBarType)) {
				// clear FLAG_TRANSLUCENT_STATUS flag:
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.BLACK);
			} else {
				if (statusBarType.equalsIgnoreCase("D")) {
					window.setStatusBarColor(getResources().getColor(
							AppResources.ColorRes.test_list_status_bar));
				} else if (statusBarType.equalsIgnoreCase("SG")) {
					window.setStatusBarColor(getResources().getColor(
							AppResources.ColorRes.study_group_statusbar));
				} else if (statusBarType.equalsIgnoreCase("ST")) {
					window.setStatusBarColor(getResources().getColor(
							AppResources.ColorRes.store_statusbar));
				} else
					return;


			}

		}


	}

	/**
	 * Page scripts call these methods through the name "Android", on a WebView thread rather than
	 * the UI thread.
	 */
	public class JsBridge {
		Context context;

		JsBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void openExternalLink(String link) {
			if (!isTrustedPage()) return;
			Intent i = new Intent(Intent.ACTION_VIEW);
			// The link goes out as an ACTION_VIEW intent to whichever activity handles it, outside
			// this WebView.
			i.setData(Uri.parse(link));
			context.startActivity(i);
		}

		@JavascriptInterface
		public void onPageLoadComplete() {
			// Not host-checked, since it only hides the loader. It posts to the UI thread because
			// views can't be changed from the bridge thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideProgressBar();
				}
			});
		}

		@JavascriptInterface
		public void onBackClick() {
			if (!isTrustedPage()) return;
			Intent data = new Intent();
			// The caller gets showHome back under the "isFromNotification" key.
			data.putExtra("isFromNotification", showHome);
			setResult(RESULT_OK, data);
			finish();
		}

		@JavascriptInterface
		public void sendCleverTapEvent(final String screenVisited, final String productCategory, final String productPackage, final String transactionStatus,
									   final String productFlavour, final boolean productAddedToCart, final String months,
									   final boolean isInApp, final boolean isCheckedProductMoreDetail, final String eventName) {

			if (!isTrustedPage()) return;
			// Payment method and sale type are always "card" and the COD code is empty, whatever
			// the page sends.
			HashMap<String, Object> map = new HashMap<>();
			map.put("Screen_visited", screenVisited);
			map.put("Product_Category", productCategory);
			map.put("Product_Package", productPackage);
			map.put("Payment_Method", "card");
			map.put("COD_Activation_Code", "");
			map.put("Transaction_status", transactionStatus);
			map.put("Product_flavour", productFlavour);
			map.put("Product_Added_to_cart", productAddedToCart);
			map.put("No_of_months", months);
			map.put("Sale_Type", "card");
			map.put("In_App_call", isInApp);
			map.put("Cheked_product_more_details", isCheckedProductMoreDetail);
			CommonUtils.trackEvent(WebViewActivity.this, map, eventName);
		}
	}

	@SuppressLint("JavascriptInterface")
	private void configureWebSettings() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsBridge(this), "Android");
		webSettings.setLoadWithOverviewMode(true);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		// Pages loaded from file URLs can't read other files or other origins, though the WebView
		// itself may still load file and content URIs.
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);


		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.getJavaScriptCanOpenWindowsAutomatically();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);

		webSettings.setDefaultTextEncodingName("utf-8");
	}

	private boolean isTrustedPage() {
		String url = currentUrl;
		String host = trustedHost;
		// Reads each volatile field once so both checks see the same value. A URL whose host can't
		// be parsed compares unequal, and so does a missing trusted host.
		return url != null && host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	public void hideProgressBar() {
		if (mProgressBar != null) {
			if (mProgressBar.isShown()) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
		// Clearing the field makes later calls, from onDestroy or repeated page callbacks, do
		// nothing, and the loader can't be shown again on this screen.
		mProgressBar = null;
	}

	@Override
	protected void onDestroy() {
		hideProgressBar();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored unless the isbackEnabled extra was true, and it defaults to false when
		// absent.
		if (backEnabled) {
			super.onBackPressed();
		}
	}

}
