/*
 * Shows the answer sheet images of one subjective test in a pager and, outside annotation mode,
 * lets the user crop, rotate or soft-delete the current image. onCreate sets the layout, then
 * loadAnswerSheet reads the launching intent's extras, loads the sheets from the product database
 * session, marks the solution viewed and binds the pager, indicator and buttons. Crop and rotate
 * both go through UCrop and come back through onActivityResult to onCropResult. Delete goes
 * through a yes/no dialog whose positive callback is onPositiveClick. Each edit saves the sheet,
 * rebuilds the pager adapter so the image scale is measured again, and sets a shared preference
 * flag saying the sheets changed.
 */
package com.quanenia.robomateplus.learning.subjectiveanswer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quanenia.model.AnswerSheet;
import com.quanenia.robomateplus.circularslider.CirclePageIndicator;
import com.robomateplus.holyheart.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lorritra.listener.ConfirmCallback;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 * Subjective Answer View Activity is for displaying list of answersheet images of selected subjective test
 */

public class SubjectiveAnswerViewActivity extends AppCompatActivity implements View.OnClickListener, ConfirmCallback {
    /**
     * Handed to every adapter and changed in place by the edit handlers; the pager's current item
     * is used directly as the index into it.
     */
    private ArrayList<AnswerSheet> arrSubAns;//Answer Sheet
    private TextView mTvBackButton, mTvTitle, mTvMarksObtained;
    TeacherAnnotationPager viewPager;
    TextView deleteButton, rotateButton, cropButton;
    CirclePageIndicator pageIndicator;
    AnswerPagerAdapter pagerAdapter;
    /**
     * True puts the screen in annotation viewing, showing marks and hiding the edit buttons; false
     * is editing mode, which does the reverse.
     */
    boolean showAnnotation = false;

    /**
     * Function to obtain answer sheet for selected subjective test
     */
    private void loadAnswerSheet() {
        // getExtras returns null when the intent carries no extras, and the next line would then
        // throw, so the launching screen must supply them.
        Bundle objBundle = getIntent().getExtras();//receive bundle object from previous activity
        String testCode = objBundle.getString("TestCode");//Test code of selected test
        String testTypeCode = objBundle.getString("testTypeCode");//Test type of selected test
        // A missing position reads as 0 and a missing showAnnotation as false, which opens the
        // first page in editing mode.
        int position = objBundle.getInt("position");
        showAnnotation = objBundle.getBoolean("showAnnotation");
        String databaseName = CommonUtils.getProductDbName(this);
        // Sheets are fetched for the current user's code, and opening the screen also records the
        // solution as viewed under the type Subjective.
        arrSubAns = com.quanenia.core.session.DataManager.getInstance(this).getSession(databaseName, false).getAnswerSheets(testTypeCode, testCode, CommonUtils.getUserCode(this));
        com.quanenia.core.session.DataManager.getInstance(this).getSession(databaseName, false).markSolutionViewed(CommonUtils.getUserCode(this), testCode, "Subjective");
        pagerAdapter = new AnswerPagerAdapter(this, arrSubAns, showAnnotation);
        viewPager = (TeacherAnnotationPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Set after the adapter so that the requested page exists; the indicator is attached
        // afterwards and follows the pager.
        viewPager.setCurrentItem(position);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        pageIndicator.setRadius(7.5f);
        pageIndicator.setFillColor(ContextCompat.getColor(this, R.color.feature_indicator_selected));
        pageIndicator.setPageColor(ContextCompat.getColor(this, R.color.feature_indicator_unselected));
        pageIndicator.setViewPager(viewPager);
        mTvBackButton = (TextView) findViewById(R.id.backbutton);
        mTvTitle = (TextView) findViewById(com.lanvizo.videosdk.R.id.title);
        mTvMarksObtained = (TextView) findViewById(R.id.marksobtained);
        rotateButton = (TextView) findViewById(R.id.rotatebutton);

        deleteButton = (TextView) findViewById(R.id.deletebutton);
        cropButton = (TextView) findViewById(R.id.cropbutton);

        //Check for null and empty of test name text
        if (!TextUtils.isEmpty(objBundle.getString("TestName")))
            mTvTitle.setText(objBundle.getString("TestName"));//set test name


        // A missing or empty Marks extra clears the text instead of showing a bare label.
        if (!TextUtils.isEmpty(objBundle.getString("Marks"))) {
            mTvMarksObtained.setText("Marks Obtained: " + objBundle.getString("Marks"));//set obtained marks
        } else {
            mTvMarksObtained.setText("");
        }
        if (showAnnotation) {
            mTvMarksObtained.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            rotateButton.setVisibility(View.GONE);
            cropButton.setVisibility(View.GONE);
        } else {
            mTvMarksObtained.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            rotateButton.setVisibility(View.VISIBLE);
            cropButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Function called while returning from crop and rotate operation
     *
     * @param result
     */
    private void onCropResult(Intent result) {
        // Prepare Uri
        final Uri resultUri = UCrop.getOutput(result);
        // With no output URI the sheet and its file are left untouched.
        if (resultUri == null) {
            return;
        }

        int position = viewPager.getCurrentItem();
        // The old image file is deleted first, and the sheet is then pointed at the editor's
        // output file; the result of delete is not checked.
        File answersheetImageOldFile = new File(arrSubAns.get(position).getAnswersheetImagePath());
        if (answersheetImageOldFile.exists()) {
            answersheetImageOldFile.delete();
        }
        File answersheetImageNewFile = new File(resultUri.getPath());
        arrSubAns.get(position).setAnswersheetImagePath(answersheetImageNewFile.getAbsolutePath());
        // Minute precision, formatted in the device's default locale and time zone.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        arrSubAns.get(position).setModifiedOn(timeStamp);
        arrSubAns.get(position).setModifiedBy(CommonUtils.getUserCode(this));
        String databaseName = CommonUtils.getProductDbName(SubjectiveAnswerViewActivity.this);
        com.quanenia.core.session.DataManager.getInstance(SubjectiveAnswerViewActivity.this).getSession(databaseName, false).saveAnswerSheet(arrSubAns.get(position));
        // A fresh adapter starts with unmeasured scale ratios, so the edited image is scaled from
        // its new size; setCurrentItem then returns the pager to the edited page.
        pagerAdapter = new AnswerPagerAdapter(this, arrSubAns, showAnnotation);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        //set preference for indicating that answer sheet is changed
        PrefUtils.setBoolean("pref_key_answer_sheet_reaaranged", true, SubjectiveAnswerViewActivity.this);

    }

    /**
     * function to launch cropping activity
     *
     * @param source
     */
    private void openImageEditor(Uri source, boolean cropOperation) {
        // The output goes under the app's external files directory, in a folder named by the user
        // code, with a freshly built name, so the result path differs from the source image's
        // path.
        final String destinationFileName = getExternalFilesDir(null) + File.separator + CommonUtils.getUserCode(this) + File.separator + buildImageFileName();


        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.WEBP);
        options.setCompressionQuality(100);
        // Crop mode allows any aspect ratio and shows the bottom controls; rotate mode hides them
        // and locks a 1:1 aspect with the grid shown.
        if (cropOperation) {
            options.setHideBottomControls(false);
            options.setFreeStyleCropEnabled(true);
            options.setToolbarTitle("Crop Photo");
        } else {
            options.setHideBottomControls(true);
            options.setFreeStyleCropEnabled(false);
            options.setShowCropGrid(true);
            options.setToolbarTitle("Rotate Photo");
            options.withAspectRatio(1f, 1f);
        }

        // Starts the UCrop screen for a result, with the output limited to at most 612 by 816
        // pixels; the result comes back to onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(source, Uri.fromFile(new File(destinationFileName)))
                .withOptions(options)
                .withMaxResultSize(612, 816)
                .start(SubjectiveAnswerViewActivity.this);
    }


    /**
     * function for attaching click listener to  views inside layout
     */
    private void setClickListeners() {
        mTvBackButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * function for applying icon font glyphs to the action buttons
     */
    private void setupIcons() {
        CommonUtils.setTextViewStyle(SubjectiveAnswerViewActivity.this, mTvBackButton, "<", Color.BLACK, Color.TRANSPARENT, -1);
        CommonUtils.setTextViewStyle(SubjectiveAnswerViewActivity.this, cropButton, "Ƈ", Color.BLACK, Color.TRANSPARENT, -1);
        CommonUtils.setTextViewStyle(SubjectiveAnswerViewActivity.this, rotateButton, "Ƅ", Color.BLACK, Color.TRANSPARENT, -1);
        CommonUtils.setTextViewStyle(SubjectiveAnswerViewActivity.this, deleteButton, "Ù", Color.BLACK, Color.TRANSPARENT, -1);

    }

    /**
     * Function to create unique name for crop or rotated answersheet
     *
     * @return a new name for image
     */
    private String buildImageFileName() {
        return CommonUtils.buildTimestampedName(CommonUtils.getUserCode(this), "ACT-SUBJ-ID") + ".jpeg";
    }

    /**
     * Confirmation callback of delete operation
     *
     * @param object
     */
    @Override
    public void onPositiveClick(Object object) {
        // Deletion is soft: the sheet is flagged with isDeleted 1, stamped with time and user, and
        // saved, and only then removed from the in-memory list.
        int position = viewPager.getCurrentItem();
        AnswerSheet answerSheetVO = arrSubAns.get(position);
        if (answerSheetVO != null) {
            answerSheetVO.setIsDeleted(1);
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            answerSheetVO.setModifiedOn(timeStamp);
            answerSheetVO.setModifiedBy(CommonUtils.getUserCode(this));
            String databaseName = CommonUtils.getProductDbName(this);
            com.quanenia.core.session.DataManager.getInstance(this).getSession(databaseName, false).saveAnswerSheet(answerSheetVO);
            arrSubAns.remove(position);
            //set preference for indicating that answer sheet is changed
            PrefUtils.setBoolean("pref_key_answer_sheet_reaaranged", true, SubjectiveAnswerViewActivity.this);

            // With sheets left a new adapter is bound. With none, the pager and indicator are
            // hidden and the no-image message shows, and later button taps reach the empty-list
            // toasts in onClick.
            if (arrSubAns.size() > 0) {
                pagerAdapter = new AnswerPagerAdapter(this, arrSubAns, showAnnotation);
                viewPager.setAdapter(pagerAdapter);

            } else {
                viewPager.setVisibility(View.GONE);
                pageIndicator.setVisibility(View.GONE);
                findViewById(R.id.tv_no_image).setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onNegativeClick(Object object) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful crop result is handled, so a cancelled edit leaves the sheet and its
        // file unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    onCropResult(data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Matches by identity against the views found in loadAnswerSheet.
        if (view == mTvBackButton) {
            finish();
        } else if (view == deleteButton) {
            // With an empty list a toast replaces the confirmation dialog, and the rotate and crop
            // buttons below do the same.
            if (arrSubAns.size() > 0)
                CommonUtils.showYesNoDialog(
                        deleteButton, SubjectiveAnswerViewActivity.this,
                        getResources().getString(R.string.delete_answercopy_title), getResources().getString(R.string.delete_answercopy_title), this);
            else
                CommonUtils.showToast(SubjectiveAnswerViewActivity.this, getResources().getString(R.string.alert_no_image), 0, Gravity.CENTER);

        } else if (view == rotateButton) {
            if (arrSubAns.size() > 0) {
                int position = viewPager.getCurrentItem();
                AnswerSheet answerSheet = arrSubAns.get(position);
                // The current page's image file is the editor's source; false selects rotate mode
                // here, and the crop button passes true for crop mode.
                openImageEditor(Uri.fromFile(new File(answerSheet.getAnswersheetImagePath())), false);
            } else
                CommonUtils.showToast(SubjectiveAnswerViewActivity.this, getResources().getString(R.string.alert_no_image), 0, Gravity.CENTER);
        } else if (view == cropButton) {
            if (arrSubAns.size() > 0) {
                int position = viewPager.getCurrentItem();
                AnswerSheet answerSheet = arrSubAns.get(position);
                openImageEditor(Uri.fromFile(new File(answerSheet.getAnswersheetImagePath())), true);
            } else
                CommonUtils.showToast(SubjectiveAnswerViewActivity.this, getResources().getString(R.string.alert_no_image), 0, Gravity.CENTER);
        }

    }

    //Activity Life cycle methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadAnswerSheet looks up views, and loadAnswerSheet must
        // run before the listener and icon setup, because those use the view fields it assigns.
        setContentView(R.layout.activity_subjective_answer_view);
        loadAnswerSheet();
        setClickListeners();
        setupIcons();
    }
}
