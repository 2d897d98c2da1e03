/*
 * Renders a RecyclerView list of ContentItem tests as tiles. Each tile has a top area that starts
 * a test and a solution area below it. setItems supplies the list, and getItemCount reports 0
 * until then. bindItem fills the text of each tile. It then sets how each area looks and whether
 * it is enabled, based on these inputs: an unlock flag and counters stored in preferences under
 * keys built from the user code and product code, the subscription type, and the item's category,
 * solution status, attempt count and content type code. Clicks go to LayoutCallback.onViewBound
 * with true for the top area and false for the solution area. A top-area click can instead open a
 * dialog when the stored remaining count is 0.
 */
package com.quanenia.roboassessment.test.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenia.model.ContentItem;
import com.quanenia.roboassessment.R;
import com.quanenia.roboassessment.callback.LayoutCallback;

import java.util.ArrayList;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.TestViewHolder> {
    /**
     * Stays null until setItems is called. bindItem indexes it directly, so it must be set before
     * any bind.
     */
    ArrayList<ContentItem> items;
    Context context;
    /**
     * Receives every tile click, with the item, a flag for which area was tapped, and the tile's
     * dataLayout.
     */
    LayoutCallback listener;


    public TestListAdapter(Context context, LayoutCallback listener) {
        this.context = context;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {

        // A null list is reported as empty, so the RecyclerView draws nothing before setItems.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }


    @Override
    public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTestViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TestViewHolder holder, int position) {
        bindItem(holder, position);
    }


    /**
     * Public so it can be called outside onBindViewHolder. Every branch below writes state onto a
     * recycled holder, so each visibility, alpha and enabled value set here replaces the one from
     * a previous item.
     */
    public void bindItem(final TestViewHolder holder, int position) {


        // position must be within items. The item is final because the click listeners below
        // capture it.
        final ContentItem item = items.get(position);

        // An empty attempt count or exactly "0" selects the first play glyph. Any other value,
        // such as "3", selects the second.
        if (TextUtils.isEmpty(item.getTestAttemptCount()) || item.getTestAttemptCount().equals("0")) {
            CommonUtils.setTextViewStyle(context, holder.getPlay(), ">", context.getResources().getColor(R.color.test_tile_top_text_color),
                    0, -1);
        } else {
            CommonUtils.setTextViewStyle(context, holder.getPlay(), "8", context.getResources().getColor(R.color.test_tile_top_text_color),
                    0, -1);
        }
        holder.getPlay().setBackground(CommonUtils.createOvalDrawable(context.getResources().getColor(R.color.transparent_bg),
                context.getResources().getColor(R.color.test_tile_top_text_color), 3));
        CommonUtils.setTextViewStyle(context, holder.getSolutionIcon(), "Š", context.getResources().getColor(R.color.test_tile_bottom_text_color),
                0, -1);
        // These nine text views share one typeface. The test type and lock views are not changed
        // here, and the lock view is styled later by the lock branches.
        CommonUtils.setTypeface2(context, holder.getTitle(), context.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(context, holder.getQuestionsValue(), context.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(context, holder.getMarksValue(), context.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(context, holder.getAttemptValue(), context.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(context, holder.getQuestionsLabel(), context.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(context, holder.getMarksLabel(), context.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(context, holder.getAttemptLabel(), context.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(context, holder.getSolutionText(), context.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(context, holder.getDuration(), context.getString(R.string.opensans_regular_2));


        LinearLayout.LayoutParams dataLayoutTemp = null;

        // Mobile or portrait: the tile spans the full width with wrap-content height and 15 px
        // margins above and below. Otherwise it takes the fixed width from test_list_width,
        // matches the parent's height, and has a 10 px top margin and a 15 px right margin.
        if ((CommonUtils.isMobileUserAgent(context) || CommonUtils.isPortraitModeEnabled(context))) {
            dataLayoutTemp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            dataLayoutTemp.setMargins(0, 15, 0, 15);
        } else {
            dataLayoutTemp = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.test_list_width),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            dataLayoutTemp.setMargins(0, 10, 15, 0);
        }

        holder.dataLayout.setLayoutParams(dataLayoutTemp);
        // The top area gets 8 in the first four radius entries and 0 in the rest, and the solution
        // area gets the reverse. When the solution area is hidden in the subjective branch, the
        // top area is redrawn with 8 in all eight entries.
        holder.getTopLayout().setBackground(CommonUtils.createRoundedDrawable(context.getResources().getColor(R.color.test_list_back_top), new float[]{8f, 8f, 8f, 8f, 0f, 0f, 0f, 0f}, 1,
                context.getResources().getColor(R.color.test_list_back_top)));
        holder.getSolutionLayout().setBackground(CommonUtils.createRoundedDrawable(context.getResources().getColor(R.color.test_list_back_bottom), new float[]{0f, 0f, 0f, 0f, 8f, 8f, 8f, 8f}, 1,
                context.getResources().getColor(R.color.gray)));

        holder.getTitle().setText(item.getProductContentDisplayName());
        holder.getQuestionsLabel().setText(item.getDimension2());
        holder.getQuestionsValue().setText(item.getDimension2Value());
        // Built by string concatenation, so a null part shows as the text "null". For example,
        // "Duration", "60" and "mins" give "Duration: 60 mins".
        holder.getDuration().setText(item.getDimension3() + ": " + item.getDimension3Value() + " " + item.getDimension3Unit());
        holder.getTestType().setText(item.getTestCategoryName());

        // An empty total becomes "0". A value with a dot is reformatted to two decimals, so "45.5"
        // becomes "45.50", using the default locale's decimal separator. Whole numbers such as
        // "50" pass through unchanged. A non-numeric value that contains a dot makes
        // Float.parseFloat throw NumberFormatException.
        String marks = item.getTotalMarks();
        if (TextUtils.isEmpty(marks)) {
            marks = "0";
        } else if (marks.contains(".")) {
            marks = String.format("%.2f", Float.parseFloat(marks));
        }

        holder.getMarksValue().setText(marks);

        holder.getAttemptValue().setText(TextUtils.isEmpty(item.getTestAttemptCount()) ? "0" : item.getTestAttemptCount());

        // The key looks like "<userCode>_<productCode>_unlock_content" and defaults to false when
        // absent.
        Boolean isContentUnlocked = PrefUtils.getBoolean(String.format("%1$s_%2$s_unlock_content", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)),
                false, context);
        // Everything is open for unlocked content or premium subscriptions
        if (isContentUnlocked || CommonUtils.getSubscriptionType(context).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUMPLUS.toString())
                || CommonUtils.getSubscriptionType(context).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUM.toString())) {
            // In this branch the top area is always enabled and fully opaque, and the solution
            // area starts visible before the per-case rules below.
            CommonUtils.setTextViewStyle(context, holder.getLockText(), "u", context.getResources().getColor(R.color.test_tile_top_text_color),
                    0, -1);
            holder.getTopLayout().setEnabled(true);
            holder.getTopLayout().setAlpha(1f);
            holder.getSolutionLayout().setVisibility(View.VISIBLE);

            // With the unlock flag set, the solution area is always clickable. For premium
            // subscribers without the flag, it depends on the category and attempt count.
            if (isContentUnlocked) {
                holder.getSolutionLayout().setEnabled(true);
                holder.getSolutionLayout().setAlpha(1f);
                holder.getSolutionLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onViewBound(item, false, holder.dataLayout);
                    }
                });
            } else {
                // Subjective tests (matched case-insensitively) have no solution area here, so the
                // top area is given all-round corners to stand alone.
                if (item.getTestCategoryName() != null && item.getTestCategoryName().equalsIgnoreCase("subjective")) {
                    holder.getSolutionLayout().setVisibility(View.GONE);
                    holder.getTopLayout().setBackground(CommonUtils.createRoundedDrawable(context.getResources().getColor(R.color.test_list_back_top), new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, 1,
                            context.getResources().getColor(R.color.test_list_back_top)));

                } else {
                    // Only an empty attempt count disables the solution area. "0" is non-empty, so
                    // it still enables it.
                    if (TextUtils.isEmpty(item.getTestAttemptCount())) {
                        holder.getSolutionLayout().setEnabled(false);
                        holder.getSolutionLayout().setAlpha(0.4f);
                    } else {
                        holder.getSolutionLayout().setEnabled(true);
                        holder.getSolutionLayout().setAlpha(1f);
                        holder.getSolutionLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onViewBound(item, false, holder.dataLayout);

                            }
                        });
                    }

                }

            }
        } else {
            // Made visible first so that a recycled holder hidden for an earlier subjective item
            // shows again.
            holder.getSolutionLayout().setVisibility(View.VISIBLE);
            if (item.getTestCategoryName() != null && item.getTestCategoryName().equalsIgnoreCase("subjective")) {
                // A subjective item hides its solution area unless the per-user, per-product
                // preference is true. The default comes from the
                // is_subjective_paper_upload_enabled resource. Hiding changes only visibility: the
                // enable rules below still run on the hidden view.
                if (!PrefUtils.getBoolean(String.format("%1$s_%2$s_pref_config_subjective_paper_upload_show", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)),
                        context.getResources().getBoolean(R.bool.is_subjective_paper_upload_enabled), context)) {
                    holder.getSolutionLayout().setVisibility(View.GONE);
                }

            }

            // The solution area is enabled when the status is "R". Otherwise it is disabled for an
            // empty attempt count, and enabled for any non-null status other than "L". A null or
            // "L" status is left disabled unless the parsed attempt count is above 0 and the
            // content type code is "02". For example, status "L", attempts "2" and type "02"
            // enable it, while type "01" keeps it at 0.4 alpha.
            if (item.getSolutionStatus() != null && item.getSolutionStatus().equalsIgnoreCase("R")) {
                holder.getSolutionLayout().setEnabled(true);
                holder.getSolutionLayout().setAlpha(1f);
                holder.getSolutionLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onViewBound(item, false, holder.dataLayout);
                    }
                });
            } else {
                if (TextUtils.isEmpty(item.getTestAttemptCount())) {
                    holder.getSolutionLayout().setEnabled(false);
                    holder.getSolutionLayout().setAlpha(0.4f);
                } else if (item.getSolutionStatus() != null && !item.getSolutionStatus().equalsIgnoreCase("L")) {
                    holder.getSolutionLayout().setEnabled(true);
                    holder.getSolutionLayout().setAlpha(1f);
                    holder.getSolutionLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onViewBound(item, false, holder.dataLayout);
                        }
                    });
                } else {
                    holder.getSolutionLayout().setEnabled(false);
                    holder.getSolutionLayout().setAlpha(0.4f);
                    if (CommonUtils.parseIntSafe(item.getTestAttemptCount()) > 0) {
                        // getContentTypeCode must be non-null here and again in the top-area check
                        // below, because equalsIgnoreCase is called on it.
                        if (item.getContentTypeCode().equalsIgnoreCase("02")) {
                            holder.getSolutionLayout().setEnabled(true);
                            holder.getSolutionLayout().setAlpha(1f);
                            holder.getSolutionLayout().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listener.onViewBound(item, false, holder.dataLayout);
                                }
                            });
                        }

                    }
                }
            }

            // The top area opens when the content status is "R" or the type code is "02". For
            // example, status "L" with type "02" is still open. Anything else gets the other lock
            // glyph and is disabled at 0.5 alpha.
            if ((item.getContentStatus() != null && item.getContentStatus().equalsIgnoreCase("R")) || item.getContentTypeCode().equalsIgnoreCase("02")) {
                holder.getTopLayout().setEnabled(true);
                holder.getTopLayout().setAlpha(1f);
                CommonUtils.setTextViewStyle(context, holder.getLockText(), "u", context.getResources().getColor(R.color.test_tile_top_text_color),
                        0, -1);
            } else {
                CommonUtils.setTextViewStyle(context, holder.getLockText(), "l", context.getResources().getColor(R.color.test_tile_top_text_color),
                        0, -1);
                holder.getTopLayout().setEnabled(false);
                holder.getTopLayout().setAlpha(0.5f);
            }
        }


        // The remaining-test label shows only when the product is online and the stored
        // "validityfilter" (default "D") equals "v" in any case. The count comes from
        // "<userCode>_<productCode>_key_user_test_count", defaulting to 0.
        if (CommonUtils.isProductOnline(context)
                && PrefUtils.getString("validityfilter", "D", context)
                .equalsIgnoreCase("v")) {
            holder.testLimit.setVisibility(View.VISIBLE);
            int alloweUserCount = PrefUtils.getInt(String.format("%1$s_%2$s_key_user_test_count", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)),
                    0, context);

            holder.testLimit.setText(String.format(context.getResources().getString(R.string.free_test_remaining_message_inner), String.valueOf(alloweUserCount)));
        } else {
            holder.testLimit.setVisibility(View.GONE);
        }

        // The listener is attached in every case. When the top area was disabled above, it
        // consumes touches without performing the click, so this does not run.
        holder.getTopLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preferences are read again at click time, so the label and the check use the
                // current count rather than the value from bind time.
                if (CommonUtils.isProductOnline(context)
                        && PrefUtils.getString("validityfilter", "D", context)
                        .equalsIgnoreCase("v")) {
                    holder.testLimit.setVisibility(View.VISIBLE);
                    int alloweUserCount = PrefUtils.getInt(String.format("%1$s_%2$s_key_user_test_count", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)),
                            0, context);
                    // A count of 0 shows the dialog and returns, so onViewBound is not called. Any
                    // other count, or the label being hidden, falls through to the listener with
                    // true.
                    if (alloweUserCount == 0) {
                        holder.testLimit.setText(String.format(context.getResources().getString(R.string.free_test_remaining_message_inner), String.valueOf(alloweUserCount)));
                        showSubscriptionExpiredDialog();
                        return;
                    } else {
                        holder.testLimit.setText(String.format(context.getResources().getString(R.string.free_test_remaining_message_inner), String.valueOf(alloweUserCount)));
                    }

                } else {
                    holder.testLimit.setVisibility(View.GONE);
                }
                listener.onViewBound(item, true, holder.dataLayout);
            }
        });
    }

    /**
     * Builds a one-off dialog each time it is called. Touches outside it do not close it. A
     * transparent window background lets the rounded white container be the visible shape. The
     * subscribe button runs onSubscribe and then dismisses the dialog, while the close text only
     * dismisses it.
     */
    private void showSubscriptionExpiredDialog() {
        final Dialog dialog = new Dialog(context, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.popup_subscription_expired);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

        LinearLayout subscription_expire_pop_container = (LinearLayout) dialog.findViewById(R.id.subs_expired_pop_container);
        TextView subspire_pop_title = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView subspire_pop_close = (TextView) dialog.findViewById(R.id.tvClose);
        TextView subspire_pop_heading_1 = (TextView) dialog.findViewById(R.id.heading1);
        TextView subspire_pop_heading_2 = (TextView) dialog.findViewById(R.id.heading2);
        TextView subspire_pop_heading_3 = (TextView) dialog.findViewById(R.id.heading3);
        subspire_pop_heading_3.setVisibility(View.GONE);
        Button btn_popup_subscribe = (Button) dialog.findViewById(R.id.btn_popup_subscribe);

        subscription_expire_pop_container.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE, new float[]{4f, 4f, 4f, 4f, 4f, 4f, 4f, 4f}, 2, 0));
        // The close text gets the "x" glyph in black, and its size is taken from the
        // close_button_size dimension.
        CommonUtils.setTextViewStyle(context, subspire_pop_close, "x", Color.BLACK, 0, context.getResources().getDimension(R.dimen.close_button_size));
        CommonUtils.setTypeface2(context, subspire_pop_title, context.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(context, subspire_pop_heading_1, context.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(context, subspire_pop_heading_2, context.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(context, subspire_pop_heading_3, context.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(context, btn_popup_subscribe, context.getString(R.string.opensans_regular_2));
        // Gives the subscribe button one color when normal and another when pressed, using the
        // referral dialog color resources.
        CommonUtils.setPressableBackground(context, btn_popup_subscribe, 0
                , R.color.referal_dialog_color, R.color.referal_button_pressed,
                R.color.transparent_bg, R.color.transparent_bg);

        subspire_pop_heading_1.setText(context.getResources().getString(R.string.free_test_expired_popup_message));
        subspire_pop_heading_3.setVisibility(View.GONE);

        btn_popup_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubscribe();
                dialog.dismiss();
            }
        });

        subspire_pop_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void onSubscribe() {
    }


    /**
     * Only the reference is stored. This does not notify the RecyclerView, so the caller must
     * trigger a refresh after changing the list.
     */
    public void setItems(ArrayList<ContentItem> items) {
        this.items = items;
    }

    /**
     * Inflates against the parent without attaching it, so the RecyclerView adds the view itself
     * and the layout params come from the parent's type.
     */
    public TestViewHolder createTestViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_only_test_list, parent, false);
        return new TestViewHolder(view);
    }

    /**
     * Looks up each child view once per inflated tile. bindItem reads dataLayout and testLimit
     * through the fields directly. It calls the private getters too, which Java allows from the
     * enclosing class.
     */
    public static class TestViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView play;
        TextView questionsValue;
        TextView marksValue;
        TextView attemptValue;
        TextView questionsLabel;
        TextView marksLabel;
        TextView attemptLabel;
        TextView duration;
        TextView solutionIcon;
        TextView solutionText;
        TextView testType;
        TextView lock;
        TextView testLimit;
        RelativeLayout topLayout;
        LinearLayout solutionLayout;
        LinearLayout dataLayout;

        public TestViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.txtTitle);
            play = (TextView) view.findViewById(R.id.txtPlay);
            questionsValue = (TextView) view.findViewById(R.id.txtQuestionsValue);
            marksValue = (TextView) view.findViewById(R.id.txtMarksValue);
            attemptValue = (TextView) view.findViewById(R.id.txtAttemptValue);
            questionsLabel = (TextView) view.findViewById(R.id.txtQuestions);
            marksLabel = (TextView) view.findViewById(R.id.txtMarks);
            attemptLabel = (TextView) view.findViewById(R.id.txtAttempt);
            duration = (TextView) view.findViewById(R.id.txtDuration);
            solutionIcon = (TextView) view.findViewById(R.id.txtSolutionIcon);
            solutionText = (TextView) view.findViewById(R.id.txtSolution);
            testType = (TextView) view.findViewById(R.id.txtTestType);
            solutionLayout = (LinearLayout) view.findViewById(R.id.lnrSolution);
            topLayout = (RelativeLayout) view.findViewById(R.id.rltTop);
            dataLayout = (LinearLayout) view.findViewById(R.id.test_data);
            lock = (TextView) view.findViewById(R.id.txtLock);
            testLimit = (TextView) view.findViewById(R.id.txtTestLimit);
        }

        private TextView getTitle() {
            return title;
        }

        private TextView getPlay() {
            return play;
        }

        private TextView getQuestionsValue() {
            return questionsValue;
        }

        private TextView getMarksValue() {
            return marksValue;
        }

        private TextView getAttemptValue() {
            return attemptValue;
        }

        private TextView getQuestionsLabel() {
            return questionsLabel;
        }

        private TextView getMarksLabel() {
            return marksLabel;
        }

        private TextView getAttemptLabel() {
            return attemptLabel;
        }

        private TextView getSolutionIcon() {
            return solutionIcon;
        }

        private TextView getSolutionText() {
            return solutionText;
        }

        private RelativeLayout getTopLayout() {
            return topLayout;
        }

        private LinearLayout getSolutionLayout() {
            return solutionLayout;
        }

        private TextView getLockText() {
            return lock;
        }

        public TextView getDuration() {
            return duration;
        }

        public TextView getTestType() {
            return testType;
        }
    }
}
