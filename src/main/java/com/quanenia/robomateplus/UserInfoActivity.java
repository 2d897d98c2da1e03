/*
 * Profile screen that shows the user's name and stored picture, hosts three tab pages (user
 * profile, product validity, badges) in a ViewPager with custom tab views, and lets the user
 * change the picture. A tap on the picture container opens a dialog offering the gallery, the
 * camera, or a reset to the bundled default image. Picked or captured images are compressed and
 * copied into a .profilepic folder in app storage. They are then cropped to a 1:1 ratio with
 * UCrop, shown with Glide and handed to MTDataSyncService for upload. The chosen tab index lives
 * in selectedTab and is written to preferences under pref_user_info_frg_position after each
 * selection.
 */
package com.quanenia.robomateplus;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quanenia.intentservices.MTDataSyncService;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.robomateplus.learning.ProductValidityFragment;
import com.robomateplus.holyheart.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.CustomCircularImageView;
import lorritra.lorritra.PrefUtils;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {

    TextView backButton;
    TextView cameraIcon;
    TextView userName;
    CustomCircularImageView profilePic;
    RelativeLayout profileContainer;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Request code sent with the runtime camera permission request from the picture dialog.
     */
    private static final int MT_PERMISSIONS_REQUEST_CAMERA = 1002;
    int selectedTab = 0;
    /**
     * onActivityResult uses these two codes to recognise gallery picks and camera captures, and
     * handles both the same way.
     */
    int galleryRequestCode=0;
    int cameraRequestCode=1;
    /**
     * Latest tab-selection task; on each selection it is cancelled if still running and then
     * replaced.
     */
    TabSelectTask tabSelectTask;
    /**
     * True when some activity can handle an image pick intent; picture-container taps open the
     * dialog only when this holds.
     */
    private boolean mIsMideaStoreEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the resource flag is on, CrashHandler becomes the default handler for uncaught
        // exceptions on all threads of the process.
        if (getResources().getBoolean(R.bool.is_exception_handler_enabled)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(UserInfoActivity.this));
        }
        // Phones and portrait-forced setups get the mobile layout; both layouts must contain each
        // view id that bindViews looks up, or later steps fail on a null view.
        if (CommonUtils.isMobileUserAgent(this) ||CommonUtils.isPortraitModeEnabled(this)) {
            setContentView(R.layout.activity_user_info_mobile);
        } else {
            setContentView(R.layout.activity_user_info);
        }

        // Resets the stored tab position to the first tab on each creation, matching selectedTab's
        // starting value of 0.
        PrefUtils.putInt("pref_user_info_frg_position", 0, this);
        // Views are bound first because each later step reads the fields set here; setupViewPager
        // comes last because it needs both the pager and the tab layout.
        bindViews();
        setupProfileData();
        styleIcons();
        setupPlaceholder();
        applyScreenLayout();
        bindClickListeners();
        setupViewPager();
    }

    private void setupPlaceholder() {
    }

    //Seting up profile data
    private void setupProfileData() {
        // The shown name is the first and last names joined by a single space.
        userName.setText(CommonUtils.getFirstName(this) + " " + CommonUtils.getLastName(this));
        Intent galleryIntent = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Checks whether any app can pick an image; without one the camera icon is hidden and
        // onClick ignores taps on the picture.
        if (galleryIntent.resolveActivity(getPackageManager()) != null) {
            mIsMideaStoreEnabled = true;
        } else {
            mIsMideaStoreEnabled = false;
            cameraIcon.setVisibility(View.GONE);
        }
        // The stored picture is a Base64 string; when it is empty nothing is loaded and the view
        // keeps its layout image. Disk caching is off so a replaced picture is not served from an
        // old cache entry.
        String encodedImage = PrefUtils.getString("pref_key_profile_image", "", this);
        if (!TextUtils.isEmpty(encodedImage)) {
            byte[] imageBytes = Base64.decode(encodedImage, Base64.DEFAULT);
            Glide.with(this)
                    .load(imageBytes)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(profilePic);
        }
    }

    //Styling Icons
    private void styleIcons() {
        // The back button and camera icon are text views showing glyphs styled through
        // CommonUtils; only the back button gets a pressed-state background.
        CommonUtils.setTextViewStyle(this, backButton, "~", -1, 0, -1f);
        CommonUtils.setPressableBackground(this, backButton, 0, R.color.transparent_bg, R.color.user_info_back_color, R.color.transparent_bg, R.color.transparent_bg);
        CommonUtils.setTextViewStyle(this, cameraIcon, "\u019b", -1, 0, -1f);
    }

    //Apply layout changes
    private void applyScreenLayout() {
        // Uses the same test as onCreate, so the requested orientation matches the layout that was
        // chosen.
        if (CommonUtils.isMobileUserAgent(this) ||CommonUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Status bar colouring needs API 21; translucent status must be cleared and system-bar
        // background drawing enabled for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.user_info_status_bar));
        }
    }

    //Binding views
    private void bindViews() {
        backButton = (TextView) findViewById(R.id.backbutton);
        cameraIcon = (TextView) findViewById(R.id.txtCameraIcon);
        userName = (TextView) findViewById(R.id.txtUserName);
        profileContainer = (RelativeLayout) findViewById(R.id.rlt_profile_pic_container);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_user_profile);
        mTabLayout = (TabLayout) findViewById(R.id.tabs_user_profile);
        profilePic = (CustomCircularImageView) findViewById(R.id.profile_pic);
    }

    //Binding click event
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        profileContainer.setOnClickListener(this);
    }

    //Setting up View Pager
    private void setupViewPager() {
        // Fragments are added in the order that setupTabs and selectTab assume: index 0 profile, 1
        // validity, 2 badges.
        TabFragmentAdapter mTabFragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager());
        mTabFragmentAdapter.addFragment(new UserProfileFragment(), "User Profile");
        mTabFragmentAdapter.addFragment(new ProductValidityFragment(), "Product Validity");
        mTabFragmentAdapter.addFragment(new RewardPointsFragment(), "My Badges");
        mViewPager.setAdapter(mTabFragmentAdapter);
        // setupWithViewPager creates the tabs from the adapter's page titles; setupTabs then
        // replaces each tab's view, so it has to run after this line.
        mTabLayout.setupWithViewPager(mViewPager);
        setupTabs(selectedTab);
        setupTabListener();
    }

    //Setting up tabs
    private void setupTabListener() {
        // With no tabs, no selection is made and no listener is installed.
        if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
            // The stored tab is selected before the listener is attached, so this first selection
            // triggers no callback.
            mTabLayout.getTabAt(selectedTab).select();
            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // The first tab is already selected before this listener is set, so its first
                    // reselection is handled as a selection and the listener is then replaced.
                    if (tab.getPosition() == 0) {
                        selectTab(tab);
                        // The replacement listener reacts only to selection, so later reselections
                        // of any tab do nothing.
                        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                selectTab(tab);
                            }
                        });
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    selectTab(tab);
                }

                private void selectTab(TabLayout.Tab tab) {
                    // Records the position and redraws all three tab views so only this one has
                    // the selected colour, then starts a task that refreshes the page.
                    selectedTab = tab.getPosition();
                    setupTabs(selectedTab);

                    // A previous task that is still running is cancelled, which stops its
                    // onPostExecute, so only the latest selection refreshes a page.
                    if (tabSelectTask != null) {
                        if (tabSelectTask.getStatus() == AsyncTask.Status.RUNNING) {
                            tabSelectTask.cancel(true);
                        }

                        tabSelectTask = null;
                    }

                    tabSelectTask = new TabSelectTask();
                    // The position is passed as a String and parsed back in doInBackground.
                    tabSelectTask.execute(String.valueOf(selectedTab));
                }

            });
        }
    }

    /**
     * Carries a tab position to the UI thread: doInBackground only parses it, and onPostExecute
     * saves it in preferences and rebuilds that page's fragment view.
     */
    public class TabSelectTask extends AsyncTask<String, Void, Object> {
        int position;

        @Override
        protected Object doInBackground(String... params) {
            // Set on the background thread and read afterwards in onPostExecute on the main
            // thread.
            position = Integer.parseInt(params[0]);
            int currentPosition = position;

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            PrefUtils.putInt("pref_user_info_frg_position", position, UserInfoActivity.this);
            FragmentManager fragmentManager = getSupportFragmentManager();
            // getItem returns the instance held in the adapter's list rather than creating a new
            // one.
            Fragment fragment = ((TabFragmentAdapter) mViewPager.getAdapter()).getItem(position);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (fragment != null) {
                // Detaching and then attaching in one transaction tears down and recreates the
                // fragment's view while keeping the fragment object and its state.
                fragmentTransaction.detach(fragment);
                fragmentTransaction.attach(fragment);
                fragmentTransaction.commit();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    //Adding CustomTab
    private void addTab(boolean isSelected, int tabPosition, String tabText, String iconText) {
        // Builds a new custom view for one tab on each call. Colours depend only on isSelected,
        // the icon size is fixed at 30, and phones get the small text style instead of the medium
        // one.
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewUserInfoTab = mLayoutInflater.inflate(R.layout.user_info_custom_tab, null);
        TextView userInfoTabIcon = (TextView) viewUserInfoTab.findViewById(R.id.txtUserInfoIcon);
        TextView userInfoTabText = (TextView) viewUserInfoTab.findViewById(R.id.txtUserInfoTab);
        userInfoTabText.setTextAppearance(this, CommonUtils.isMobileUserAgent(this) ? android.R.style.TextAppearance_Small : android.R.style.TextAppearance_Medium);
        userInfoTabText.setText(tabText);
        if (isSelected) {
            CommonUtils.setTextViewStyle(this, userInfoTabIcon, iconText, getResources().getColor(R.color.user_profile_tab_selected), 0, 30f);
            userInfoTabText.setTextColor(getResources().getColor(R.color.user_profile_tab_selected));
        } else {
            CommonUtils.setTextViewStyle(this, userInfoTabIcon, iconText, getResources().getColor(R.color.user_profile_tab_non_selected), 0, 30f);
            userInfoTabText.setTextColor(getResources().getColor(R.color.user_profile_tab_non_selected));
        }
        // tabPosition must be an existing tab index, since getTabAt returns null for any other
        // value.
        mTabLayout.getTabAt(tabPosition).setCustomView((View) null);
        mTabLayout.getTabAt(tabPosition).setCustomView(viewUserInfoTab);
    }

    //Setting up tabs
    private void setupTabs(int selectedTabPosition) {
        // Each branch draws all three tabs with only one marked selected. Any position other than
        // 0 or 1 selects the badges tab: for example 2 reaches the else branch, which draws it
        // selected and returns, while 0 and 1 fall through to draw it unselected.
        if (selectedTabPosition == 0) {
            addTab(true, 0, "User Profile", "\u019c");
            addTab(false, 1, "Product Validity", "\u00e7");

        } else if (selectedTabPosition == 1) {
            addTab(false, 0, "User Profile", "\u019c");
            addTab(true, 1, "Product Validity", "\u00e7");

        } else {
            addTab(false, 0, "User Profile", "\u019c");
            addTab(false, 1, "Product Validity", "\u00e7");
            addTab(true, 2, "My Badges", "\u0170");
            return;
        }
        addTab(false, 2, "My Badges", "\u0170");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //Adding adapter for view pager
    class TabFragmentAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public TabFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this for a position that has no fragment yet; here it
            // returns the stored instance.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String tagName) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(tagName);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Back goes through onBackPressed; the picture dialog opens only when setupProfileData
        // found an image picker.
        if (v == backButton) {
            onBackPressed();
        } else if (v == profileContainer && mIsMideaStoreEnabled) {
            final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.select_avtar_dialog);
            // Outside touches do not close the dialog, so it closes through one of its actions or
            // the back key.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            dialog.show();
            TextView header = (TextView) dialog.findViewById(R.id.txtChangeProfileImage);
            final TextView gallaryImages = (TextView) dialog.findViewById(R.id.txtGallary);
            final TextView takePicture = (TextView) dialog.findViewById(R.id.txtTakePicture);
            final TextView clearProfilePic = (TextView) dialog.findViewById(R.id.txtClearPic);
            CommonUtils.setTypeface2(this, header, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(this, gallaryImages, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(this, takePicture, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(this, clearProfilePic, getString(R.string.opensans_regular_2));
            CommonUtils.setPressableBackground(this, gallaryImages, 0, R.color.transparent_bg, R.color.all_selection_color, R.color.transparent_bg, R.color.all_selection_color);
            CommonUtils.setPressableBackground(this, takePicture, 0, R.color.transparent_bg, R.color.all_selection_color, R.color.transparent_bg, R.color.all_selection_color);
            CommonUtils.setPressableBackground(this, clearProfilePic, 0, R.color.transparent_bg, R.color.all_selection_color, R.color.transparent_bg, R.color.all_selection_color);
            gallaryImages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // galleryRequestCode sends the pick through compression and cropping in
                    // onActivityResult.
                    final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Start the Intent
                    startActivityForResult(galleryIntent, galleryRequestCode);
                    dialog.dismiss();
                }
            });
            takePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cameraIntent = null;
                    // From API 23 the camera permission is checked at run time; if it is missing,
                    // it is requested, the method returns with the dialog still open, and the user
                    // has to tap again once it is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, MT_PERMISSIONS_REQUEST_CAMERA);
                            return;
                        } else {
                            cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                    } else {
                        cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                    startActivityForResult(cameraIntent, cameraRequestCode);
                    dialog.dismiss();
                }
            });
            clearProfilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Resets the picture by writing the bundled default drawable as a PNG into a
                    // newly emptied .profilepic folder, then shows and uploads it the same way as
                    // a cropped image.
                    Bitmap defaultProfilePic = BitmapFactory.decodeResource(getResources(), R.drawable.profilepic);
                    String profilePicPath = getExternalFilesDir(null) + File.separator + ".profilepic" + File.separator + CommonUtils.buildTimestampedName(CommonUtils.getUserCode(UserInfoActivity.this), "profile") + ".PNG";
                    // Deleting and recreating the folder leaves only the new file in it, so
                    // earlier timestamped pictures are removed.
                    File folder = new File(getExternalFilesDir(null) + File.separator + ".profilepic");
                    if (folder.exists())
                        CommonUtils.deleteRecursively(folder);

                    folder.mkdirs();

                    File dest = new File(profilePicPath);
                    dest.delete();
                    if (!dest.exists()) {
                        try {
                            dest.createNewFile();
                            FileOutputStream fos = new FileOutputStream(dest);
                            defaultProfilePic.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                            final Uri resultUri = Uri.fromFile(new File(profilePicPath));
                            if (resultUri != null) {
                                Glide.with(UserInfoActivity.this)
                                        .load(resultUri.toString())
                                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                        .into(profilePic);

                                syncProfilePic(resultUri);

                            }

                        } catch (IOException e) {
                            // A write failure shows a toast and skips both the display and the
                            // upload; the dialog still closes afterwards.
                            e.printStackTrace();
                            Toast.makeText(UserInfoActivity.this, "Could not set the default profile picture", Toast.LENGTH_SHORT).show();
                        }

                    }
                    dialog.dismiss();
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled pick, capture or crop leaves the
        // current picture in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == galleryRequestCode || requestCode == cameraRequestCode) {
                Uri uri;
                // A camera result with no data URI carries only a thumbnail Bitmap in the data
                // extra, so that bitmap is inserted into MediaStore to get a URI.
                if (data.getData() == null) {
                    uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), (Bitmap) data.getExtras().get("data"), "Title", null));
                } else {
                    uri = data.getData();
                }
                String path = null;
                if (uri != null) {
                    // The URI is resolved to a file path; if no path is found, nothing further
                    // happens.
                    path = CommonUtils.getDataColumn(UserInfoActivity.this, uri);
                }
                if (path == null) {
                    return;
                }
                // Compressor writes a smaller copy of the chosen image to a new file before it is
                // copied.
                File compressedImageFile = id.zelory.compressor.Compressor.getDefault(UserInfoActivity.this).compressToFile(new File(path));
                String profilePicPath = getExternalFilesDir(null) + File.separator + ".profilepic" + File.separator + CommonUtils.buildTimestampedName(CommonUtils.getUserCode(this), "profile") + ".PNG";
                // Cropping starts only if the copy succeeds, and startCrop writes its result back
                // over that same copied file.
                if (CommonUtils.copyFile(compressedImageFile.getPath(), profilePicPath, false))
                    startCrop(Uri.fromFile(new File(profilePicPath)));
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // UCrop returns under its own request code; getOutput gives the URI of the file
                // that startCrop wrote to.
                onCropResult(data);
            }
        }
    }

    private void onCropResult(Intent data) {
        // A null output leaves the current picture in place and nothing is uploaded.
        final Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            Glide.with(this)
                    .load(resultUri.toString())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(profilePic);

            syncProfilePic(resultUri);

        }
    }

    private void syncProfilePic(Uri resultUri) {
        // The service gets the file path rather than the URI, together with the user code, and
        // performs the upload.
        MTDataSyncService.startProfilePicUpload(UserInfoActivity.this, resultUri.getPath(), CommonUtils.getUserCode(this));
    }

    private void startCrop(Uri selectedImageUri) {
        // Output is PNG to match the .PNG file name, with a circular dim overlay and no bottom
        // controls. With a 1:1 ratio and results capped at 768 by 1024, a result is at most 768 by
        // 768 pixels.
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setHideBottomControls(true);
        options.setCircleDimmedLayer(true);
        UCrop.of(selectedImageUri, selectedImageUri)
                .withAspectRatio(1f, 1.0f)
                .withMaxResultSize(768, 1024)
                .withOptions(options)
                .start(this);
    }

}
