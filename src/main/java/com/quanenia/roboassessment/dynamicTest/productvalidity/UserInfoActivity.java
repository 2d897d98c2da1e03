/*
 * Shows the user's name and stored profile picture above a three-page ViewPager, whose TabLayout
 * tabs are redrawn with custom views so that the selected tab stands out. Tapping the picture area
 * opens a dialog with three choices: pick from the gallery, take a camera picture, or reset to the
 * bundled default image. A picked or captured image is compressed and copied into the app's
 * external ".profilepic" folder, then cropped square with uCrop, shown with Glide and handed to
 * MTDataSyncService for upload. onCreate must run bindViews before the other setup steps, because
 * they all read the view fields. Each tab change starts a TabPositionTask, which stores the
 * position in preferences and detaches and reattaches that page's fragment.
 */
package com.quanenia.roboassessment.dynamicTest.productvalidity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.quanenia.roboassessment.R;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.robomateplus.RewardPointsFragment;
import com.quanenia.robomateplus.learning.ProductValidityFragment;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.CustomCircularImageView;
import lorritra.lorritra.PrefUtils;

/**
 * Acts as the click listener for backButton and profilePicContainer, which bindClickListeners
 * registers; onClick tells them apart by reference.
 */
public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code passed to requestPermissions when the camera permission is missing on API 23
     * and above.
     */
    private static final int MT_PERMISSIONS_REQUEST_CAMERA = 1002;

    // Views
    private TabLayout mTabLayout;
    /**
     * Its adapter is cast to UserInfoPagerAdapter in TabPositionTask, so setupViewPager must
     * install an adapter of that type.
     */
    private ViewPager mViewPager;
    TextView backButton, cameraIcon, userNameText;
    CustomCircularImageView profilePic;
    RelativeLayout profilePicContainer;
    /**
     * Set by updateProfileView when some app can handle ACTION_PICK on external images; while
     * false, onClick ignores taps on the picture container and cameraIcon stays hidden.
     */
    private boolean mIsMideaStoreEnabled;
    /**
     * Latest task started by a tab selection; each new selection cancels the previous task if it
     * is still running and replaces it.
     */
    TabPositionTask tabTask;

    /**
     * Index 0 to 2 of the current page, read by highlightTab and by the initial select in
     * setupTabListener; starting at 0 matches the preference reset in onCreate.
     */
    int selectedTab = 0;
    /**
     * Both differ from UCrop.REQUEST_CROP (69), which onActivityResult treats as the crop result.
     */
    int galleryRequestCode = 0;
    int cameraRequestCode = 1;

    /**
     * Uses userNameText, cameraIcon and profilePic, so it must run after bindViews; the name is
     * first name, a space, then last name.
     */
    private void updateProfileView() {
        userNameText.setText(CommonUtils.getFirstName(this) + " " + CommonUtils.getLastName(this));

        Intent intentData = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Checking resolveActivity first keeps the gallery option from launching an intent that no
        // installed app can handle.
        if (intentData.resolveActivity(getPackageManager()) != null) {
            mIsMideaStoreEnabled = true;
        } else {
            mIsMideaStoreEnabled = false;
            cameraIcon.setVisibility(View.GONE);
        }

        // The stored picture is Base64 text; when it is empty, profilePic keeps whatever
        // visibility and image the layout gives it.
        String strImage = PrefUtils.getString("pref_key_profile_image", "", this);
        if (!TextUtils.isEmpty(strImage)) {
            byte[] decodedImage = Base64.decode(strImage, Base64.DEFAULT);
            profilePic.setVisibility(View.VISIBLE);
            // DiskCacheStrategy.NONE keeps the decoded bytes out of Glide's disk cache, so a
            // changed picture is not served from an earlier cached copy.
            Glide.with(this).load(decodedImage).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(profilePic);
        }
    }

    /**
     * Redraws all three tabs so that exactly one uses the selected colour; for example, position 1
     * draws tab 0 unselected, tab 1 selected and tab 2 unselected. Any value other than 0 or 1
     * selects tab 2, and the early return stops tab 2 from being redrawn as unselected.
     */
    private void highlightTab(int position) {
        if (position == 0) {
            createTab(true, 0, "User Profile", "Ɯ");
            createTab(false, 1, "Product Validity", "ç");
        } else if (position == 1) {
            createTab(false, 0, "User Profile", "Ɯ");
            createTab(true, 1, "Product Validity", "ç");
        } else {
            createTab(false, 0, "User Profile", "Ɯ");
            createTab(false, 1, "Product Validity", "ç");
            createTab(true, 2, "My Badges", "Ű");
            return;
        }
        createTab(false, 2, "My Badges", "Ű");
    }

    /**
     * The output URI is the same file that startCrop passed as both source and destination; if
     * uCrop returns no output, nothing is shown or uploaded.
     */
    private void handleCropResult(Intent cropResult) {
        Uri resultUri = UCrop.getOutput(cropResult);
        if (resultUri != null) {
            Glide.with(this).load(resultUri.toString()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(profilePic);
            syncProfileImage(resultUri);
        }
    }


    /**
     * Sends the filesystem path of the URI, so it relies on file URIs; both callers pass
     * Uri.fromFile results.
     */
    private void syncProfileImage(Uri resultUri) {
        MTDataSyncService.startProfilePicUpload(this, resultUri.getPath(), CommonUtils.getUserCode(this));
    }

    /**
     * Inflates a fresh view on every call and installs it as the custom view of the tab at
     * position; position must be an existing tab index (0 to 2), because getTabAt returns null
     * otherwise. The label uses the small text size on mobile user agents and the medium size
     * elsewhere.
     */
    private void createTab(boolean isSelected, int position, String title, String icon) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.user_info_custom_tab, null);

        TextView txtLevelIcon = ((android.widget.TextView) view.findViewById(R.id.txtUserInfoIcon));
        android.widget.TextView tabTextView = ((android.widget.TextView) view.findViewById(R.id.txtUserInfoTab));
        tabTextView.setTextAppearance(UserInfoActivity.this, CommonUtils.isMobileUserAgent(this) ? android.R.style.TextAppearance_Small : android.R.style.TextAppearance_Medium);
        tabTextView.setText(title);

        if (isSelected) {
            CommonUtils.setTextViewStyle(this, txtLevelIcon, icon, getResources().getColor(R.color.user_profile_tab_selected), 0, 30.0F);
            tabTextView.setTextColor(getResources().getColor(R.color.user_profile_tab_selected));
        } else {
            CommonUtils.setTextViewStyle(this, txtLevelIcon, icon, getResources().getColor(R.color.user_profile_tab_non_selected), 0, 30.0F);
            tabTextView.setTextColor(getResources().getColor(R.color.user_profile_tab_non_selected));
        }

        mTabLayout.getTabAt(position).setCustomView(null);
        mTabLayout.getTabAt(position).setCustomView(view);
    }

    /**
     * Every other setup method and click handler reads these fields, so this runs first in
     * onCreate.
     */
    private void bindViews() {

        backButton = (TextView) findViewById(R.id.backbutton);
        cameraIcon = (TextView) findViewById(R.id.txtCameraIcon);
        userNameText = (TextView) findViewById(R.id.txtUserName);
        profilePicContainer = (RelativeLayout) findViewById(R.id.rlt_profile_pic_container);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_user_profile);
        mTabLayout = (TabLayout) findViewById(R.id.tabs_user_profile);
        profilePic = (CustomCircularImageView) findViewById(R.id.profile_pic);
    }

    /**
     * Fragments and titles are kept in two parallel lists where index i of each describes page i;
     * addFragment appends to both so they stay in step, and an index outside them throws
     * IndexOutOfBoundsException.
     */
    class UserInfoPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public UserInfoPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Defers to the base class, which reports every page as unchanged, so notifyDataSetChanged
         * would not rebuild existing pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored in the list; TabPositionTask calls this directly to find
            // the fragment to refresh.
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
     * Source and destination are the same URI, so the crop overwrites the copied file in
     * ".profilepic". With a 1:1 ratio, the 768 width limit is reached before the 1024 height
     * limit, so results are at most 768 by 768. start(this) returns the result to onActivityResult
     * with UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri uri) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setHideBottomControls(true);
        options.setCircleDimmedLayer(true);

        UCrop.of(uri, uri).withAspectRatio(1.0F, 1.0F).withMaxResultSize(768, 1024).withOptions(options).start(this);
    }

    private void placeholderSetup() {
    }

    /**
     * The back button gets a pressed-state colour from user_info_back_color, while the camera icon
     * is only styled.
     */
    private void styleIcons() {
        CommonUtils.setTextViewStyle(this, backButton, "~", Color.WHITE, 0, -1.0F);
        CommonUtils.setPressableBackground(this, backButton, 0, R.color.transparent_bg, R.color.user_info_back_color, R.color.transparent_bg, R.color.transparent_bg);
        CommonUtils.setTextViewStyle(this, cameraIcon, "ƛ", Color.WHITE, 0, -1.0F);
    }

    /**
     * Uses the same condition as the layout choice in onCreate: mobile or portrait mode gives
     * sensor portrait, and anything else gives sensor landscape.
     */
    private void setupWindow() {
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // On Lollipop and later, setStatusBarColor only takes effect when the window draws the
            // system bar backgrounds and is not translucent, which is why these two flags are
            // changed first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.user_info_status_bar));
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        profilePicContainer.setOnClickListener(this);
    }

    /**
     * The order of the addFragment calls sets the page indices 0, 1 and 2, and these must match
     * the titles highlightTab draws. setupWithViewPager creates the tabs from the adapter, so
     * highlightTab must come after it, or getTabAt would return null.
     */
    private void setupViewPager() {

        UserInfoPagerAdapter adapter = new UserInfoPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new UserInfoFragment(), "User Profile");
        adapter.addFragment(new ProductValidityFragment(), "Product Validity");
        adapter.addFragment(new RewardPointsFragment(), "My Badges");

        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        highlightTab(selectedTab);
        setupTabListener();
    }

    private void setupTabListener() {
        // select() runs before the listener is attached, so the initial selection starts no
        // TabPositionTask.
        if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
            mTabLayout.getTabAt(selectedTab).select();
            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                // Order matters here: the index is stored first, then the tabs are redrawn, then
                // the old task is cancelled, and only then does a new task start. For example,
                // tapping the third tab sets selectedTab to 2, draws "My Badges" as selected, and
                // runs a task with "2".
                private void selectTab(TabLayout.Tab tab) {
                    selectedTab = tab.getPosition();
                    highlightTab(selectedTab);

                    if (tabTask != null) {
                        // A cancelled AsyncTask does not reach onPostExecute, so a superseded
                        // selection neither saves its position nor refreshes its fragment.
                        if (tabTask.getStatus() == AsyncTask.Status.RUNNING)
                            tabTask.cancel(true);

                        tabTask = null;
                    }
                    tabTask = new TabPositionTask();
                    tabTask.execute(String.valueOf(selectedTab));
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    selectTab(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting the first tab reloads it once, then reselection is ignored
                    if (tab.getPosition() == 0) {
                        selectTab(tab);
                        // The replacement listener still sends onTabSelected through selectTab, so
                        // later tab changes keep saving and refreshing pages.
                        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                selectTab(tab);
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


    /**
     * doInBackground only parses the position string, which selectTab always builds with
     * String.valueOf, so it does not throw NumberFormatException. onPostExecute runs on the main
     * thread, where it saves the position and commits a detach and attach of that page's fragment
     * in one transaction, which recreates the fragment's view.
     */
    public class TabPositionTask extends AsyncTask<String, Void, Object> {
        int tabPosition;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {
            tabPosition = Integer.parseInt(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Object data) {
            super.onPostExecute(data);

            PrefUtils.putInt("pref_user_info_frg_position", tabPosition, UserInfoActivity.this);

            FragmentTransaction fragmentTransaction;
            Fragment fragment = ((UserInfoPagerAdapter) mViewPager.getAdapter()).getItem(tabPosition);
            FragmentManager fm = getSupportFragmentManager();
            fragmentTransaction = fm.beginTransaction();
            if (fragment != null) {
                fragmentTransaction.detach(fragment);
                fragmentTransaction.attach(fragment);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Any result other than RESULT_OK is ignored. Gallery and camera results share one path: the
     * image is resolved to a file, compressed, copied into ".profilepic", and then cropped. The
     * crop result is shown and uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCde, Intent data) {
        super.onActivityResult(requestCode, resultCde, data);
        if (resultCde == RESULT_OK) {
            if (requestCode == galleryRequestCode || requestCode == cameraRequestCode) {
                Uri uri = null;
                // A camera capture with no output URI returns only a thumbnail Bitmap in the
                // "data" extra; insertImage stores it in the shared image store and returns its
                // content URI as a string.
                if (data.getData() == null) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null));
                } else {
                    uri = data.getData();
                }
                String filePath = null;
                if (uri != null)
                    filePath = CommonUtils.getDataColumn(UserInfoActivity.this, uri);
                // If no file path can be resolved for the URI, the flow stops here with no message
                // and no crop.
                if (filePath == null) {
                    return;
                }

                // Cropping writes back to its input file, so the crop works on this compressed
                // copy and the user's original image is left untouched. The copy is named
                // ".profilepic/<timestamped name from user code and PROFILE>.PNG" under the app's
                // external files directory.
                File file = id.zelory.compressor.Compressor.getDefault(UserInfoActivity.this).compressToFile(new File(filePath));
                String destinationPath = getExternalFilesDir(null) + File.separator + ".profilepic" + File.separator +
                        CommonUtils.buildTimestampedName(CommonUtils.getUserCode(this), "PROFILE") + ".PNG";

                boolean successfully = CommonUtils.copyFile(file.getPath(), destinationPath, false);
                // The crop starts only if the copy succeeds; otherwise the result is dropped.
                if (successfully) {
                    startCrop(Uri.fromFile(new File(destinationPath)));
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // Result of the uCrop screen
                handleCropResult(data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == profilePicContainer) {
            // The picture dialog opens only when a gallery app exists; otherwise taps on the
            // picture area do nothing.
            if (mIsMideaStoreEnabled) {
                final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.select_avtar_dialog);
                // Touches outside the dialog don't close it; each option handler dismisses it
                // after it acts.
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

                dialog.show();

                TextView changeProfileImageText = (TextView) dialog.findViewById(R.id.txtChangeProfileImage);
                TextView galleryText = (TextView) dialog.findViewById(R.id.txtGallary);
                TextView takePictureText = (TextView) dialog.findViewById(R.id.txtTakePicture);
                TextView clearPicText = (TextView) dialog.findViewById(R.id.txtClearPic);

                CommonUtils.setTypeface2(this, changeProfileImageText, getString(R.string.opensans_regular_2));
                CommonUtils.setTypeface2(this, galleryText, getString(R.string.opensans_regular_2));
                CommonUtils.setTypeface2(this, takePictureText, getString(R.string.opensans_regular_2));
                CommonUtils.setTypeface2(this, clearPicText, getString(R.string.opensans_regular_2));

                CommonUtils.setPressableBackground(this, galleryText, 0, R.color.transparent_bg, R.color.all_selection_color, R.color.transparent_bg, R.color.all_selection_color);
                CommonUtils.setPressableBackground(this, takePictureText, 0, R.color.transparent_bg, R.color.all_selection_color, R.color.transparent_bg, R.color.all_selection_color);
                CommonUtils.setPressableBackground(this, clearPicText, 0, R.color.transparent_bg, R.color.all_selection_color, R.color.transparent_bg, R.color.all_selection_color);

                galleryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, galleryRequestCode);
                        dialog.dismiss();
                    }
                });

                // On API 23 and above without the camera permission, this only requests the
                // permission and returns with the dialog still open, so taking a picture needs
                // another tap once permission is granted.
                takePictureText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = null;
                        if(Build.VERSION.SDK_INT >=23){
                            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, MT_PERMISSIONS_REQUEST_CAMERA);
                                return;
                            } else {
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            }
                        }else{
                            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                        startActivityForResult(intent, cameraRequestCode);
                        dialog.dismiss();

                    }
                });

                // Deletes the whole ".profilepic" folder, including earlier copies and crops, then
                // recreates it. It writes the bundled default drawable there as a PNG and then
                // shows and uploads it the same way a crop result is handled.
                clearPicText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bitmap defaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.profilepic);

                        String destinationPath = getExternalFilesDir(null) + File.separator + ".profilepic" + File.separator +
                                CommonUtils.buildTimestampedName(CommonUtils.getUserCode(UserInfoActivity.this), "profile") + ".PNG";
                        String profilePicDirectoy = getExternalFilesDir(null) + File.separator + ".profilepic";

                        File appImageDirectory = new File(profilePicDirectoy);

                        if (appImageDirectory.exists()) {
                            CommonUtils.deleteRecursively(appImageDirectory);
                        }
                        appImageDirectory.mkdirs();

                        File file = new File(destinationPath);
                        file.delete();

                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                                FileOutputStream ostream = new FileOutputStream(file);
                                // PNG is lossless, so the quality value of 100 has no effect on
                                // the output.
                                defaultBmp.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                                ostream.flush();
                                ostream.close();

                                Uri resultUri = Uri.fromFile(new File(destinationPath));

                                if (resultUri != null) {
                                    Glide.with(UserInfoActivity.this).load(resultUri.toString()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(profilePic);
                                    syncProfileImage(resultUri);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // The dialog is still dismissed below even when writing fails.
                                Toast.makeText(UserInfoActivity.this, "Could not set the default profile picture", Toast.LENGTH_SHORT).show();
                            }
                        }
                        dialog.dismiss();
                    }
                });
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The crash handler is installed only when the is_exception_handler_enabled resource is
        // true, and it replaces the default uncaught exception handler for every thread.
        if (getResources().getBoolean(R.bool.is_exception_handler_enabled))
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // Mobile user agents and portrait mode get the mobile layout; the same condition sets the
        // orientation in setupWindow.
        setContentView(CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this) ? R.layout.activity_user_info_mobile : R.layout.activity_user_info);

        // reset tab position
        PrefUtils.putInt("pref_user_info_frg_position", 0, this);
        // The saved position is reset to 0 to match selectedTab's initial value. The steps that
        // follow depend on bindViews having filled the view fields, and setupViewPager comes last
        // because it draws the tabs and starts listening for selections.
        bindViews();

        updateProfileView();
        styleIcons();
        placeholderSetup();
        setupWindow();
        bindClickListeners();
        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
