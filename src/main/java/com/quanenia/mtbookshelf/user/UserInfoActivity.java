/*
 * Runs the user profile screen: a header with the user's name and round profile picture above a
 * three-page tab pager. onCreate binds the views, shows the Base64 picture stored in preferences,
 * styles the header and window, then builds the pager; highlightTab redraws every custom tab
 * header on each selection. Tapping the picture opens a dialog to pick from the gallery, take a
 * photo or clear the picture. A picked image is compressed, copied under the app's external files
 * folder, cropped square with UCrop, shown and passed to MTDataSyncService for upload.
 * SavePositionTask stores the selected tab index in preferences and detaches then reattaches that
 * page's fragment.
 */
package com.quanenia.mtbookshelf.user;

import com.quanenia.robomateplus.RewardPointsFragment;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quanenia.intentservices.MTDataSyncService;
import com.quanenia.mtbookshelf.AppResources;
import com.quanenia.mtbookshelf.core.CrashHandler;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.CustomCircularImageView;
import lorritra.lorritra.PrefUtils;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code sent with the runtime CAMERA permission request from the dialog's camera
     * option.
     */
    private static final int MT_PERMISSIONS_REQUEST_CAMERA = 1002;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    TextView userNameText, backButton, cameraIcon, profilePicIcon;
    RelativeLayout profilePicContainer;
    CustomCircularImageView profilePic;
    /**
     * Index of the selected pager page. It starts at 0, so setupTabListener selects the first tab;
     * handleTabSelected updates it.
     */
    int currentTab = 0;
    /**
     * Latest position-saving task. Each tab selection replaces it and cancels the previous one if
     * that one is still running.
     */
    SavePositionTask positionTask;
    /**
     * True when some installed activity can handle an image pick from MediaStore. onClick opens
     * the avatar dialog only when this is true.
     */
    private boolean mIsMideaStoreEnabled;
    /**
     * The gallery and camera codes differ from each other and from UCrop.REQUEST_CROP (69), which
     * onActivityResult treats as the crop result.
     */
    int galleryRequestCode = 0;
    int cameraRequestCode = 1;

    /**
     * Joins first and last name with a single space for the header. The ACTION_PICK check decides
     * whether the picture dialog is offered and hides the camera icon otherwise. The stored
     * picture is a Base64 string, decoded to bytes and loaded by Glide with its disk cache turned
     * off.
     */
    private void bindProfileData() {
        userNameText.setText(CommonUtils.getFirstName(this) + " " + CommonUtils.getLastName(this));
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (pickPhoto.resolveActivity(getPackageManager()) != null) {
            mIsMideaStoreEnabled = true;
        } else {
            mIsMideaStoreEnabled = false;
            cameraIcon.setVisibility(View.GONE);
        }

        // The empty default means no picture is stored, so the placeholder icon is shown instead.
        String profileImageUri = PrefUtils.getString("pref_key_profile_image", "", this);
        if (!TextUtils.isEmpty(profileImageUri)) {
            profilePic.setVisibility(View.VISIBLE);
            byte[] decodedString = Base64.decode(profileImageUri, Base64.DEFAULT);
            Glide.with(this).load(decodedString).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(profilePic);
            profilePicIcon.setVisibility(View.GONE);
        } else {
            profilePic.setVisibility(View.GONE);
            profilePicIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws all three custom tab headers with only pos marked as selected. Cases 0 and 1 break
     * and fall through to the final call, which draws tab 2 unselected. Any other pos marks tab 2
     * selected and returns early, so that final call cannot overwrite it. For example, pos 1 gives
     * tab 0 unselected, tab 1 selected, then tab 2 unselected.
     */
    private void highlightTab(int pos) {
        switch (pos) {
            case 0:
                addTab(true, 0, "User Profile", "Ɯ");
                addTab(false, 1, "Product Validity", "ç");
                break;
            case 1:
                addTab(false, 0, "User Profile", "Ɯ");
                addTab(true, 1, "Product Validity", "ç");
                break;
            default:
                addTab(false, 0, "User Profile", "Ɯ");
                addTab(false, 1, "Product Validity", "ç");
                addTab(true, 2, "My Badges", "Ű");
                return;
        }
        addTab(false, 2, "My Badges", "Ű");
    }

    /**
     * UCrop.getOutput reads the output URI from the result intent. startCrop uses the same URI as
     * source and destination, so this is the copied file under .profilepic, now holding the
     * cropped PNG. A null output is ignored. Otherwise the picture is shown and the upload starts.
     */
    private void handleCropResult(Intent data) {
        Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            profilePic.setVisibility(View.VISIBLE);
            profilePicIcon.setVisibility(View.GONE);
            Glide.with(this).load(resultUri.toString()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(profilePic);
            uploadProfileImage(resultUri);
        }
    }

    /**
     * Passes the file-system path of the file URI and the user code to MTDataSyncService's static
     * starter.
     */
    private void uploadProfileImage(Uri pPath) {
        MTDataSyncService.startProfilePicUpload(this, pPath.getPath(), CommonUtils.getUserCode(this));
    }

    /**
     * Builds one tab header from the custom tab layout, inflated with no parent. Title size is
     * small for the mobile user agent and medium otherwise. The icon glyph is drawn at size 30,
     * and both icon and title use the selected or non-selected colour. The tab at pPosition must
     * already exist, which means after setupWithViewPager; otherwise getTabAt returns null.
     */
    private void addTab(boolean pIsSelected, int pPosition, String pTitle, String pIcon) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customv = inflater.inflate(AppResources.Layout.user_info_custom_tab, null);
        TextView icon = (TextView) customv.findViewById(AppResources.Id.txtUserInfoIcon);
        TextView title = (TextView) customv.findViewById(AppResources.Id.txtUserInfoTab);

        if (CommonUtils.isMobileUserAgent(this)) {
            title.setTextAppearance(this, android.R.style.TextAppearance_Small);
        } else {
            title.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        }
        title.setText(pTitle);
        if (pIsSelected) {
            CommonUtils.setTextViewStyle(this, icon, pIcon, getResources().getColor(AppResources.Color2.user_profile_tab_selected), 0, 30.0f);
            title.setTextColor(getResources().getColor(AppResources.Color2.user_profile_tab_selected));
        } else {
            CommonUtils.setTextViewStyle(this, icon, pIcon, getResources().getColor(AppResources.Color2.user_profile_tab_non_selected), 0, 30.0f);
            title.setTextColor(getResources().getColor(AppResources.Color2.user_profile_tab_non_selected));
        }
        mTabLayout.getTabAt(pPosition).setCustomView(null);
        mTabLayout.getTabAt(pPosition).setCustomView(customv);
    }

    /**
     * Must run right after setContentView and before any method that touches these fields. The ids
     * resolve against whichever layout onCreate chose.
     */
    private void bindViews() {
        backButton = (TextView) findViewById(AppResources.Id.backbutton);
        cameraIcon = (TextView) findViewById(AppResources.Id.txtCameraIcon);
        userNameText = (TextView) findViewById(AppResources.Id.txtUserName);
        profilePicContainer = (RelativeLayout) findViewById(AppResources.Id.rlt_profile_pic_container);
        mViewPager = (ViewPager) findViewById(AppResources.Id.viewpager_user_profile);
        mTabLayout = (TabLayout) findViewById(AppResources.Id.tabs_user_profile);
        profilePicIcon = (TextView) findViewById(AppResources.Id.txtProfilePicIcon);
        profilePic = (CustomCircularImageView) findViewById(AppResources.Id.profile_pic);
    }

    /**
     * Source and destination are the same URI, so the cropped PNG overwrites the copied file. The
     * crop uses a 1:1 ratio, a maximum result size of 768 by 1024, a circular dimmed overlay and
     * no bottom controls. The result comes back to onActivityResult under UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri uri) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setHideBottomControls(true);
        options.setCircleDimmedLayer(true);
        UCrop.of(uri, uri)
                .withAspectRatio(1.0f, 1.0f)
                .withMaxResultSize(768, 1024)
                .withOptions(options)
                .start(UserInfoActivity.this);
    }

    private void initNoOp() {
    }

    /**
     * Gives the back, camera and placeholder views their glyph text through CommonUtils. The back
     * button also gets a state-dependent background that uses the back colour in one state and
     * transparent in the others.
     */
    private void styleHeaderIcons() {
        CommonUtils.setTextViewStyle(this, backButton, "~", -1, 0, -1.0f);
        CommonUtils.setPressableBackground(this, backButton, 0,
                AppResources.Color2.transparent_bg, AppResources.Color2.user_info_back_color,
                AppResources.Color2.transparent_bg, AppResources.Color2.transparent_bg);
        CommonUtils.setTextViewStyle(this, cameraIcon, "ƛ", -1, 0, -1.0f);
        CommonUtils.setTextViewStyle(this, profilePicIcon, "q", -1, 0, -1.0f);
    }

    /**
     * Locks orientation with the same condition that onCreate uses to choose the layout: portrait
     * for the mobile user agent or when portrait mode is enabled, landscape otherwise. On API 21
     * and above, the translucent status flag is cleared and the draws-system-bar flag added, which
     * setStatusBarColor needs to take effect.
     */
    private void applyWindowStyle() {
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(AppResources.Color2.user_info_status_bar));
        }
    }

    /**
     * Both views route to this activity's onClick, which tells them apart by identity.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        profilePicContainer.setOnClickListener(this);
    }

    /**
     * Page order is 0 profile, 1 validity, 2 badges, matching the positions in highlightTab.
     * setupWithViewPager creates the tabs from the page titles. highlightTab must follow it,
     * because addTab replaces the custom views of tabs that must already exist.
     */
    private void setupViewPager() {
        ProfilePagerAdapter adapter = new ProfilePagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new UserInfoFragment(), "User Profile");
        adapter.addFragment(new ProductValidityFragment(), "Product Validity");
        adapter.addFragment(new RewardPointsFragment(), "My Badges");
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        highlightTab(currentTab);
        setupTabListener();
    }

    /**
     * Selects currentTab before the listener is attached, so this first select does not start a
     * save task. Tab 0 is already selected here, so a user's first tap on it arrives as a
     * reselection rather than a selection.
     */
    private void setupTabListener() {
        if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
            mTabLayout.getTabAt(currentTab).select();
            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                // Records the position, redraws the headers, then starts a fresh SavePositionTask
                // with the position as a string.
                private void handleTabSelected(TabLayout.Tab tab) {
                    currentTab = tab.getPosition();
                    highlightTab(currentTab);
                    if (positionTask != null) {
                        // cancel(true) keeps a running task's onPostExecute from firing, so an
                        // older position cannot be saved after a newer one.
                        if (positionTask.getStatus() == AsyncTask.Status.RUNNING) {
                            positionTask.cancel(true);
                        }
                        positionTask = null;
                    }
                    positionTask = new SavePositionTask();
                    positionTask.execute(String.valueOf(currentTab));
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    handleTabSelected(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // the first tab is already selected at start, so its first reselection is handled once
                    if (tab.getPosition() == 0) {
                        handleTabSelected(tab);
                        // After that one handled reselection, the listener is swapped for one that
                        // reacts only to selections. For example, tapping User Profile twice at
                        // start runs handleTabSelected once, and the second tap is ignored.
                        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                handleTabSelected(tab);

                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == galleryRequestCode || requestCode == cameraRequestCode) {
                Uri selectedImage;
                if (data.getData() == null) {
                    Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                    // insertImage returns the new row's content URI as a string, which is parsed
                    // back into a Uri.
                    String path = MediaStore.Images.Media.insertImage(this.getContentResolver(), imageBitmap, "Title", null);
                    selectedImage = Uri.parse(path);
                } else {
                    selectedImage = data.getData();
                }
                String selectedImagePath = null;
                if (selectedImage != null) {
                    selectedImagePath = CommonUtils.getDataColumn(this, selectedImage);
                }
                if (selectedImagePath == null) {
                    return;
                }
                File compressedFile = id.zelory.compressor.Compressor.getDefault(this).compressToFile(new File(selectedImagePath));
                // The destination is the app's external files directory, then the .profilepic
                // folder, then a name from buildTimestampedName for the user code and "PROFILE",
                // plus ".PNG".
                String destFolder = getExternalFilesDir(null) + File.separator + ".profilepic" + File.separator + CommonUtils.buildTimestampedName(CommonUtils.getUserCode(this), "PROFILE") + ".PNG";
                if (CommonUtils.copyFile(compressedFile.getPath(), destFolder, false)) {
                    File imageFile = new File(destFolder);
                    startCrop(Uri.fromFile(imageFile));
                }

            } else if (requestCode == UCrop.REQUEST_CROP) {
                // result of the crop screen
                handleCropResult(data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == profilePicContainer && mIsMideaStoreEnabled) {
            // Custom Dialog to select an avatar
            final Dialog dialog = new Dialog(this, AppResources.Style.CustomDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(AppResources.Layout.select_avtar_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            dialog.show();
            TextView changeProfile = (TextView) dialog.findViewById(AppResources.Id.txtChangeProfileImage);
            TextView gallery = (TextView) dialog.findViewById(AppResources.Id.txtGallary);
            TextView camera = (TextView) dialog.findViewById(AppResources.Id.txtTakePicture);
            TextView clearpic = (TextView) dialog.findViewById(AppResources.Id.txtClearPic);
            CommonUtils.setTypeface2(this, changeProfile, getString(AppResources.AppStrings.opensans_regular_2));
            CommonUtils.setTypeface2(this, gallery, getString(AppResources.AppStrings.opensans_regular_2));
            CommonUtils.setTypeface2(this, camera, getString(AppResources.AppStrings.opensans_regular_2));
            CommonUtils.setTypeface2(this, clearpic, getString(AppResources.AppStrings.opensans_regular_2));
            CommonUtils.setPressableBackground(this, gallery, 0,
                    AppResources.Color2.transparent_bg, AppResources.Color2.all_selection_color,
                    AppResources.Color2.transparent_bg, AppResources.Color2.all_selection_color);
            CommonUtils.setPressableBackground(this, camera, 0,
                    AppResources.Color2.transparent_bg, AppResources.Color2.all_selection_color,
                    AppResources.Color2.transparent_bg, AppResources.Color2.all_selection_color);
            CommonUtils.setPressableBackground(this, clearpic, 0,
                    AppResources.Color2.transparent_bg, AppResources.Color2.all_selection_color,
                    AppResources.Color2.transparent_bg, AppResources.Color2.all_selection_color);
            // Sends the same ACTION_PICK intent that bindProfileData checked, under
            // galleryRequestCode.
            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, galleryRequestCode);
                    dialog.dismiss();
                }
            });
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent takePicture;
                    // On API 23 and above, a missing CAMERA permission triggers a request and
                    // returns without dismissing. The dialog stays open, so the user can tap again
                    // once permission is granted.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, MT_PERMISSIONS_REQUEST_CAMERA);
                            return;
                        } else {
                            takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                    } else {
                        takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                    startActivityForResult(takePicture, cameraRequestCode);
                    dialog.dismiss();
                }
            });
            // Writes an empty string, which bindProfileData treats as no picture. It only changes
            // the local display; it makes no call to the upload service.
            clearpic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefUtils.putString("pref_key_profile_image", "", UserInfoActivity.this);
                    profilePic.setVisibility(View.GONE);
                    profilePicIcon.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean mExceptionHandlerEnabled = getResources().getBoolean(AppResources.Bool.is_exception_handler_enabled);
        if (mExceptionHandlerEnabled)
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(UserInfoActivity.this));
        setContentView(CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this) ? AppResources.Layout.activity_user_info_mobile : AppResources.Layout.activity_user_info);
        PrefUtils.putInt("pref_user_info_frg_position", 0, this);
        bindViews();
        bindProfileData();
        styleHeaderIcons();
        initNoOp();
        applyWindowStyle();
        bindClickListeners();
        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps fragments and titles in parallel lists that addFragment appends to together, so index
     * i gives the same page in getItem and getPageTitle. The three fragments are created once in
     * setupViewPager and returned as-is by getItem.
     */
    class ProfilePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * doInBackground only parses the position string into an int. onPostExecute runs on the UI
     * thread: it stores the position in preferences, then detaches and reattaches that page's
     * fragment in one committed transaction, which rebuilds the fragment's view.
     */
    public class SavePositionTask extends AsyncTask<String, Void, Object> {
        int position;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {
            // The input always comes from String.valueOf(currentTab), so parsing yields the
            // selected index, 0 to 2.
            position = Integer.parseInt(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            PrefUtils.putInt("pref_user_info_frg_position", position, UserInfoActivity.this);
            FragmentManager fragmentManager = getSupportFragmentManager();
            // getItem returns the same fragment instance the pager holds, so the detach and attach
            // act on the visible page's fragment.
            Fragment fragment = ((ProfilePagerAdapter) mViewPager.getAdapter()).getItem(position);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (fragment != null) {
                transaction.detach(fragment);
                transaction.attach(fragment);
                transaction.commit();
            }
        }
    }
}
