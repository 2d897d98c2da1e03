/*
 * Shows the user's profile details, taken from stored preferences and CommonUtils helpers, and
 * lets the user change the password through a dialog. onCreateView inflates the layout and binds
 * every view. onActivityCreated then fills the values, sets fonts, styles the setting icon and
 * attaches listeners, so binding must come first. A row whose value is empty is hidden rather than
 * shown blank. The password dialog requires all three fields and a matching confirmation before it
 * calls the password-change API, whose end callback shows a toast and finishes the host activity.
 */
package com.quanenia.mtbookshelf.user;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.mtbookshelf.AppResources;
import com.quanenia.mtbookshelf.AppResources.Colors;
import com.quanenia.mtbookshelf.AppResources.Id;
import com.quanenia.mtbookshelf.AppResources.Layout;
import com.quanenia.mtbookshelf.AppResources.Strings;
import com.quanenia.mtbookshelf.AppResources.Styles;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.AppScreen.RequestType;
import lorritra.lorritra.PrefUtils;

public class UserInfoFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    View rootView = null;
    TextView userIdView;
    TextView emailView;
    TextView mobileView;
    TextView phoneView;
    TextView productNoView;
    TextView admissionDateView;
    TextView joiningCenterView;
    TextView batchIdView;
    TextView settingIconView;
    TextView titleView;
    /**
     * The views with the 1 suffix are never given text here; applyFonts only sets their typeface,
     * while the unsuffixed views receive values in populateUserInfo.
     */
    TextView userIdView1;
    TextView emailView1;
    TextView mobileView1;
    TextView phoneView1;
    TextView productNoView1;
    TextView admissionDateView1;
    TextView joiningCenterView1;
    TextView batchIdView1;
    TextView tabletImeiView;
    TextView deviceDetailsView;
    TextView tabletImeiView1;
    Button changePasswordButton;
    LinearLayout emailContainer;
    LinearLayout mobileContainer;
    LinearLayout phoneContainer;
    LinearLayout pinContainer;
    /**
     * Formats the admission date as day, short month name and four-digit year; the fixed English
     * locale keeps the month name the same whatever the device language.
     */
    final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    /**
     * Parses the stored admission date, whose text must begin with this exact pattern down to
     * seconds; anything else raises ParseException in populateUserInfo.
     */
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    /**
     * Number of taps on the setting icon in the current window; onTouch resets it to 1 whenever a
     * new window starts.
     */
    private int mCount = 0;
    /**
     * Time in milliseconds of the tap that opened the current window; 0 means no tap has been seen
     * yet.
     */
    private long mStartMills = 0;
    private Dialog mDialog;

    /**
     * Every lookup is made in the fragment_user_info layout; an id missing from it leaves its
     * field null, and the later setText, setVisibility or listener calls on that field would
     * throw.
     */
    private void bindViews() {

        userIdView = (TextView) rootView.findViewById(Id.txtUserID);
        emailView = (TextView) rootView.findViewById(Id.txtEmailID);
        mobileView = (TextView) rootView.findViewById(Id.txtMobileNo);
        phoneView = (TextView) rootView.findViewById(Id.txtPhoneNo);
        productNoView = (TextView) rootView.findViewById(Id.txtProductNo);
        admissionDateView = (TextView) rootView.findViewById(Id.txtDateofAdm);
        joiningCenterView = (TextView) rootView.findViewById(Id.txtJoiningCenter);
        batchIdView = (TextView) rootView.findViewById(Id.txtBatchID);
        tabletImeiView = (TextView) rootView.findViewById(Id.txtTabletIEMINo);
        changePasswordButton = (Button) rootView.findViewById(Id.btnChangePassword);
        titleView = (TextView) rootView.findViewById(Id.title);
        userIdView1 = (TextView) rootView.findViewById(Id.txtUserID1);
        emailView1 = (TextView) rootView.findViewById(Id.txtEmailID1);
        mobileView1 = (TextView) rootView.findViewById(Id.txtMobileNo1);
        phoneView1 = (TextView) rootView.findViewById(Id.txtPhoneNo1);
        productNoView1 = (TextView) rootView.findViewById(AppResources.Id.txtProductNo1);
        admissionDateView1 = (TextView) rootView.findViewById(Id.txtDateofAdm1);
        joiningCenterView1 = (TextView) rootView.findViewById(Id.txtJoiningCenter1);
        batchIdView1 = (TextView) rootView.findViewById(Id.txtBatchID1);
        deviceDetailsView = (TextView) rootView.findViewById(Id.txtDeviceDetails);
        tabletImeiView1 = (TextView) rootView.findViewById(Id.txtTabletIEMINo1);
        emailContainer = (LinearLayout) rootView.findViewById(Id.user_profile_email_container);
        mobileContainer = (LinearLayout) rootView.findViewById(Id.user_profile_mobile_container);
        phoneContainer = (LinearLayout) rootView.findViewById(Id.user_profile_phone_container);
        pinContainer=(LinearLayout)rootView.findViewById(Id.userspicode_container);
        settingIconView = (TextView) rootView.findViewById(Id.txtSettingIcon);
    }


    /**
     * Gives the profile views the same regular font, and gives the change-password button a
     * rounded background built from the listed colors plus gray text.
     */
    private void applyFonts() {
        CommonUtils.setTypeface2(getActivity(), titleView, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), userIdView1, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), emailView1, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), mobileView1, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), phoneView1, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), productNoView1, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), admissionDateView1, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), joiningCenterView1, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), batchIdView1, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), deviceDetailsView, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), tabletImeiView1, getString(Strings.opensans_regular_2));

        CommonUtils.setTypeface2(getActivity(), userIdView, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), emailView, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), mobileView, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), phoneView, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), productNoView, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), admissionDateView, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), joiningCenterView, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), batchIdView, getString(Strings.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), tabletImeiView, getString(Strings.opensans_regular_2));


        CommonUtils.setRoundedBackground(getActivity(), changePasswordButton, 1, Colors.transparent_bg, Colors.otp_blue_color_disable, Colors.gray, Colors.gray, 10);
        changePasswordButton.setTextColor(getResources().getColor(Colors.gray));
        CommonUtils.setTypeface2(getActivity(), changePasswordButton, getString(Strings.opensans_regular_2));

    }


    /**
     * onTouch handles the setting icon and onClick handles the button; onClick tells views apart
     * by comparing v with changePasswordButton.
     */
    private void setListeners() {

        settingIconView.setOnTouchListener(this);
        changePasswordButton.setOnClickListener(this);
    }


    /**
     * Sets the icon's text in black and gives it a background built from the transparent and
     * pressed colors.
     */
    private void setupSettingIcon() {
        CommonUtils.setTextViewStyle(getActivity(), settingIconView, "â", Color.BLACK, 0, -1);
        CommonUtils.setPressableBackground(getActivity(), settingIconView, 0, Colors.transparent_bg, Colors.setting_button_pressed, Colors.transparent_bg, Colors.transparent_bg);
    }


    /**
     * Fills the value views from CommonUtils helpers and stored preferences, hiding a whole row
     * when its value is empty. The helper results are used with isEmpty directly, so those helpers
     * must not return null.
     */
    private void populateUserInfo() {
        // With no code stored, the row in pinContainer is hidden and userIdView is left unset.
        if(!CommonUtils.getSpiCode(getActivity()).isEmpty())
        userIdView.setText(CommonUtils.getSpiCode(getActivity()));
        else
            pinContainer.setVisibility(View.GONE);
        tabletImeiView.setText(CommonUtils.getDeviceId(getActivity()));
        String batchName = CommonUtils.getBatchName(getActivity());
        String centerName = CommonUtils.getCenterName(getActivity());
        batchIdView.setText(batchName);
        joiningCenterView.setText(centerName);
        // The date is parsed with isoDateFormat and rewritten with displayDateFormat; an empty
        // preference skips both steps, and text that fails to parse only prints a stack trace,
        // leaving the view with its layout text.
        String admissionDate = PrefUtils.getString("pref_uservo_doa", "", getActivity());
        if (!TextUtils.isEmpty(admissionDate)) {
            // The Calendar round trip returns the same Date that parse produced.
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(isoDateFormat.parse(admissionDate));
                Date date = calendar.getTime();
                String formattedDate = displayDateFormat.format(date).toString();
                admissionDateView.setText(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!CommonUtils.getProductName(getActivity()).isEmpty()) {
            // Underscores in the product name become spaces, for example "ABC_12" shows as "ABC
            // 12"; an empty name leaves the view unchanged.
            String productNo = CommonUtils.getProductName(getActivity()).replace("_", " ");
            productNoView.setText(productNo);
        }
        // Each contact row is hidden as a whole when its stored value is absent or empty, since
        // the lookup then returns the empty default; otherwise the preference is read a second
        // time for the text.
        if (TextUtils.isEmpty(PrefUtils.getString("pref_uservo_contact1", "", getActivity()))) {
            mobileContainer.setVisibility(View.GONE);
        } else {
            mobileView.setText(PrefUtils.getString("pref_uservo_contact1", "", getActivity()));
        }
        if (TextUtils.isEmpty(PrefUtils.getString("pref_uservo_emailid", "", getActivity()))) {
            emailContainer.setVisibility(View.GONE);
        } else {
            emailView.setText(PrefUtils.getString("pref_uservo_emailid", "", getActivity()));
        }
        if (TextUtils.isEmpty(PrefUtils.getString("pref_uservo_contact2", "", getActivity()))) {
            phoneContainer.setVisibility(View.GONE);
        } else {
            phoneView.setText(PrefUtils.getString("pref_uservo_contact2", "", getActivity()));
        }


    }

    /**
     * Runs once the host activity exists; values, fonts and icon styling are all in place before
     * the listeners are attached. The guard skips everything when the fragment has no activity or
     * is not added.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && isAdded()) {
            populateUserInfo();
            applyFonts();
            setupSettingIcon();
            setListeners();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Only the change-password button is handled, and each click builds a new dialog from the
     * custom_change_password layout.
     */
    @Override
    public void onClick(View v) {
        if (v == changePasswordButton) {

            final Dialog dialog = new Dialog(getActivity(), Styles.CustomDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(Layout.custom_change_password);
            // Outside touches do not close the dialog, so only Cancel or the back key dismisses it
            // without submitting.
            dialog.setCanceledOnTouchOutside(false);
            // Resize mode lets the window shrink above the soft keyboard so the fields and buttons
            // stay reachable.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // A transparent window background leaves only the layout's own drawing visible around
            // the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            dialog.show();
            final EditText oldPasswordEdit = (EditText) dialog.findViewById(Id.edtOldPassword);
            final EditText newPasswordEdit = (EditText) dialog.findViewById(Id.edtNewPassword);
            final EditText confirmPasswordEdit = (EditText) dialog.findViewById(Id.edtConfirmPassword);

            CommonUtils.disableCopyPaste(confirmPasswordEdit, getActivity());
            CommonUtils.disableCopyPaste(newPasswordEdit, getActivity());
            CommonUtils.disableCopyPaste(oldPasswordEdit, getActivity());

            CommonUtils.setTypeface2(getActivity(), dialog.findViewById(Id.txtChangePS), getString(Strings.opensans_bold_3));
            CommonUtils.setTypeface2(getActivity(), oldPasswordEdit, getString(Strings.opensans_regular_2));
            CommonUtils.setTypeface2(getActivity(), newPasswordEdit, getString(Strings.opensans_regular_2));
            CommonUtils.setTypeface2(getActivity(), confirmPasswordEdit, getString(Strings.opensans_regular_2));
            CommonUtils.setTypeface2(getActivity(), dialog.findViewById(Id.txtChangePS), getString(Strings.opensans_bold_3));
            CommonUtils.setTypeface2(getActivity(), dialog.findViewById(Id.btnCancel), getString(Strings.opensans_bold_3));
            CommonUtils.setTypeface2(getActivity(), dialog.findViewById(Id.btnChange), getString(Strings.opensans_bold_3));
            CommonUtils.setPressableBackground(getActivity(), dialog.findViewById(Id.btnChange), 0, Colors.register_button_primary, Colors.register_button_pressed, Colors.transparent_bg, Colors.transparent_bg);
            CommonUtils.setPressableBackground(getActivity(), dialog.findViewById(Id.btnCancel), 0, Colors.transparent_bg, Colors.cancel_button_pressed, Colors.transparent_bg, Colors.transparent_bg);


            dialog.findViewById(Id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.findViewById(Id.btnChange).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three values are trimmed, so leading or trailing spaces never count
                    // toward a password or toward the match check.
                    String newPassword = newPasswordEdit.getText().toString().trim();
                    String oldPassword = oldPasswordEdit.getText().toString().trim();
                    String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                    newPassword.replace("\\s", "");

                    // Checks run in order: any empty field gives the mandatory-field toast, then a
                    // mismatch between the new password and the confirmation gives the mismatch
                    // toast; in both cases the dialog stays open for correction. Example: old "a",
                    // new "b", confirm "b " passes, because trimming turns the confirmation into
                    // "b".
                    if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(confirmPassword)) {
                        if (newPassword.equals(confirmPassword)) {
                            // The dialog closes before the progress dialog opens and the request
                            // is sent, so the same entries cannot be sent again from it.
                            dialog.dismiss();
                            CommonUtils.showProgressDialog(getResources().getString(Strings.al_please_wait), getActivity());
                            // The request goes through the shared ApiManager with the
                            // user-change-password request type; both callbacks finish the host
                            // activity, so the user leaves this screen whatever the outcome.
                            ApiManager.getInstance(getActivity()).getApi().changePassword(oldPassword, newPassword,
                                    RequestType.USER_CHANGE_PASSWORD, new SyncListener() {
                                        @Override
                                        public void onSyncStart(SyncItem item) {
                                            CommonUtils.dismissProgressDialog();
                                            CommonUtils.showToast(getActivity(), item.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                                            getActivity().finish();
                                        }

                                        @Override
                                        public void onSyncEnd(SyncItem result) {
                                            // The result's name is shown when it is present and
                                            // non-empty; a null result or an empty name falls back
                                            // to the generic error text.
                                            if (result != null && result.getName() != null && !result.getName().equals("")) {

                                                CommonUtils.showToast(getActivity(), result.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                                            } else {
                                                CommonUtils.showToast(getActivity(), getResources().getString(Strings.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                                            }

                                            getActivity().finish();
                                        }
                                    });
                        } else {
                            CommonUtils.showToast(getActivity(), getResources().getString(Strings.alert_password_mismatch_filed), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }

                    } else {
                        CommonUtils.showToast(getActivity(), getResources().getString(Strings.alert_mandatory_filed), Toast.LENGTH_SHORT, Gravity.CENTER);

                    }
                }
            });

        }

    }

    /**
     * bindViews runs here so every field is set before onActivityCreated uses it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(Layout.fragment_user_info, container, false);
        bindViews();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    /**
     * Only ACTION_DOWN counts as a tap; returning true for it keeps the rest of that gesture
     * coming here, while every other action returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == (MotionEvent.ACTION_DOWN)) {
            // Counts taps made within three seconds of the first one
            long currentTimeInMillis = System.currentTimeMillis();
            // The window starts at the first tap and later taps do not extend it. Taps at 0, 1000
            // and 2500 ms give a count of 3, while a tap at 3500 ms is more than 3000 ms after the
            // start, so it opens a new window with a count of 1.
            if (mStartMills == 0 || ((currentTimeInMillis - mStartMills) > (3 * 1000))) {
                mStartMills = currentTimeInMillis;
                mCount = 1;
            } else {
                mCount = mCount + 1;
            }
            if (mCount == 5) {
            }
            return true;
        }
        return false;
    }
}
