package com.quanenia.robomateplus;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import lorritra.listener.ConfirmCallback;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.CustomCircularImageView;
import lorritra.lorritra.PrefUtils;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener,
		SyncListener, ConfirmCallback {
	/**
	 * Preference key for the drawer-learned flag; the fragment never reads it.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	private NavigationDrawerCallbacks mCallbacks;

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;

	/**
	 * Index of the last tapped row. It is saved in onSaveInstanceState and restored in onCreate,
	 * and defaults to 0 on a fresh start.
	 */
	private int mCurrentSelectedPosition = 0;
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	private Button mBtnLogout;
	private RelativeLayout mUserInfoContainer;
	private CustomCircularImageView mUserImage;
	private TextView mTvUsername;
	private TextView mTvCoursename;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceManager.getDefaultSharedPreferences(getActivity());

		// The bundle is null on a first launch, so the default position is kept.
		if (savedInstanceState != null) {
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onOptionsItemSelected is not called, and the drawer toggle never receives
		// taps on the action bar home button.
		setHasOptionsMenu(true);

		String username = CommonUtils.getFirstName(getActivity());
		String lastname = CommonUtils.getLastName(getActivity());
		String productname = CommonUtils.getCourseName(getActivity());
		// The name is shown only when a first name is stored. The last name is appended as it is,
		// after a single space.
		if (!TextUtils.isEmpty(username)) {
			mTvUsername.setText(username + " " + lastname);
		}
		if (!TextUtils.isEmpty(productname)) {
			// Underscores in the stored course name are shown as spaces, e.g. "class_10_science"
			// becomes "class 10 science".
			String displayCourse = productname.replace("_", " ");
			mTvCoursename.setText(displayCourse);
		}
		CommonUtils.setTypeface2(getActivity(), mTvUsername, getString(R.string.opensans_regular_2));
		CommonUtils.setTypeface2(getActivity(), mTvCoursename, getString(R.string.opensans_regular_2));
		CommonUtils.setTypeface2(getActivity(), mBtnLogout, getString(R.string.opensans_regular_2));
		// The profile picture is kept in preferences as a Base64 string. An empty value means no
		// picture, and the view keeps its layout default.
		String savedProfileImage = PrefUtils.getFromPrefs("pref_key_profile_image", "", getActivity());
		if (!TextUtils.isEmpty(savedProfileImage)) {
			byte[] decodedStringBytes = android.util.Base64.decode(savedProfileImage, android.util.Base64.DEFAULT);
			Glide.with(this).load(decodedStringBytes)
					.apply(RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.b.i.b)).into(mUserImage);
		}

		// An empty stored count becomes "0" ("".concat("0")), so the referral badge is never
		// blank.
		String savedReferalCount = PrefUtils.getFromPrefs("pref_key_referal_count", "0", getActivity());
		populateDrawerItems(savedReferalCount.isEmpty() ? savedReferalCount.concat("0") : savedReferalCount);

		setUpListeners();
	}

	/**
	 * Users of this fragment must call this method to set up the navigation
	 * drawer interactions.
	 *
	 * @param fragmentId
	 *            The android:id of this fragment in its activity's layout.
	 * @param drawerLayout
	 *            The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// This must run after the activity has inflated the layout that holds fragmentId.
		// closeDrawer passes this view to the drawer layout.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// The host must be an AppCompatActivity with a support action bar, or the cast or these
		// calls fail.
		android.support.v7.app.a_2 actionbar = getSupportActionBarCompat();
		actionbar.b(true);
		actionbar.d(true);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the navigation drawer and the action bar app icon.
		mDrawerToggle = new ActionBarDrawerToggle(
		// host Activity
				getActivity(),
				// DrawerLayout object
				mDrawerLayout,
				// "open drawer" description
				R.string.navigation_drawer_open,
				// "close drawer" description
				R.string.navigation_drawer_close
		) {
			@Override
			public void onDrawerOpened(View view) {
				super.onDrawerOpened(view);
				// Drawer events can arrive after the fragment is detached, when getActivity() is
				// null.
				if (getActivity() != null && isAdded()) {
					// The list is rebuilt on every opening, so the referral count and the messages
					// "new" badge reflect preferences written since the last opening.
					String savedReferalCount = PrefUtils.getFromPrefs("pref_key_referal_count", "0", getActivity());
					populateDrawerItems(savedReferalCount.isEmpty() ? savedReferalCount.concat("0") : savedReferalCount);
					getActivity().supportInvalidateOptionsMenu(); // calls
																	// onPrepareOptionsMenu()
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (getActivity() != null && isAdded())
					getActivity().supportInvalidateOptionsMenu(); // calls
																	// onPrepareOptionsMenu()
			}
		};

		// Sync the toggle state once the drawer layout is laid out
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

		// Registering the toggle as the listener is what drives the opened and closed callbacks
		// above.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity receives item selections. A host that does not implement the interface
		// fails at attach time with a clear message.
		try {
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that selectItem, which checks for null, does not call into an activity that
		// has gone.
		mCallbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is chosen by device type, but both variants must contain every id that
		// inflateDrawerView looks up.
		return inflateDrawerView(inflater, container);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toggle consumes the home button tap to open or close the drawer. Other items fall
		// through to the default handling.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The image is re-read on every resume, so a picture saved while another screen was in
		// front shows up on return.
		String savedProfileImage = PrefUtils.getFromPrefs("pref_key_profile_image", "", getActivity());
		if (!TextUtils.isEmpty(savedProfileImage)) {
			byte[] decodedStringBytes = android.util.Base64.decode(savedProfileImage, android.util.Base64.DEFAULT);
			Glide.with(this).load(decodedStringBytes)
					.apply(RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.b.i.b)).into(mUserImage);
		}
	}

	/**
	 * Callbacks interface that all activities using this fragment must
	 * implement.
	 */
	public interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position, String tabName);
	}

	private View inflateDrawerView(LayoutInflater inflater, ViewGroup container) {
		View view = null;
		if (CommonUtils.isMobileUserAgent(getActivity())) {
			view = inflater.inflate(R.layout.fragment_navigation_drawer_mobile, container, false);
		} else {
			view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		}

		mDrawerListView = (ListView) view.findViewById(R.id.drawerlistview);
		mBtnLogout = (Button) view.findViewById(R.id.btn_log_out);
		mUserInfoContainer = (RelativeLayout) view.findViewById(R.id.bottomBarSidePanelUserInfo);
		mTvUsername = (TextView) view.findViewById(R.id.tvusername);
		mTvCoursename = (TextView) view.findViewById(R.id.tvcoursename);
		mUserImage = (CustomCircularImageView) view.findViewById(R.id.userimage);
		return view;
	}

	private void selectItem(int position, String tabName) {
		// The position is only kept for state saving. Rows shift when sections are removed, so
		// tabName is the stable way to identify a section.
		mCurrentSelectedPosition = position;
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		// The drawer closes before the host reacts, so the chosen screen is not covered.
		closeDrawer();
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position, tabName);
		}

	}

	private void populateDrawerItems(String savedReferalCount) {
		// When the current product is the default product, the global config flag decides whether
		// referrals are shown. Otherwise a per-user, per-product key is used, e.g. user "U1" and
		// product "P2" give "U1_P2_pref_is_referral_show_product_wise". The default comes from
		// R.bool.is_referal_show.
		boolean isReferralShow = PrefUtils.getFromPrefs(
				CommonUtils.getDefaultProductCode(this.getActivity())
						.equalsIgnoreCase(
								CommonUtils.getProductCode(this
										.getActivity())) ? "pref_config_is_referal_show"
						: String.format(
								"%1$s_%2$s_pref_is_referral_show_product_wise",
								CommonUtils.getUserCode(this
										.getActivity()),
								CommonUtils.getProductCode(this
										.getActivity())),
				getResources().getBoolean(R.bool.is_referal_show), getActivity());

		final String[] values;
		// There are eight base layouts. The database version row appears unless it is hidden.
		// Premium subscriptions get no content-setting row. The referrals row appears only when
		// isReferralShow is true. Relative order is the same in every layout.
		if (!CommonUtils.isDbVersionHidden(this.getContext())) {
			if ((CommonUtils.getSubscriptionType(this.getActivity())).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUM.toString())) {
				if (isReferralShow) {
					// The version label falls back to "1.0" when no database version is stored.
					// getView rebuilds this exact string to match the row, so both formats must
					// stay identical.
					values = new String[] {
							getString(R.string.title_section_sync),
							getString(R.string.title_section_course),
							getString(R.string.title_section_share),
							getString(R.string.title_section_referals),
							String.format(getResources().getString(R.string.dbVersion), TextUtils.isEmpty(CommonUtils.getDbVersion(this.getContext())) ? "1.0" : CommonUtils.getDbVersion(this.getContext())),
							getString(R.string.title_section_messages),
							getString(R.string.title_section_testomania),
							getString(R.string.title_section_about) };
				} else {
					values = new String[] {
							getString(R.string.title_section_sync),
							getString(R.string.title_section_course),
							getString(R.string.title_section_share),
							String.format(getResources().getString(R.string.dbVersion), TextUtils.isEmpty(CommonUtils.getDbVersion(this.getContext())) ? "1.0" : CommonUtils.getDbVersion(this.getContext())),
							getString(R.string.title_section_messages),
							getString(R.string.title_section_testomania),
							getString(R.string.title_section_about) };
				}

			} else {
				if (isReferralShow) {
					values = new String[] {
							getString(R.string.title_section_sync),
							getString(R.string.title_section_course),
							getString(R.string.title_section_share),
							getString(R.string.title_section_content_setting),
							getString(R.string.title_section_referals),
							String.format(getResources().getString(R.string.dbVersion), TextUtils.isEmpty(CommonUtils.getDbVersion(this.getContext())) ? "1.0" : CommonUtils.getDbVersion(this.getContext())),
							getString(R.string.title_section_messages),
							getString(R.string.title_section_testomania),
							getString(R.string.title_section_about) };
				} else {
					values = new String[] {
							getString(R.string.title_section_sync),
							getString(R.string.title_section_course),
							getString(R.string.title_section_share),
							getString(R.string.title_section_content_setting),
							String.format(getResources().getString(R.string.dbVersion), TextUtils.isEmpty(CommonUtils.getDbVersion(this.getContext())) ? "1.0" : CommonUtils.getDbVersion(this.getContext())),
							getString(R.string.title_section_messages),
							getString(R.string.title_section_testomania),
							getString(R.string.title_section_about) };
				}

			}
		} else {
			if ((CommonUtils.getSubscriptionType(this.getActivity())).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUM.toString())) {
				if (isReferralShow) {
					values = new String[] {
							getString(R.string.title_section_sync),
							getString(R.string.title_section_course),
							getString(R.string.title_section_share),
							getString(R.string.title_section_referals),
							getString(R.string.title_section_messages),
							getString(R.string.title_section_testomania),
							getString(R.string.title_section_about) };
				} else {
					values = new String[] {
							getString(R.string.title_section_sync),
							getString(R.string.title_section_course),
							getString(R.string.title_section_share),
							getString(R.string.title_section_messages),
							getString(R.string.title_section_testomania),
							getString(R.string.title_section_about) };
				}

			} else {
				if (isReferralShow) {
					values = new String[] {
							getString(R.string.title_section_sync),
							getString(R.string.title_section_course),
							getString(R.string.title_section_share),
							getString(R.string.title_section_content_setting),
							getString(R.string.title_section_referals),
							getString(R.string.title_section_messages),
							getString(R.string.title_section_testomania),
							getString(R.string.title_section_about) };
				} else {
					values = new String[] {
							getString(R.string.title_section_sync),
							getString(R.string.title_section_course),
							getString(R.string.title_section_share),
							getString(R.string.title_section_content_setting),
							getString(R.string.title_section_messages),
							getString(R.string.title_section_testomania),
							getString(R.string.title_section_about) };
				}

			}
		}

		// Drop the sections that are disabled for this user and product
		List<String> items = new ArrayList<>(Arrays.asList(values));
		String[] helpItems;
		// Each filter removes a section by its label through List.remove(Object). That removes
		// only the first equal entry and does nothing if the label is absent. The filters are
		// chained, so each one starts from the previous result.
		if (!PrefUtils.getFromPrefs(String.format(
				"%1$s_%2$s_pref_is_message_enabled",
				CommonUtils.getUserCode(this.getActivity()),
				CommonUtils.getProductCode(this
						.getActivity())), getResources().getBoolean(
				R.bool.is_message_enable), getActivity())) {
			items.remove(getString(R.string.title_section_messages));
			helpItems = items.toArray(new String[] {});
		} else {
			helpItems = values;
		}

		// This starts from the already reduced array when messages were removed, and from the full
		// array otherwise.
		List<String> itemsMockTest = new ArrayList<>(Arrays.asList(helpItems));

		if (!PrefUtils
				.getFromPrefs(String.format(
						"%1$s_%2$s_pref_is_testomania_enabled",

						CommonUtils.getUserCode(this
								.getActivity()),
						CommonUtils.getProductCode(this
								.getActivity())),
						getResources().getBoolean(
								R.bool.is_testomania_enable), getActivity())) {

			itemsMockTest.remove(getString(R.string.title_section_testomania));
			helpItems = itemsMockTest.toArray(new String[] {});
		}

		// Share visibility is decided per user and product by CommonUtils rather than by a
		// preference key read here.
		if (!CommonUtils.isShareEnabled(this.getActivity(), CommonUtils.getUserCode(getActivity()), CommonUtils.getProductCode(getActivity()))) {
			List<String> itemsShare = new ArrayList<>(Arrays.asList(helpItems));
			itemsShare.remove(getString(R.string.title_section_share));
			helpItems = itemsShare.toArray(new String[] {});
		}

		final String[] fhelpItems = helpItems;
		mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.navigation_drawer_list_item, fhelpItems) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Holder pattern: a recycled row keeps its looked-up views in its tag, so
				// findViewById runs once per row view.
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(
							getContext()).inflate(
							R.layout.navigation_drawer_list_item,
							null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The icon and badge are chosen by comparing the row's label text, so every
				// section label must be distinct.
				for (int i = 0; i < fhelpItems.length; i++) {
					if (i == position) {
						if (fhelpItems[i].equals(getString(R.string.title_section_sync))) {
							holder.mTvCount.setVisibility(View.GONE);
							CommonUtils.setFontIcon(getActivity(),
									holder.mIcon, "S", Color.BLACK, 0, -1);
						} else if (fhelpItems[i].equals(getString(R.string.title_section_course))) {
							holder.mTvCount.setVisibility(View.GONE);
							CommonUtils.setFontIcon(getActivity(),
									holder.mIcon, "đ", Color.BLACK, 0, -1);
						} else if (fhelpItems[i]
								.equals(getString(R.string.title_section_share))) {
							holder.mTvCount.setVisibility(View.GONE);
							CommonUtils.setFontIcon(getActivity(),
									holder.mIcon, "@", Color.BLACK, 0, -1);
						} else if (fhelpItems[i].equals(getString(R.string.title_section_referals))) {
							holder.mTvCount.setVisibility(View.VISIBLE);
							holder.mTvCount.setText(savedReferalCount);

							CommonUtils.setFontIcon(getActivity(),
									holder.mIcon, "\u0159", Color.BLACK, 0, -1);
						} else if (fhelpItems[i]
								.equals(String.format(
										getResources().getString(
												R.string.dbVersion), TextUtils.isEmpty(CommonUtils.getDbVersion(getContext())) ? "1.0" : CommonUtils.getDbVersion(getContext())))) {
							holder.mTvCount.setVisibility(View.GONE);
							CommonUtils.setFontIcon(getActivity(),
									holder.mIcon, "\u0146", Color.BLACK, 0, -1);
						} else if (fhelpItems[i]
								.equals(getString(R.string.title_section_about))) {
							holder.mTvCount.setVisibility(View.GONE);
							CommonUtils.setFontIcon(getActivity(),
									holder.mIcon, "ÿ", Color.BLACK, 0, -1);
						} else if (fhelpItems[i].equals(getString(R.string.title_section_messages))) {
							// "new" shows when the stored per-user, per-product message download
							// difference is above 0. Missing values count as 0.
							if (PrefUtils.getFromPrefs(String.format("%1$s_%2$s_pref_key_message_download_diff", CommonUtils.getUserCode(getActivity()), CommonUtils.getProductCode(getActivity())), 0, getActivity()) > 0) {
								holder.mTvCount.setVisibility(View.VISIBLE);
								holder.mTvCount.setText("new");
							} else {
								holder.mTvCount.setVisibility(View.GONE);
							}
							CommonUtils.setFontIcon(getActivity(),
									holder.mIcon, "Ŕ", Color.BLACK, 0, -1);
						} else if (fhelpItems[i].equals(getString(R.string.title_section_testomania))) {
							holder.mTvCount.setVisibility(View.GONE);
							CommonUtils.setFontIcon(getActivity(),
									holder.mIcon, "ņ", Color.BLACK, 0, -1);
						} else if (fhelpItems[i]
								.equals(getString(R.string.title_section_content_setting))) {
							holder.mTvCount.setVisibility(View.GONE);
							CommonUtils.setFontIcon(getActivity(),
									holder.mIcon, "â", Color.BLACK, 0, -1);
						}

					}
				}

				holder.mTitle.setText(fhelpItems[position]);
				CommonUtils.setTypeface2(getActivity(),
						holder.mTitle,
						getString(R.string.opensans_regular_2));
				// Every row gets the same grey title and the same selection highlight colours.
				holder.mTitle.setTextColor(Color.parseColor("#666666"));
				CommonUtils.setSelector(getActivity(), holder.itemContainer,
						0, R.color.transparent_bg, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);
				return convertView;
			}
		});

		// Rebuilding the adapter on each drawer opening leaves the stored position unchecked
		// rather than highlighted.
		mDrawerListView.setItemChecked(mCurrentSelectedPosition, false);
	}

	private android.support.v7.app.a_2 getSupportActionBarCompat() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	public void closeDrawer() {
		// This does nothing until setUp has supplied the drawer layout.
		if (mDrawerLayout != null) {
			mDrawerLayout.i(mFragmentContainerView);
		}
	}

	private void setUpListeners() {
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter item is the row label, which is passed on as the tab name.
				selectItem(position, parent.getAdapter().getItem(position)
						.toString());
			}
		});
		mBtnLogout.setOnClickListener(this);
		mUserInfoContainer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnLogout) {
			// Logout is not immediate. The dialog reports back through onPositiveClick or
			// onNegativeClick on this fragment.
			CommonUtils.showConfirmDialog(v, getActivity(), getResources().getString(R.string.alert_logout_title), getResources().getString(R.string.alert_logout_text), this);

		} else if (v == mUserInfoContainer) {
			Intent intent = new Intent(getActivity(), UserInfoActivity.class);
			// The image and name views are handed to the scene transition under these names, so
			// they animate into UserInfoActivity.
			Pair pair_image = Pair.create(mUserImage, "profileimagetransition");
			Pair pair_name = Pair.create(mTvUsername, "profilenametransition");
			startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair_image, pair_name).toBundle());
		}
	}

	private void logout() {
		// The current product is read before the preferences are cleared. An empty product means
		// no database was opened, so none is closed.
		String strProduct = CommonUtils.getCurrentProduct(getActivity());

		if (!strProduct.isEmpty()) {
			DataManager.getInstance(getActivity())
					.getDatabase(strProduct, false)
					.close();
		}

		PrefUtils.saveToPrefs("pref_app_process_id", 0,
				getActivity());

		HashMap<String, Object> attributes = new HashMap<>();
		attributes.put("Action_performed", "log_out");
		CommonUtils.trackEvent(getActivity(), attributes, "General_Action");

		// The logout flag is saved before the user details are wiped, so it is set even though the
		// user data is gone.
		PrefUtils.saveToPrefs("pref_key_user_logout", true, getActivity());

		clearUserPreferences();

		// Relaunching the app's launch activity with NEW_TASK and CLEAR_TASK removes every
		// existing screen from the back stack. isLogOut tells the launched screen why it was
		// started.
		Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("isLogOut", true);
		startActivity(intent);
		getActivity().finish();
	}

	@Override
	public void onSyncStart(SyncItem syncItem) {

	}

	@Override
	public void onSyncEnd(SyncItem syncItem) {

	}

	@Override
	public void onPositiveClick(Object prev) {

		// The server is only told when a network is available. The local logout always proceeds.
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			ApiManager.getInstance(getActivity())
					.getService()
					.sendRequest(AppScreen.RequestType.USER_LOG_OUT,
							NavigationDrawerFragment.this);
		}
		logout();
	}

	@Override
	public void onNegativeClick(Object prev) {
		// A cancelled logout still closes the drawer.
		closeDrawer();
	}

	private class ViewHolder {
		private TextView mTitle;
		private TextView mIcon;
		private TextView mTvCount;
		LinearLayout itemContainer;
		View dottedLine;

		private ViewHolder(View view) {
			mTitle = (TextView) view.findViewById(R.id.txtMenuText);
			mIcon = (TextView) view.findViewById(R.id.txtMenuIcon);
			mTvCount = (TextView) view.findViewById(R.id.count);
			// The count badge starts hidden. getView shows it only for the referrals row and for
			// messages when something new is present.
			mTvCount.setVisibility(View.GONE);
			dottedLine = (View) view.findViewById(R.id.dottedline);
			itemContainer = (LinearLayout) view
					.findViewById(R.id.navigation_item_container);
		}
	}

	/**
	 * This resets the stored user details to empty or false. Clearing the profile image makes the
	 * drawer skip loading a picture next time.
	 */
	private void clearUserPreferences() {

		PrefUtils.saveToPrefs("pref_uservo_usercode",
				"", getActivity());
		PrefUtils
				.saveToPrefs("pref_key_user_spicode", "",
						getActivity());
		PrefUtils.saveToPrefs("pref_uservo_firstname", "",
				getActivity());
		PrefUtils.saveToPrefs("pref_uservo_lastname", "",
				getActivity());
		PrefUtils.saveToPrefs("pref_uservo_doa", "",
				getActivity());
		PrefUtils.saveToPrefs("pref_uservo_contact1",
				"", getActivity());
		PrefUtils.saveToPrefs("pref_uservo_contact2",
				"", getActivity());
		PrefUtils.saveToPrefs("pref_uservo_emailid",
				"", getActivity());
		PrefUtils.saveToPrefs("pref_uservo_address",
				"", getActivity());
		PrefUtils.saveToPrefs("pref_uservo_pincode",
				"", getActivity());
		PrefUtils.saveToPrefs("pref_uservo_country",
				"", getActivity());
		PrefUtils.saveToPrefs("pref_uservo_isuat",
				false, getActivity());

		PrefUtils.saveToPrefs("pref_key_profile_image", "", getActivity());

	}
}
