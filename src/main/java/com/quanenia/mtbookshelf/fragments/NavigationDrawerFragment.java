/*
 * Runs the side navigation drawer: it shows the signed-in user's name, product name and profile
 * image, reports list selections to the host, opens the user info screen and handles logout. The
 * host must implement NavigationDrawerCallbacks, which onAttach enforces. The host must also call
 * setUp with the DrawerLayout after the fragment's view exists; until then isDrawerOpen returns
 * false and closeDrawer does nothing. onCreateView inflates one of two layouts, and
 * onActivityCreated fills in the user fields and wires the listeners. Logout passes through a
 * yes/no dialog. A positive answer, unless a download is running, sends a logout request when
 * online, clears the stored user data and restarts the app in a fresh task.
 */
package com.quanenia.mtbookshelf.fragments;

import com.artifex.core.ReaderSession;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.core.session.ApiManager;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.mtbookshelf.AppResources;
import com.quanenia.mtbookshelf.user.UserInfoActivity;

import java.util.HashMap;

import lorritra.listener.ConfirmCallback;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.CustomCircularImageView;

/**
 * Fragment that presents the navigation drawer and handles its interactions.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener, SyncListener, ConfirmCallback {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Index of the last selected drawer row, starting at 0; onSaveInstanceState saves it and
     * onCreate restores it.
     */
    private int                                                      mCurrentSelectedPosition = 0;
    private DrawerLayout                                             mDrawerLayout;
    private ListView                                                 mDrawerListView;
    /**
     * The drawer's own view in the activity, found by fragment id in setUp; DrawerLayout uses it
     * to open, close and test the drawer.
     */
    private View                                                     mFragmentContainerView;
    private NavigationDrawerCallbacks                                mCallbacks;
    private Button                                                   mBtnLogout;
    private RelativeLayout                                           mUserInfoContainer;
    private TextView                                                 mTvUsername, mTvCoursename;
    private CustomCircularImageView                                  mUserImage;
    /**
     * Created in setUp and null before it, which is why onConfigurationChanged and
     * onOptionsItemSelected check it.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private View createDrawerView(LayoutInflater inflater, ViewGroup container) {
        View view;

        // Whichever layout is chosen must contain every id looked up below, because setupListeners
        // uses the list, the logout button and the user info container without null checks.
        if (CommonUtils.isMobileUserAgent(getActivity()))
            view = inflater.inflate(AppResources.Layout.fragment_navigation_drawer_mobile, container, false);
        else
            view = inflater.inflate(AppResources.Layout.fragment_navigation_drawer, container, false);

        mDrawerListView = (ListView) view.findViewById(AppResources.Id.drawerlistview);

        mBtnLogout = (Button) view.findViewById(AppResources.Id.btn_log_out);

        mUserInfoContainer = (RelativeLayout) view.findViewById(AppResources.Id.bottomBarSidePanelUserInfo);

        mTvUsername = (TextView) view.findViewById(AppResources.Id.tvusername);

        mTvCoursename = (TextView) view.findViewById(AppResources.Id.tvcoursename);

        mUserImage = (CustomCircularImageView) view.findViewById(AppResources.Id.userimage);

        return view;
    }

    public boolean isDrawerOpen() {
        // Returns false if setUp has not yet supplied the DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    /**
     * Records the position, checks the row and closes the drawer before notifying the host. The
     * title passed on is the adapter item's toString.
     */
    private void selectItem(int position, String currentDrawerItem) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        closeDrawer();
        if (mCallbacks != null) {
            mCallbacks.onNavigationItemSelected(position, currentDrawerItem);
        }
    }

    private void logOut() {
        // Order matters. The process id is reset, the event is tracked, the logout flag is set and
        // the profile preferences are blanked. Only then is the app relaunched with NEW_TASK and
        // CLEAR_TASK, which removes the current back stack so Back cannot return to signed-in
        // screens. The intent carries isLogOut=true, and the current activity is finished.
        PrefUtils.putInt("pref_app_process_id", 0, getActivity());
        HashMap<String, Object> logoutEventData = new HashMap<>();
        logoutEventData.put("Action_performed", "log_out");
        CommonUtils.trackEvent(getActivity(), logoutEventData, "General_Action");
        PrefUtils.putBoolean("pref_key_user_logout", true, getActivity());
        clearUserPrefs();
        // Launch intent of this app's own package, so the relaunch starts at the app's normal
        // entry activity.
        Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("isLogOut", true);
        startActivity(i);
        getActivity().finish();
    }

    private void clearUserPrefs() {
        // Resets the stored profile of the signed-in user. This includes the Base64 profile image,
        // so after relaunch the image load in onActivityCreated and onResume is skipped because
        // the string is empty.
        PrefUtils.putString("pref_uservo_usercode", "", getActivity());
        PrefUtils.putString("pref_key_user_spicode", "", getActivity());
        PrefUtils.putString("pref_uservo_firstname", "", getActivity());
        PrefUtils.putString("pref_uservo_lastname", "", getActivity());
        PrefUtils.putString("pref_uservo_doa", "", getActivity());
        PrefUtils.putString("pref_uservo_contact1", "", getActivity());
        PrefUtils.putString("pref_uservo_contact2", "", getActivity());
        PrefUtils.putString("pref_uservo_emailid", "", getActivity());
        PrefUtils.putString("pref_uservo_address", "", getActivity());
        PrefUtils.putString("pref_uservo_pincode", "", getActivity());
        PrefUtils.putString("pref_uservo_country", "", getActivity());
        PrefUtils.putBoolean("pref_uservo_isuat", false, getActivity());
        PrefUtils.putString("pref_key_profile_image", "", getActivity());
        PrefUtils.putString("pref_uservo_productvo_coursecode", "", getActivity());
    }

    private void setupListeners() {
        // Called from onActivityCreated after createDrawerView has bound the views. Row taps go to
        // selectItem. The logout button and the user info area share onClick, which tells them
        // apart by view identity.
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position, parent.getAdapter().getItem(position).toString());
            }
        });
        mBtnLogout.setOnClickListener(this);
        mUserInfoContainer.setOnClickListener(this);
    }

    private ActionBar getAppActionBar() {
        // The host must be an AppCompatActivity; any other host gives a ClassCastException here
        // and in setUp.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The activity's layout must already contain fragmentId, otherwise this lookup returns
        // null and the drawer checks fail.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        final ActionBar actionBar = getAppActionBar();
        // Enables the home button so the toggle's icon receives taps, which reach the toggle
        // through onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Rebuilds the options menu whenever the drawer opens or closes. The getActivity and
        // isAdded guards cover callbacks that arrive after the fragment has left its activity.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, AppResources.AppStrings.navigation_drawer_open,
                                       AppResources.AppStrings.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (getActivity() != null && isAdded()) {
                    // Referral count is read but not displayed
                    PrefUtils.getString("pref_key_referal_count", "0", getActivity()).isEmpty();
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (getActivity() != null && isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        };

        // syncState is posted so that it runs after the drawer's layout pass, letting the
        // indicator match the drawer's actual open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // Registers the toggle so its onDrawerOpened and onDrawerClosed overrides are called.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Empty: logOut runs right after the logout request is sent and does not wait for any sync
     * progress or result.
     */
    @Override
    public void onSyncStart(SyncItem syncItem) {

    }

    @Override
    public void onPositiveClick(Object object) {
        // While ReaderSession reports a download in progress, logout is refused with a toast and
        // nothing else happens.
        if (ReaderSession.getInstance().isDownloading()) {
            CommonUtils.showToast(getActivity(), getResources().getString(AppResources.AppStrings.ebook_book_download_started), Toast.LENGTH_SHORT, Gravity.CENTER);
            return;
        }
        // The server is told about the logout only when a network is connected. The local logout
        // below always runs, so an offline logout still clears the device state.
        if (CommonUtils.isNetworkConnected(getActivity()))
            ApiManager.getInstance(getActivity()).getApiService().logout(AppScreen.RequestType.USER_LOG_OUT, this);

        logOut();
    }

    @Override
    public void onSyncEnd(SyncItem syncItem) {

    }

    @Override
    public void onNegativeClick(Object object) {
        // Answering no in the logout dialog only closes the drawer.
        closeDrawer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        String firstName = CommonUtils.getFirstName(getActivity());
        String lastName = CommonUtils.getLastName(getActivity());
        // The name is built in two steps. For example, first "Ann" and last "Lee" give "Ann Lee".
        // With only a last name, it is appended to whatever text the view already holds, trimmed.
        if (!TextUtils.isEmpty(firstName)) {
            mTvUsername.setText(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            mTvUsername.setText(mTvUsername.getText().toString().trim() + " " + lastName);
        }

        String productName = CommonUtils.getProductName(getActivity());
        if (!TextUtils.isEmpty(productName)) {
            // Underscores are shown as spaces, e.g. "Grade_10_Maths" becomes "Grade 10 Maths".
            productName = productName.replace("_", " ");
            mTvCoursename.setText(productName);
        }
        CommonUtils.setTypeface2(getActivity(), mTvUsername, getString(AppResources.AppStrings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), mTvCoursename, getString(AppResources.AppStrings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), mBtnLogout, getString(AppResources.AppStrings.opensans_regular_2));

        String imagePath = PrefUtils.getString("pref_key_profile_image", "", getActivity());
        if (!TextUtils.isEmpty(imagePath)) {
            // The profile image is stored as Base64 text. It is decoded to bytes and loaded by
            // Glide with the disk cache off, so a different image stored later is not replaced by
            // a cached copy.
            byte[] imageAsBytes = Base64.decode(imagePath, Base64.DEFAULT);
            com.bumptech.glide.Glide.with(this).load(imageAsBytes).apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)).into(mUserImage);
        }

        // Referral count is read but not displayed
        PrefUtils.getString("pref_key_referal_count", "0", getActivity()).isEmpty();
        setupListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails right here, so mCallbacks can be null only before
            // attach or after detach.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnLogout) {
            // Passing this as the ConfirmCallback makes the answer come back to onPositiveClick or
            // onNegativeClick.
            CommonUtils.showYesNoDialog(v, getActivity(), getResources().getString(AppResources.AppStrings.alert_logout_title), getResources().getString(AppResources.AppStrings.alert_logout_text),
                    this);
        } else if (v == mUserInfoContainer) {
            Intent userInforMationIntent = new Intent(getActivity(), UserInfoActivity.class);
            startActivity(userInforMationIntent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle update its icon after a configuration change; the check covers a host
        // that has not called setUp.
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (savedInstanceState != null) {
            // On first creation there is no saved state, so the position stays 0.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createDrawerView(inflater, container);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon to open or close the drawer; all other items
        // fall through to the default handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the image load from onActivityCreated, so returning to this screen shows an
        // image stored in the meantime.
        String imagePath = PrefUtils.getString("pref_key_profile_image", "", getActivity());
        if (!TextUtils.isEmpty(imagePath)) {
            byte[] imageAsBytes = Base64.decode(imagePath, Base64.DEFAULT);
            com.bumptech.glide.Glide.with(this).load(imageAsBytes).apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)).into(mUserImage);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationItemSelected(int position, String title);
    }
}
