package com.quanenia.robomateplus.learning.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lanvizo.videosdk.Listener.PlayerAsyncListener;
import com.quanenia.roboassessment.callback.LayoutCallback;
import com.quanenia.callback.SyncListener;
import com.robomateplus.holyheart.R;
import lorritra.customdialog.DialogListener;
import lorritra.videoview.VideoEventListener;

/**
 * Deprecation warnings are suppressed because this class extends the platform android.app.Fragment
 * and reads colours through Resources.getColor(int) without a theme, and both are deprecated APIs.
 */
@SuppressWarnings("deprecation")
public class CourseStructureTab extends Fragment implements OnClickListener,
        com.google.android.exoplayer2.ui.a_2.c_2, com.google.android.youtube.player.d_2.a_2, PlayerAsyncListener,
        SyncListener, LayoutCallback, DialogListener, VideoEventListener {

    LinearLayout llRoot;
    /**
     * ratingIcon's tag holds the current rating for the lecture on a 1 to 5 scale.
     * showRatingDialog reads it through toString and Integer.parseInt, so the tag must be set and
     * numeric before the dialog opens, or the call throws.
     */
    TextView headerView, nodeTitle, dateView, ratingIcon;
    /**
     * A new dialog replaces this one on each call to showRatingDialog. The listeners inside that
     * method read this field when they fire, not a captured local, so they always act on the most
     * recently created dialog.
     */
    private Dialog mRatingDialog;

    /**
     * Opens the five-option rating popup for the current lecture. It must run while the fragment
     * is attached, since every step goes through getActivity() and getResources(). Without a
     * network connection it only shows a toast and creates no dialog.
     */
    private void showRatingDialog() {

        if (!lorritra.lorritra.CommonUtils
                .isNetworkAvailable(getActivity())) {
            lorritra.lorritra.CommonUtils
                    .showToast(getActivity(),
                            "To rate this video lecture, please connect to internet."
                            , 1,
                            17);
        } else {
            mRatingDialog = new Dialog(getActivity(),
                    R.style.Theme_Dialog_Translucent);
            // This must come before setContentView, because the platform throws once content has
            // been added to the window.
            mRatingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Portrait and landscape use different layouts. Both must define every view ID looked
            // up below, otherwise findViewById returns null and the first use of that view throws.
            if (getActivity()
                    .getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mRatingDialog
                        .setContentView(R.layout.rating_popup_mobile);
            } else {
                mRatingDialog
                        .setContentView(R.layout.rating_popup);
            }

            // Taps outside the popup do not close it. The cancel button, the back key, the Rate
            // button or the end of an option's animation still do.
            mRatingDialog.setCanceledOnTouchOutside(false);
            // When the soft keyboard opens, the window is resized rather than covered.
            mRatingDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // A transparent window background lets the rounded white container drawn below show
            // its own corners instead of a rectangular window frame.
            mRatingDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(
                            android.R.color.transparent)));
            // This is assigned before show() so the window is added with this animation style.
            mRatingDialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
            mRatingDialog.show();

            // The five containers are the tap targets. The icon text views show the glyphs and
            // carry the selection state in their tags, and the remaining text views are labels.
            LinearLayout llRatingContainer = (LinearLayout) mRatingDialog.findViewById(R.id.RatingPopup),
                    ratDidntHelp = (LinearLayout) mRatingDialog.findViewById(R.id.DidntHelpContainer),
                    ratCanBeBetter = (LinearLayout) mRatingDialog.findViewById(R.id.CanbeBetterContainer),
                    ratGood = (LinearLayout) mRatingDialog.findViewById(R.id.GoodContainer),
                    ratVeryGood = (LinearLayout) mRatingDialog.findViewById(R.id.VeryGoodContainer),
                    ratIamLovingIt = (LinearLayout) mRatingDialog.findViewById(R.id.IamLovingItContainer);
            // txtRatingIamloveIt is the icon view and txtRatingIamloving is the label, matching
            // the icon and label pairs of the other options.
            TextView txtRatingTitle = (TextView) mRatingDialog.findViewById(R.id.txtPopupTitle),
                    txtRatingDidntHelpIcon = (TextView) mRatingDialog.findViewById(R.id.txtIconDidntHelp),
                    txtRatingDidntHelp = (TextView) mRatingDialog.findViewById(R.id.txtDidntHelp),
                    txtRatingCanBeBetterIcon = (TextView) mRatingDialog.findViewById(R.id.txtIconCanbeBetter),
                    txtRatingCanBeBetter = (TextView) mRatingDialog.findViewById(R.id.txtCanbeBetter),
                    txtRatingGoodIcon = (TextView) mRatingDialog.findViewById(R.id.txtIconGood),
                    txtRatingGood = (TextView) mRatingDialog.findViewById(R.id.txtGood),
                    txtRatingVeryGoodIcon = (TextView) mRatingDialog.findViewById(R.id.txtIconVeryGood),
                    txtRatingVeryGood = (TextView) mRatingDialog.findViewById(R.id.txtVeryGood),
                    txtRatingIamloveIt = (TextView) mRatingDialog.findViewById(R.id.txtIconIamLovingIt),
                    txtRatingIamloving = (TextView) mRatingDialog.findViewById(R.id.txtIamLovingIt);

            Button btnRate = (Button) mRatingDialog.findViewById(R.id.btnRate),
                    btnCancelRate = (Button) mRatingDialog.findViewById(R.id.btnRateCancel);

            // Each option starts with its idle glyph in black. Every option has a pair of glyph
            // strings, the idle one set here and a selected one. The preselect block and all five
            // click handlers must use the same pair, or an option shows a different glyph
            // depending on how it was reached.
            lorritra.lorritra.CommonUtils
                    .setFontIcon(getActivity(),
                            txtRatingDidntHelpIcon,
                            "\u011d", Color.BLACK, 0,
                            getResources().getDimension(R.dimen.rating_icon_size));
            lorritra.lorritra.CommonUtils
                    .setFontIcon(getActivity(),
                            txtRatingCanBeBetterIcon,
                            "\u011f", Color.BLACK, 0,
                            getResources().getDimension(R.dimen.rating_icon_size));
            lorritra.lorritra.CommonUtils
                    .setFontIcon(getActivity(),
                            txtRatingGoodIcon,
                            "\u0127", Color.BLACK, 0,
                            getResources().getDimension(R.dimen.rating_icon_size));
            lorritra.lorritra.CommonUtils
                    .setFontIcon(getActivity(),
                            txtRatingVeryGoodIcon,
                            "\u012c", Color.BLACK, 0,
                            getResources().getDimension(R.dimen.rating_icon_size));
            lorritra.lorritra.CommonUtils
                    .setFontIcon(getActivity(),
                            txtRatingIamloveIt,
                            "\u0129", Color.BLACK, 0,
                            getResources().getDimension(R.dimen.rating_icon_size));
            lorritra.lorritra.CommonUtils
                    .setTypeface(getActivity(), txtRatingTitle,
                            getString(R.string.opensans_bold_3));
            lorritra.lorritra.CommonUtils
                    .setTypeface(getActivity(), txtRatingDidntHelp,
                            getString(R.string.opensans_regular_2));
            lorritra.lorritra.CommonUtils
                    .setTypeface(getActivity(), txtRatingCanBeBetter,
                            getString(R.string.opensans_regular_2));
            lorritra.lorritra.CommonUtils
                    .setTypeface(getActivity(), txtRatingGood,
                            getString(R.string.opensans_regular_2));
            lorritra.lorritra.CommonUtils
                    .setTypeface(getActivity(), txtRatingVeryGood,
                            getString(R.string.opensans_regular_2));
            lorritra.lorritra.CommonUtils
                    .setTypeface(getActivity(), txtRatingIamloving,
                            getString(R.string.opensans_regular_2));
            lorritra.lorritra.CommonUtils
                    .setTypeface(getActivity(), btnRate,
                            getString(R.string.opensans_regular_2));
            lorritra.lorritra.CommonUtils
                    .setTypeface(getActivity(), btnCancelRate,
                            getString(R.string.opensans_regular_2));

            llRatingContainer.setBackground(lorritra.lorritra.CommonUtils
                    .getRoundedDrawable(Color.WHITE,
                            new float[]{8, 8, 8, 8, 8,
                                    8, 8, 8},
                            2, Color.WHITE));

            btnRate.setBackground(lorritra.lorritra.CommonUtils
                    .getRoundedDrawable(getResources().getColor(R.color.rating_fill_color),
                            new float[]{8, 8, 8, 8, 8, 8, 8, 8},
                            2, getResources().getColor(
                                    R.color.rating_fill_color)));
            btnRate.setTextColor(Color.WHITE);
            btnCancelRate.setBackground(lorritra.lorritra.CommonUtils
                    .getRoundedDrawable(getResources()
                                    .getColor(R.color.transparent_bg),
                            new float[]{8, 8, 8, 8, 8, 8, 8, 8},
                            2, getResources().getColor(
                                    R.color.rating_fill_color)));
            btnCancelRate.setTextColor(getResources().getColor(
                    R.color.rating_fill_color));
            // The Rate button is hidden, so a rating is submitted by tapping one of the five
            // options. Its click listener below is still wired.
            btnRate.setVisibility(View.GONE);

            // Set Rating pre selected
            if (Integer.parseInt(ratingIcon.getTag().toString()) == 1) {//Didn't help
                // Exactly one icon tag is 1 and the rest are 0, and every click handler below
                // keeps this invariant. A tag value outside 1 to 5 matches no branch, which leaves
                // all options idle and enabled.
                txtRatingIamloveIt.setTag(0);
                txtRatingDidntHelpIcon.setTag(1);
                txtRatingCanBeBetterIcon.setTag(0);
                txtRatingGoodIcon.setTag(0);
                txtRatingVeryGoodIcon.setTag(0);


                txtRatingDidntHelpIcon.setBackground(lorritra.lorritra.CommonUtils
                        .getShapeDrawable(getResources().getColor(R.color.rating_fill_color),
                                0, 0));
                lorritra.lorritra.CommonUtils
                        .setFontIcon(getActivity(),
                                txtRatingDidntHelpIcon,
                                "\u011e",
                                getResources().getColor(R.color.rating_fill_color),
                                0,
                                getResources().getDimension(R.dimen.rating_icon_size));

            } else if (Integer.parseInt(ratingIcon.getTag().toString()) == 2) {// Can be better
                txtRatingIamloveIt.setTag(0);
                txtRatingDidntHelpIcon.setTag(0);
                txtRatingCanBeBetterIcon.setTag(1);
                txtRatingGoodIcon.setTag(0);
                txtRatingVeryGoodIcon.setTag(0);

                // Options below the current rating are disabled, so a rating can stay the same or
                // go up but not down. Disabled containers do not fire their click listeners. The
                // current option itself stays enabled, and the loving-it container is never
                // disabled.
                ratDidntHelp.setEnabled(false);
                txtRatingCanBeBetterIcon.setBackground(lorritra.lorritra.CommonUtils
                        .getShapeDrawable(getResources().getColor(R.color.rating_fill_color),
                                0, 0));
                lorritra.lorritra.CommonUtils
                        .setFontIcon(getActivity(),
                                txtRatingCanBeBetterIcon,
                                "\u0122",
                                getResources()
                                        .getColor(R.color.rating_fill_color),
                                0,
                                getResources().getDimension(R.dimen.rating_icon_size));
            } else if (Integer.parseInt(ratingIcon.getTag().toString()) == 3) { // Good
                txtRatingIamloveIt.setTag(0);
                txtRatingDidntHelpIcon.setTag(0);
                txtRatingCanBeBetterIcon.setTag(0);
                txtRatingGoodIcon.setTag(1);
                txtRatingVeryGoodIcon.setTag(0);

                ratDidntHelp.setEnabled(false);
                ratCanBeBetter.setEnabled(false);
                txtRatingGoodIcon.setBackground(lorritra.lorritra.CommonUtils
                        .getShapeDrawable(getResources().getColor(R.color.rating_fill_color),
                                0, 0));
                lorritra.lorritra.CommonUtils
                        .setFontIcon(getActivity(),
                                txtRatingGoodIcon,
                                "\u012d",
                                getResources().getColor(R.color.rating_fill_color),
                                0,
                                getResources().getDimension(R.dimen.rating_icon_size));
            } else if (Integer.parseInt(ratingIcon.getTag().toString()) == 4) { // Very Good
                txtRatingIamloveIt.setTag(0);
                txtRatingDidntHelpIcon.setTag(0);
                txtRatingCanBeBetterIcon.setTag(0);
                txtRatingGoodIcon.setTag(0);
                txtRatingVeryGoodIcon.setTag(1);

                ratDidntHelp.setEnabled(false);
                ratCanBeBetter.setEnabled(false);
                ratGood.setEnabled(false);
                txtRatingVeryGoodIcon.setBackground(lorritra.lorritra.CommonUtils
                        .getShapeDrawable(getResources().getColor(R.color.rating_fill_color),
                                0, 0));
                lorritra.lorritra.CommonUtils
                        .setFontIcon(getActivity(),
                                txtRatingVeryGoodIcon,
                                "\u012b",
                                getResources()
                                        .getColor(R.color.rating_fill_color),
                                0,
                                getResources().getDimension(R.dimen.rating_icon_size));
            } else if (Integer.parseInt(ratingIcon.getTag().toString()) == 5) { // Loving it
                txtRatingIamloveIt.setTag(1);
                txtRatingDidntHelpIcon.setTag(0);
                txtRatingCanBeBetterIcon.setTag(0);
                txtRatingGoodIcon.setTag(0);
                txtRatingVeryGoodIcon.setTag(0);

                ratDidntHelp.setEnabled(false);
                ratCanBeBetter.setEnabled(false);
                ratGood.setEnabled(false);
                ratVeryGood.setEnabled(false);
                txtRatingIamloveIt.setBackground(lorritra.lorritra.CommonUtils
                        .getShapeDrawable(getResources().getColor(R.color.rating_fill_color),
                                0, 0));
                lorritra.lorritra.CommonUtils
                        .setFontIcon(getActivity(),
                                txtRatingIamloveIt,
                                "\u0128",
                                getResources()
                                        .getColor(R.color.rating_fill_color),
                                0,
                                getResources().getDimension(R.dimen.rating_icon_size));
            }


            btnRate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnRate.setBackground(lorritra.lorritra.CommonUtils
                            .getRoundedDrawable(getResources()
                                            .getColor(
                                                    R.color.rating_fill_color),
                                    new float[]{8, 8, 8, 8, 8, 8, 8, 8},
                                    2, getResources()
                                            .getColor(R.color.rating_fill_color)
                            ));
                    btnRate.setTextColor(Color.WHITE);
                    // The dialog is dismissed only if it is still showing, since the end of an
                    // option's animation may already have closed it.
                    if (mRatingDialog.isShowing()) {
                        mRatingDialog.dismiss();
                    }
                    showRating(5);//Loved it
                }
            });
            btnCancelRate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the popup without calling showRating, so no rating is
                    // reported.
                    mRatingDialog.dismiss();
                }
            });

            // One Animation instance is shared by all five icons, and when it ends on whichever
            // icon was tapped, the dialog closes. showRating runs synchronously inside the click
            // handler, so the rating is reported before the animation finishes and the popup
            // disappears.
            final Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.overshoot);
            myAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // This is guarded because the dialog may already be gone, for example after
                    // cancel or Rate was pressed while the animation was still running.
                    if (mRatingDialog.isShowing()) {
                        mRatingDialog.dismiss();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Every option handler follows the same pattern. It gives its own icon tag 1, a filled
            // background, the animated selected glyph and a coloured label. It then resets the
            // other four to the idle glyph in black, a gray label, no background and tag 0. A new
            // option must be reset in every handler, or two icons end up tagged as selected.
            ratDidntHelp.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    txtRatingDidntHelpIcon.setTag(1);
                    txtRatingDidntHelpIcon
                            .setBackground(lorritra.lorritra.CommonUtils
                                    .getShapeDrawable(getResources()
                                                    .getColor(
                                                            R.color.rating_fill_color),
                                            0, 0));
                    txtRatingDidntHelpIcon.startAnimation(myAnim);

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingDidntHelpIcon,
                                    "\u011e",
                                    getResources()
                                            .getColor(R.color.rating_fill_color),
                                    0,
                                    getResources()
                                            .getDimension(R.dimen.rating_icon_size));
                    txtRatingDidntHelp.setTextColor(getResources()
                            .getColor(R.color.rating_fill_color));
                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingCanBeBetterIcon,
                                    "\u011f",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingCanBeBetter.setTextColor(Color.GRAY);
                    // A null background removes the filled selection shape drawn when this option
                    // was last chosen or preselected.
                    txtRatingCanBeBetterIcon.setBackground(null);
                    txtRatingCanBeBetterIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingGoodIcon,
                                    "\u0127",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingGood.setTextColor(Color.GRAY);
                    txtRatingGoodIcon.setBackground(null);
                    txtRatingGoodIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingVeryGoodIcon,
                                    "\u012c",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingVeryGood.setTextColor(Color.GRAY);
                    txtRatingVeryGoodIcon.setTag(0);
                    txtRatingVeryGoodIcon.setBackground(null);

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingIamloveIt,
                                    "\u0129",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingIamloving.setTextColor(Color.GRAY);
                    txtRatingIamloveIt.setTag(0);
                    txtRatingIamloveIt.setBackground(null);

                    // The value passed to showRating uses the same 1 to 5 scale as ratingIcon's
                    // tag, from 1 for didn't help up to 5 for loving it.
                    showRating(1);//Didn't help
                }
            });
            ratCanBeBetter.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    txtRatingCanBeBetterIcon.setTag(1);
                    txtRatingCanBeBetterIcon
                            .setBackground(lorritra.lorritra.CommonUtils
                                    .getShapeDrawable(getResources()
                                                    .getColor(
                                                            R.color.rating_fill_color),
                                            0, 0));
                    txtRatingCanBeBetterIcon.startAnimation(myAnim);

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingCanBeBetterIcon,
                                    "\u0122",
                                    getResources()
                                            .getColor(R.color.rating_fill_color),
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingCanBeBetter.setTextColor(getResources()
                            .getColor(R.color.rating_fill_color));

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingDidntHelpIcon,
                                    "\u011d",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingDidntHelp.setTextColor(Color.GRAY);
                    txtRatingDidntHelpIcon.setBackground(null);
                    txtRatingDidntHelpIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingGoodIcon,
                                    "\u0127",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingGood.setTextColor(Color.GRAY);
                    txtRatingGoodIcon.setBackground(null);
                    txtRatingGoodIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingVeryGoodIcon,
                                    "\u012c",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingVeryGood.setTextColor(Color.GRAY);
                    txtRatingVeryGoodIcon.setTag(0);
                    txtRatingVeryGoodIcon.setBackground(null);


                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingIamloveIt,
                                    "\u0129",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingIamloving.setTextColor(Color.GRAY);
                    txtRatingIamloveIt.setTag(0);
                    txtRatingIamloveIt.setBackground(null);

                    showRating(2);//Can be better
                }
            });
            ratGood.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    txtRatingGoodIcon.setTag(1);
                    txtRatingGoodIcon
                            .setBackground(lorritra.lorritra.CommonUtils
                                    .getShapeDrawable(getResources()
                                                    .getColor(
                                                            R.color.rating_fill_color),
                                            0, 0));
                    txtRatingGoodIcon.startAnimation(myAnim);

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingGoodIcon,
                                    "\u012d",
                                    getResources()
                                            .getColor(R.color.rating_fill_color),
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingGood.setTextColor(getResources().getColor(
                            R.color.rating_fill_color));

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingDidntHelpIcon,
                                    "\u011d",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingDidntHelp.setTextColor(Color.GRAY);
                    txtRatingDidntHelpIcon.setBackground(null);
                    txtRatingDidntHelpIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingCanBeBetterIcon,
                                    "\u011f",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingCanBeBetter.setTextColor(Color.GRAY);
                    txtRatingCanBeBetterIcon.setBackground(null);
                    txtRatingCanBeBetterIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingVeryGoodIcon,
                                    "\u012c",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingVeryGood.setTextColor(Color.GRAY);
                    txtRatingVeryGoodIcon.setTag(0);
                    txtRatingVeryGoodIcon.setBackground(null);


                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingIamloveIt,
                                    "\u0129",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingIamloving.setTextColor(Color.GRAY);
                    txtRatingIamloveIt.setTag(0);
                    txtRatingIamloveIt.setBackground(null);

                    showRating(3);//Good
                }
            });

            ratVeryGood.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    txtRatingVeryGoodIcon.setTag(1);
                    txtRatingVeryGoodIcon
                            .setBackground(lorritra.lorritra.CommonUtils
                                    .getShapeDrawable(getResources()
                                                    .getColor(
                                                            R.color.rating_fill_color),
                                            0, 0));
                    txtRatingVeryGoodIcon.startAnimation(myAnim);

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingVeryGoodIcon,
                                    "\u012b",
                                    getResources()
                                            .getColor(R.color.rating_fill_color),
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingVeryGood.setTextColor(getResources().getColor(
                            R.color.rating_fill_color));

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingDidntHelpIcon,
                                    "\u011d",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingDidntHelp.setTextColor(Color.GRAY);
                    txtRatingDidntHelpIcon.setBackground(null);
                    txtRatingDidntHelpIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingCanBeBetterIcon,
                                    "\u011f",
                                    Color.BLACK, 0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingCanBeBetter.setTextColor(Color.GRAY);
                    txtRatingCanBeBetterIcon.setBackground(null);
                    txtRatingCanBeBetterIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingGoodIcon,
                                    "\u0127",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingGood.setTextColor(Color.GRAY);
                    txtRatingGoodIcon.setBackground(null);
                    txtRatingGoodIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingIamloveIt,
                                    "\u0129",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingIamloving.setTextColor(Color.GRAY);
                    txtRatingIamloveIt.setTag(0);
                    txtRatingIamloveIt.setBackground(null);

                    showRating(4);//Very Good
                }
            });

            ratIamLovingIt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    txtRatingIamloveIt.setTag(1);
                    txtRatingIamloveIt
                            .setBackground(lorritra.lorritra.CommonUtils
                                    .getShapeDrawable(getResources()
                                                    .getColor(
                                                            R.color.rating_fill_color),
                                            0, 0));
                    txtRatingIamloveIt.startAnimation(myAnim);
                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingIamloveIt,
                                    "\u0128",
                                    getResources()
                                            .getColor(R.color.rating_fill_color),
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingIamloving.setTextColor(getResources().getColor(
                            R.color.rating_fill_color));

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingDidntHelpIcon,
                                    "\u011d",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingDidntHelp.setTextColor(Color.GRAY);
                    txtRatingDidntHelpIcon.setBackground(null);
                    txtRatingDidntHelpIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingCanBeBetterIcon,
                                    "\u011f",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingCanBeBetter.setTextColor(Color.GRAY);
                    txtRatingCanBeBetterIcon.setBackground(null);
                    txtRatingCanBeBetterIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingGoodIcon,
                                    "\u0127",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingGood.setTextColor(Color.GRAY);
                    txtRatingGoodIcon.setBackground(null);
                    txtRatingGoodIcon.setTag(0);
                    lorritra.lorritra.CommonUtils
                            .setFontIcon(getActivity(),
                                    txtRatingVeryGoodIcon,
                                    "\u012c",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingVeryGood.setTextColor(Color.GRAY);
                    txtRatingVeryGoodIcon.setTag(0);
                    txtRatingVeryGoodIcon.setBackground(null);
                    showRating(5);//Loved It
                }
            });
        }
    }

}
