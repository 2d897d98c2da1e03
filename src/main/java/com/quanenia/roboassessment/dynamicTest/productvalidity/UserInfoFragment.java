/*
 * Displays the signed-in user's stored profile details and offers two dialogs from that screen: a
 * change-password form, and a credential prompt opened by five quick taps on the settings icon
 * that copies the app database to external storage. Android calls onCreateView first, which
 * inflates the layout and binds every view field. onActivityCreated then fills in values, applies
 * fonts, styles the settings icon and attaches listeners, all of which use the fields bound
 * earlier. The tap-burst state in mStartMills and mCount lives on the fragment instance across
 * touches. The database copy runs in an inner AsyncTask that restarts the app when the copy
 * succeeds.
 */
package com.quanenia.roboassessment.dynamicTest.productvalidity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.quanenia.roboassessment.R;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 * Shows the user's profile information.
 */
public class UserInfoFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /********************
     * TextView Objects
     *********************/
    TextView userIdLabel;
    /**
     * Label and value views are bound in bindViews; only the value views receive data, in
     * populateProfile.
     */
    TextView userIdValue;
    TextView emailLabel;
    TextView emailValue;
    TextView mobileLabel;
    TextView mobileValue;
    TextView phoneLabel;
    TextView phoneValue;
    TextView productNoLabel;
    TextView productNoValue;
    TextView admissionDateLabel;
    TextView batchIdLabel;
    TextView admissionDateValue;
    TextView joiningCenterValue;
    TextView batchIdValue;
    TextView joiningCenterLabel;
    TextView settingsIcon;
    TextView titleText;
    TextView deviceDetailsText;
    TextView tabletImeiLabel;
    TextView tabletImeiValue;
    Button changePasswordButton;
    /**
     * Row containers that populateProfile hides when their value is empty, so a blank row takes no
     * space on screen.
     */
    LinearLayout emailContainer;
    LinearLayout mobileContainer;
    LinearLayout phoneContainer;
    LinearLayout pinContainer;

    /********************
     * Variables
     *********************/
    private int mCount = 0;
    /**
     * Time of the first tap in the current burst, with zero meaning no burst has started; onTouch
     * reads and resets it together with mCount.
     */
    private long mStartMills = 0;
    /**
     * Output format for the admission date: day, three-letter month and four-digit year. The fixed
     * English locale keeps month names the same on every device.
     */
    final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    /**
     * Input format for the stored admission date, a timestamp with no zone or fraction; a stored
     * string in another shape makes parse throw.
     */
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    /**
     * Set in onCreateView and read by bindViews to find every child view.
     */
    View rootView = null;

    /********************
     * Dialog Objects
     *********************/
    private Dialog mDialog;


    /**
     * Runs after onCreateView, so every field bound in bindViews is set by now. The check skips
     * setup when there is no host activity, because each step below calls getActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null && isAdded()) {
            populateProfile();
            applyFonts();
            styleSettingsButton();
            setListeners();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Handles the change-password button; the settings icon goes through onTouch instead. Each
     * click builds a new dialog from custom_change_password.
     */
    @Override
    public void onClick(View view) {
        if (view == changePasswordButton) {
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_change_password);
            // Touches outside the dialog do not close it, so a stray tap does not discard typed
            // passwords.
            dialog.setCanceledOnTouchOutside(false);
            // Resize mode lets the window shrink when the keyboard opens, keeping the fields and
            // buttons reachable.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // A transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            dialog.show();

            final EditText oldPasswordField = (EditText) dialog.findViewById(R.id.edtOldPassword);
            final EditText newPasswordField = (EditText) dialog.findViewById(R.id.edtNewPassword);
            final EditText confirmPasswordField = (EditText) dialog.findViewById(R.id.edtConfirmPassword);

            // Copy and paste are blocked on all three password fields through CommonUtils.
            CommonUtils.disableCopyPaste(confirmPasswordField, getActivity());
            CommonUtils.disableCopyPaste(newPasswordField, getActivity());
            CommonUtils.disableCopyPaste(oldPasswordField, getActivity());

            CommonUtils.setTypeface2(getActivity(), dialog.findViewById(R.id.txtChangePS), getString(R.string.opensans_bold_3));
            CommonUtils.setTypeface2(getActivity(), oldPasswordField, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(getActivity(), newPasswordField, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(getActivity(), confirmPasswordField, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(getActivity(), dialog.findViewById(R.id.txtChangePS), getString(R.string.opensans_bold_3));
            CommonUtils.setTypeface2(getActivity(), dialog.findViewById(R.id.btnCancel), getString(R.string.opensans_bold_3));
            CommonUtils.setTypeface2(getActivity(), dialog.findViewById(R.id.btnChange), getString(R.string.opensans_bold_3));


            // Each button gets a background that changes colour while it is pressed.
            CommonUtils.setPressableBackground(getActivity(), dialog.findViewById(R.id.btnChange), 0, R.color.register_button_primary, R.color.register_button_pressed, R.color.transparent_bg, R.color.transparent_bg);
            CommonUtils.setPressableBackground(getActivity(), dialog.findViewById(R.id.btnCancel), 0, R.color.transparent_bg, R.color.cancel_button_pressed, R.color.transparent_bg, R.color.transparent_bg);

            dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View onclick) {
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.btnChange).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View onClick) {
                    // Each value is trimmed, so input made only of spaces counts as empty in the
                    // check below.
                    String strNewPassword = newPasswordField.getText().toString().trim();
                    String strOldPassword = oldPasswordField.getText().toString().trim();
                    String strConfirmPassword = confirmPasswordField.getText().toString().trim();
                    strNewPassword.replace("\\s", "");
                    // All three fields must be non-empty. Otherwise the mandatory-field toast
                    // shows and the dialog stays open for correction.
                    if (strNewPassword != null && !strNewPassword.equals("") && strOldPassword != null && !strOldPassword.equals("") && strConfirmPassword != null && !strConfirmPassword.equals("")) {
                        // New and confirm must match exactly, case included. The old password is
                        // sent as typed.
                        if (strNewPassword.equals(strConfirmPassword)) {
                            // The form closes before the request, so the progress dialog is the
                            // only one on screen.
                            dialog.dismiss();

                            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), getActivity());
                            // The request goes through ApiManager's service with the
                            // USER_CHANGE_PASSWORD request type. Both callbacks dismiss the
                            // progress dialog, show a toast and finish the host activity, so the
                            // profile screen closes in either case.
                            ApiManager.getInstance(getActivity()).getService().changePassword(strOldPassword, strNewPassword, AppScreen.RequestType.USER_CHANGE_PASSWORD, new SyncListener() {
                                @Override
                                public void onSyncStart(SyncItem item) {
                                    CommonUtils.dismissProgressDialog();
                                    CommonUtils.showToast(getActivity(), item.getName(), 0, Gravity.CENTER);
                                    getActivity().finish();
                                }

                                @Override
                                public void onSyncEnd(SyncItem item) {
                                    CommonUtils.dismissProgressDialog();
                                    // An item with a non-empty name shows that name as the
                                    // message; a null item or a blank name falls back to the
                                    // generic error text.
                                    if (item != null && item.getName() != null && !item.getName().equals("")) {
                                        CommonUtils.showToast(getActivity(), item.getName(), 0, Gravity.CENTER);
                                    } else {
                                        CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), 0, Gravity.CENTER);
                                    }
                                    getActivity().finish();
                                }
                            });
                        } else {
                            // On a mismatch the dialog stays open so the user can retype.
                            CommonUtils.showToast(getActivity(), getResources().getString(R.string.alert_password_mismatch_filed), 0, Gravity.CENTER);
                        }
                    } else {
                        CommonUtils.showToast(getActivity(), getResources().getString(R.string.alert_mandatory_filed), 0, Gravity.CENTER);
                    }
                }
            });
        }
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself. Binds every field before returning.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Counts ACTION_DOWN events on the settings icon and opens a login dialog on the fifth tap of
     * one burst. A burst lasts 3000 ms from its first tap, not from the latest tap. Example: taps
     * at 0, 500, 1000, 1500 and 2000 ms reach five and open the dialog. If the fifth tap comes at
     * 3200 ms instead, it starts a new burst with a count of one.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            long currentTime = System.currentTimeMillis();

            // A zero start time, or a gap of more than 3000 ms since the burst's first tap, resets
            // the count to one and makes this tap the new start.
            if (mStartMills == 0 || (currentTime - mStartMills) > 3000) {
                mStartMills = currentTime;
                mCount = 1;
            } else { //  time in our interval lets increment count
                mCount++;
            }

            // Only a count of exactly five opens the dialog. Later taps in the same burst push the
            // count past five and open nothing until a reset.
            if (mCount == 5) {
                final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog_login);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

                Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                Button btnOk = (Button) dialog.findViewById(R.id.btnOk);

                final EditText edtUserName = (EditText) dialog.findViewById(R.id.edtUserName);
                final EditText edtPassword = (EditText) dialog.findViewById(R.id.edtPassword);

                //Prefill the admin credentials if Debug is enabled.
                if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                    edtUserName.setText(getResources().getString(R.string.admin_username));
                    edtPassword.setText(getResources().getString(R.string.admin_password));
                }
                CommonUtils.setPressableBackground(getActivity(), btnOk, 0, R.color.register_button_primary, R.color.register_button_pressed, R.color.transparent_bg, R.color.transparent_bg);
                CommonUtils.setPressableBackground(getActivity(), btnCancel, 0, R.color.transparent_bg, R.color.cancel_button_pressed, R.color.transparent_bg, R.color.transparent_bg);


                //Actions for button cancel
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                //Actions for button OK
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userNameText = edtUserName.getText().toString().trim();
                        String passwordText = edtPassword.getText().toString().trim();

                        // The username is checked before the password, so each tap shows at most
                        // one blank-field toast. Both trimmed values must equal the admin_username
                        // and admin_password resources exactly, case included.
                        if (userNameText.isEmpty()) {
                            CommonUtils.showToast(getActivity(), getResources().getString(R.string.alert_admin_userName_blank), 0, Gravity.CENTER);
                        } else if (passwordText.isEmpty()) {
                            CommonUtils.showToast(getActivity(), getResources().getString(R.string.alert_admin_password_blank), 0, Gravity.CENTER);
                        } else if (userNameText.equals(getResources().getString(R.string.admin_username)) &&
                                passwordText.equals(getResources().getString(R.string.admin_password))) {


                            // On a match the dialog closes and a new DatabasePullTask runs. An
                            // AsyncTask instance can execute only once, so each success creates
                            // its own.
                            dialog.dismiss();
                            DatabasePullTask databasePullTask = new DatabasePullTask();
                            databasePullTask.execute();
                        } else {
                            CommonUtils.showToast(getActivity(), getResources().getString(R.string.alert_invalid_password), 0, Gravity.CENTER);
                        }

                    }
                });

                // The dialog is shown only after both button listeners are set.
                dialog.show();

            }

            // Only ACTION_DOWN counts as a tap and is consumed; every other action returns false.
            return true;
        }
        return false;
    }

    /**
     * Binds the views of the inflated layout.
     */
    private void bindViews() {
        userIdValue = (TextView) rootView.findViewById(R.id.txtUserID);
        emailValue = (TextView) rootView.findViewById(R.id.txtEmailID);
        mobileValue = (TextView) rootView.findViewById(R.id.txtMobileNo);
        phoneValue = (TextView) rootView.findViewById(R.id.txtPhoneNo);
        productNoValue = (TextView) rootView.findViewById(R.id.txtProductNo);
        admissionDateValue = (TextView) rootView.findViewById(R.id.txtDateofAdm);
        joiningCenterValue = (TextView) rootView.findViewById(R.id.txtJoiningCenter);
        batchIdValue = (TextView) rootView.findViewById(R.id.txtBatchID);
        tabletImeiValue = (TextView) rootView.findViewById(R.id.txtTabletIEMINo);
        changePasswordButton = (Button) rootView.findViewById(R.id.btnChangePassword);

        titleText = (TextView) rootView.findViewById(R.id.title);
        userIdLabel = (TextView) rootView.findViewById(R.id.txtUserID1);
        emailLabel = (TextView) rootView.findViewById(R.id.txtEmailID1);
        mobileLabel = (TextView) rootView.findViewById(R.id.txtMobileNo1);
        phoneLabel = (TextView) rootView.findViewById(R.id.txtPhoneNo1);
        productNoLabel = (TextView) rootView.findViewById(R.id.txtProductNo1);
        admissionDateLabel = (TextView) rootView.findViewById(R.id.txtDateofAdm1);
        joiningCenterLabel = (TextView) rootView.findViewById(R.id.txtJoiningCenter1);
        batchIdLabel = (TextView) rootView.findViewById(R.id.txtBatchID1);
        deviceDetailsText = (TextView) rootView.findViewById(R.id.txtDeviceDetails);
        tabletImeiLabel = (TextView) rootView.findViewById(R.id.txtTabletIEMINo1);
        emailContainer = (LinearLayout) rootView.findViewById(R.id.user_profile_email_container);
        mobileContainer = (LinearLayout) rootView.findViewById(R.id.user_profile_mobile_container);
        phoneContainer = (LinearLayout) rootView.findViewById(R.id.user_profile_phone_container);
        pinContainer = (LinearLayout) rootView.findViewById(R.id.userspicode_container);

        //text views
        settingsIcon = (TextView) rootView.findViewById(R.id.txtSettingIcon);
    }

    /**
     * Settings user profile fonts
     */
    private void applyFonts() {
        CommonUtils.setTypeface2(getActivity(), titleText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), userIdLabel, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), emailLabel, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), mobileLabel, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), phoneLabel, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), productNoLabel, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), admissionDateLabel, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), joiningCenterLabel, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), batchIdLabel, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), deviceDetailsText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), tabletImeiLabel, getString(R.string.opensans_regular_2));

        CommonUtils.setTypeface2(getActivity(), userIdValue, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), emailValue, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), mobileValue, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), phoneValue, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), productNoValue, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), admissionDateValue, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), joiningCenterValue, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), batchIdValue, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), tabletImeiValue, getString(R.string.opensans_regular_2));

        CommonUtils.setRoundedBackground(getActivity(),
                changePasswordButton, 1, R.color.transparent_bg, R.color.otp_blue_color_disable, R.color.gray, R.color.gray, 10);
        changePasswordButton.setTextColor(getResources().getColor(R.color.gray));
        CommonUtils.setTypeface2(getActivity(), changePasswordButton, getString(R.string.opensans_regular_2));
    }

    /**
     * The settings icon uses the touch listener, which counts taps, and the button uses the click
     * listener. Both route to this fragment, which tells them apart by the callback called.
     */
    private void setListeners() {
        settingsIcon.setOnTouchListener(this);
        changePasswordButton.setOnClickListener(this);
    }

    /**
     * Setting fonts icon
     */
    private void styleSettingsButton() {
        CommonUtils.setTextViewStyle(getActivity(), settingsIcon, "\u00e2", Color.BLACK, 0, -1.0F);
        CommonUtils.setPressableBackground(getActivity(), settingsIcon, 0, R.color.transparent_bg, R.color.setting_button_pressed, R.color.transparent_bg, R.color.transparent_bg);
    }


    /**
     * Setting data to user info section
     */
    private void populateProfile() {

          /*PIN code value setting START*/
        if (!CommonUtils.getSpiCode(getActivity()).isEmpty()) {
            // The PIN value is shown in userIdValue; an empty PIN hides pinContainer instead.
            userIdValue.setText(CommonUtils.getSpiCode(getActivity()));
        } else {
            pinContainer.setVisibility(View.GONE);
        }
          /*PIN code value setting END*/

        tabletImeiValue.setText(CommonUtils.getDeviceId(getActivity()));
        // Device id, batch and centre are set without an emptiness check, so this method never
        // hides their rows.
        String batchName = CommonUtils.getBatchName(getActivity());
        String centerName = CommonUtils.getCenterName(getActivity());
        batchIdValue.setText(batchName);
        joiningCenterValue.setText(centerName);

        // The admission date is read with an empty default, so a missing preference skips the
        // block and leaves the view as inflated.
        String doaString = PrefUtils.getString("pref_uservo_doa", "", getActivity());
        if (!TextUtils.isEmpty(doaString)) {
            Calendar c = Calendar.getInstance();
            try {
                // The parsed instant is reformatted for display. A ParseException is only logged,
                // which leaves the date view unchanged.
                c.setTime(isoDateFormat.parse(doaString));
                Date d = c.getTime();
                String formattedTime = displayDateFormat.format(d).toString();
                admissionDateValue.setText(formattedTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

          /*ProductName value setting START*/
        if (!CommonUtils.getProductName(getActivity()).isEmpty()) {
            // Underscores in the stored product name become spaces for display. An empty name
            // leaves the view as inflated.
            String productName = CommonUtils.getProductName(getActivity()).replace("_", " ");
            productNoValue.setText(productName);
        }
          /*ProductName value setting END*/


        if (TextUtils.isEmpty(PrefUtils.getString("pref_uservo_contact1", "", getActivity()))) {
            // An empty or missing contact1 preference hides the whole mobile row. Email and phone
            // below follow the same rule with their own preference keys.
            mobileContainer.setVisibility(View.GONE);
        } else {
            mobileValue.setText(PrefUtils.getString("pref_uservo_contact1", "", getActivity()));
        }

        if (TextUtils.isEmpty(PrefUtils.getString("pref_uservo_emailid", "", getActivity()))) {
            emailContainer.setVisibility(View.GONE);
        } else {
            emailValue.setText(PrefUtils.getString("pref_uservo_emailid", "", getActivity()));
        }

        if (TextUtils.isEmpty(PrefUtils.getString("pref_uservo_contact2", "", getActivity()))) {
            phoneContainer.setVisibility(View.GONE);
        } else {
            phoneValue.setText(PrefUtils.getString("pref_uservo_contact2", "", getActivity()));
        }

    }

    /**
     * This method is used to restart the application.
     */
    private void restartApp() {
        // Relaunches the package's launch activity in a new task that clears the current one, so
        // the existing back stack is discarded. NO_HISTORY keeps the launched activity out of
        // history once it is left. The isExit extra is set to true for the launched activity to
        // read.
        Intent mStartActivity = getActivity().getPackageManager()
                .getLaunchIntentForPackage(
                        getActivity().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.putExtra("isExit", true);
        startActivity(mStartActivity);
    }

    /**
     * This task is used to copy the database from internal to external storage.
     */
    private class DatabasePullTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * copy database from internal db to external.
         *
         * @return : true if the copy succeeded
         */
        protected Boolean copyDatabase(Void... params) {
            // Copies roboasses.db from the app's database directory into an internalDB folder
            // under the app-specific external files directory. The result stays false if the
            // source does not exist, if copyFile reports failure, or if an exception is thrown and
            // logged.
            File internalDb = getActivity().getDatabasePath("roboasses.db");

            String pathInternal = internalDb.getAbsolutePath();
            boolean isCopySuccess = false;

            if (internalDb.exists()) {

                try {
                    File dirExternal = new File(getActivity().getExternalFilesDir(null), "internalDB");
                    // The folder is created on first use, and later pulls write to the same target
                    // path.
                    if (!dirExternal.exists()) {
                        dirExternal.mkdir();
                    }

                    String pathExternal = dirExternal.getAbsolutePath() + File.separator + "roboasses.db";
                    isCopySuccess = CommonUtils.copyFile(pathInternal, pathExternal, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return isCopySuccess;
        }

        /**
         * This method is called after completed background process
         * @param isCopySuccess : Boolean return status
         */
        protected void onCopyResult(Boolean isCopySuccess) {
            super.onPostExecute(isCopySuccess);

            // Runs on the main thread via onPostExecute, so it can show the toast and start the
            // restart. A false result shows nothing and leaves the app running.
            if (isCopySuccess) {
                CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_db_pull_success), 0, Gravity.CENTER);
                restartApp();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs the copy off the main thread, and its result is passed on to onPostExecute.
            return copyDatabase(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onCopyResult(aBoolean);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
