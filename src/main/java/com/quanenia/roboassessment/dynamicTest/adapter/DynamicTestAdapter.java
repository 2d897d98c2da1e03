/*
 * Fills a RecyclerView with one row per TestAssignment and sends row actions back through a
 * ResultCallback. createTestViewHolder inflates one of three row layouts, chosen by CommonUtils
 * device checks. bindTestItem repeats those checks to fill either the wide-landscape views (the
 * tv_* fields) or the mobile and portrait views (the mTv* fields). Each row shows name, dates,
 * marks, question count and attempts, then works out its status and dimming from the assignment
 * end date and attempt limit. setItems swaps in the list and redraws, and every click handler
 * reads that list at the bound position when the click happens.
 */
package com.quanenia.roboassessment.dynamicTest.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.model.TestAssignment;
import com.quanenia.roboassessment.R;
import com.quanenia.roboassessment.callback.ResultCallback;

import lorritra.lorritra.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DynamicTestAdapter extends RecyclerView.Adapter {

    /**
     * Stays null until setItems is called. While it is null, getItemCount reports 0, so
     * RecyclerView never asks for a bind that would index into it.
     */
    ArrayList<TestAssignment> items;
    /**
     * Used for resource lookups, the CommonUtils device and orientation checks, and toasts. The
     * same context drives both layout choice and bind branch, so the two agree.
     */
    Context context;
    /**
     * Receives every row action. The start button calls onResult on mobile and portrait layouts.
     * The wide layout calls onResultText with the icon string as a key. The menu calls
     * onResultPair, and the submit-now view calls onError.
     */
    ResultCallback listener;
    int position = 0;

    public DynamicTestAdapter(Context context, ResultCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give a count of 0.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed through but ignored by createTestViewHolder, so every row gets the
        // same holder type.
        return createTestViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only what createTestViewHolder builds,
        // which is always a TestViewHolder.
        bindTestItem((TestViewHolder) holder, position);
    }

    /**
     * Binds one row in two phases. First it sets the static text and a status taken only from
     * getTestStatus. Then a date-and-attempt check may overwrite that status, the dimming and the
     * submit-now visibility. The submit-now listener is wired last, because it depends on the
     * visibility both phases leave behind.
     */
    public void bindTestItem(final TestViewHolder holder, final int position) {
        // This is the same test that makes createTestViewHolder fall through to
        // list_item_dynamic_test_list. So this branch touches only views from that layout, and the
        // else branch touches only views from the mobile or portrait layouts.
        if (!CommonUtils.isMobileUserAgent(context) && !CommonUtils.isPortraitModeEnabled(context)) {

            // The second argument is the glyph drawn in the view. The click handler on this view
            // later passes the same string to onResultText as its action key.
            CommonUtils.setTextViewStyle(context, holder.tv_info, "\u0169", context.getResources().getColor(R.color.dyn_tablet_icon_color), 0, -1);

            CommonUtils.setTypeface2(context, holder.tv_test_name, context.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(context, holder.tv_test_date, context.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(context, holder.mSubmitNow, context.getString(R.string.opensans_regular_2));
            CommonUtils.setRoundedBackground(context, holder.mSubmitNow, 1, R.color.transparent_bg, R.color.all_selection_color, R.color.performance_header_color, R.color.performance_border_color, 1);
            // INVISIBLE rather than GONE keeps the view's space, so the rest of the row does not
            // shift when there are no instructions.
            if (TextUtils.isEmpty(items.get(position).getInstructions()))
                holder.tv_info.setVisibility(View.INVISIBLE);
            else
                holder.tv_info.setVisibility(View.VISIBLE);

            holder.tv_test_name.setText(items.get(position).getTestName());
            // Start and end are joined into one line here. The mobile branch splits them across
            // mTvStartDate and mTvEndDate.
            holder.tv_test_date.setText("From :" + items.get(position).getStartDate() + " " + items.get(position).getStartTime() + "  To :" + items.get(position).getEndDate() + " " + items.get(position).getEndTime());
            holder.tv_total_question.setText(items.get(position).getPaperTotalQuestion());
            holder.tv_max_marks.setText(items.get(position).getPaperTotalMarks());

            // The used count is capped at the limit for display only. With limit 3 and last
            // attempt 5, the text reads "3/3". A limit of 0 is never capped, so last attempt 5
            // shows 5.
            int attempts = items.get(position).getNoofAttempts();
            int extraAttempts = items.get(position).getLastAttemptNumber();
            if (attempts > 0 && extraAttempts > attempts) {
                extraAttempts = attempts;
            }
            String attemptlimt = String.valueOf(attempts);
            holder.mTvTestType.setText(items.get(position).getCategoryName());
            // A limit of 0 means no cap. That case is shown with the R.string.infinity text, for
            // example "2/" followed by that text.
            if (attempts == 0) {
                attemptlimt = context.getResources().getString(R.string.infinity);
            }
            holder.tv_attempts.setText(String.valueOf(extraAttempts) + "/" + attemptlimt);

            // Only "started", "finished" and "submitted" set a label. Any other non-empty value
            // shows the container without touching its text or the submit-now visibility. The date
            // check further down may still overwrite all of these.
            if (!TextUtils.isEmpty(items.get(position).getTestStatus())) {
                holder.statusContainer.setVisibility(View.VISIBLE);
                if (items.get(position).getTestStatus().equals("started")) {
                    holder.mTvTestStatus.setText(context.getResources().getString(R.string.test_started));
                    holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_started_color));
                    holder.mSubmitNow.setVisibility(View.GONE);
                } else if (items.get(position).getTestStatus().equals("finished")) {
                    holder.mTvTestStatus.setText(context.getResources().getString(R.string.test_finished));
                    holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_finished_color));
                    holder.mSubmitNow.setVisibility(View.VISIBLE);
                } else if (items.get(position).getTestStatus().equals("submitted")) {
                    holder.mTvTestStatus.setText(context.getResources().getString(R.string.test_submitted));
                    holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_submit_color));
                    holder.mSubmitNow.setVisibility(View.GONE);
                }
            } else {
                holder.statusContainer.setVisibility(View.GONE);
            }

            // Each action view gets its own glyph string. The listeners below send those same
            // strings, so the callback tells the actions apart by matching them.
            CommonUtils.setTextViewStyle(context, holder.tv_view_solution, "\u0160", Color.parseColor("#1AB799"), 0, -1);
            CommonUtils.setTextViewStyle(context, holder.tv_view, "\u0155", context.getResources().getColor(R.color.dyn_tablet_icon_color), 0, -1);
            CommonUtils.setTextViewStyle(context, holder.tv_detail, "\u0158", context.getResources().getColor(R.color.dyn_tablet_icon_color), 0, -1);
            CommonUtils.setTextViewStyle(context, holder.tv_email, "\u0154", context.getResources().getColor(R.color.dyn_tablet_icon_color), 0, -1);
            CommonUtils.setTextViewStyle(context, holder.tv_download, "D", context.getResources().getColor(R.color.dyn_tablet_icon_color), 0, -1);
            CommonUtils.setTextViewStyle(context, holder.tv_start_test, "\u0110", Color.BLACK, 0, -1);

            holder.tv_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is looked up when the click happens, using the position captured at
                    // bind time, so it reflects whatever list setItems last supplied.
                    listener.onResultText(items.get(position), "\u0169");
                }
            });

            holder.tv_view_solution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onResultText(items.get(position), "\u0160");
                }
            });
            // Only category code "4" enables and wires the view, detail, email and download
            // actions. Other codes disable the four views instead.
            if (items.get(position).getTestCategoryCode().equals("4")) {
                holder.tv_view.setEnabled(true);
                holder.tv_detail.setEnabled(true);
                holder.tv_email.setEnabled(true);
                holder.tv_download.setEnabled(true);

                holder.tv_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onResultText(items.get(position), "\u0155");
                    }
                });

                holder.tv_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onResultText(items.get(position), "\u0158");
                    }
                });

                holder.tv_email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onResultText(items.get(position), "\u0154");
                    }
                });

                holder.tv_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onResultText(items.get(position), "D");
                    }
                });
            } else {
                holder.tv_view.setEnabled(false);
                holder.tv_detail.setEnabled(false);
                holder.tv_email.setEnabled(false);
                holder.tv_download.setEnabled(false);
            }
            // The start gate checks two things in order. First, the end date must not have passed.
            // Second, attempts must be unlimited or some must remain; if none remain, a test whose
            // status is "started" may still be resumed. Every other case shows a long centred
            // toast explaining why the test cannot start.
            holder.tv_start_test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String toastMsg = "";
                    try {
                        // The end date is parsed in the default time zone. An end equal to the
                        // current instant still counts as open, because only a strictly earlier
                        // end makes before() true.
                        if (!new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(items.get(position).getTestAssignSEndDate()).before(new Date())) {
                            // This is true when the limit is 0 or the last attempt is below the
                            // limit. With limit 3, last attempts 0 to 2 may start and 3 may not.
                            if (!(items.get(position).getNoofAttempts() > 0 && items.get(position).getLastAttemptNumber() >= items.get(position).getNoofAttempts())) {
                                listener.onResultText(items.get(position), "\u0110");
                            } else {

                                if (!TextUtils.isEmpty(items.get(position).getTestStatus()) && items.get(position).getTestStatus().equals("started")) {
                                    listener.onResultText(items.get(position), "\u0110");
                                } else {
                                    toastMsg = context.getResources().getString(R.string.al_test_max_attempt_reached);
                                    CommonUtils.showToast(context, toastMsg, Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                            }
                        } else {
                            // The expiry message puts the display end date and time into the
                            // resource format string, not the parsed value.
                            toastMsg = String.format(context.getResources().getString(R.string.al_test_enddate_expired), items.get(position).getEndDate() + " " + items.get(position).getEndTime());
                            CommonUtils.showToast(context, toastMsg, Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Uses the same tests as the start gate, so the button's dimming matches what a click
            // would do. Because it runs after the first status block, any status it sets here
            // replaces the earlier one.
            try {
                if (!new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(items.get(position).getTestAssignSEndDate()).before(new Date())) {
                    if (!(items.get(position).getNoofAttempts() > 0 && items.get(position).getLastAttemptNumber() >= items.get(position).getNoofAttempts())) {
                        holder.tv_start_test.setAlpha(1.0f);
                    } else {
                        // The button is dimmed when no attempts remain. The nested checks then
                        // choose the label, and only "started" restores full opacity, since
                        // resuming stays allowed.
                        holder.tv_start_test.setAlpha(0.2f);
                        if (!TextUtils.isEmpty(items.get(position).getTestStatus()) && items.get(position).getTestStatus().equals("finished")) {
                            holder.mTvTestStatus.setText(context.getResources().getString(R.string.test_finished));
                            holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_finished_color));
                            holder.mSubmitNow.setVisibility(View.VISIBLE);
                            holder.statusContainer.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(items.get(position).getTestStatus()) && items.get(position).getTestStatus().equals("started")) {
                            holder.mTvTestStatus.setText(context.getResources().getString(R.string.test_started));
                            holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_started_color));
                            holder.mSubmitNow.setVisibility(View.GONE);
                            holder.statusContainer.setVisibility(View.VISIBLE);
                            holder.tv_start_test.setAlpha(1.0f);
                        } else {
                            // A status other than "finished" or "started" is replaced by the
                            // max-attempts text. The finished colour is reused for it.
                            holder.mTvTestStatus.setText(context.getResources().getString(R.string.al_test_max_attempt_reached));
                            holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_finished_color));
                            holder.mSubmitNow.setVisibility(View.GONE);
                            holder.statusContainer.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // After the end date, the button is always dimmed. A "started" test is
                    // labelled expired but keeps submit-now visible, so it can still be submitted.
                    // Any status other than "finished" or "started" hides it.
                    holder.tv_start_test.setAlpha(0.2f);
                    if (!TextUtils.isEmpty(items.get(position).getTestStatus()) && items.get(position).getTestStatus().equals("finished")) {
                        holder.mTvTestStatus.setText(context.getResources().getString(R.string.test_finished));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_finished_color));
                        holder.mSubmitNow.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(items.get(position).getTestStatus()) && items.get(position).getTestStatus().equals("started")) {
                        holder.mTvTestStatus.setText(context.getResources().getString(R.string.test_expired));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_finished_color));
                        holder.mSubmitNow.setVisibility(View.VISIBLE);
                    } else {
                        holder.mTvTestStatus.setText(context.getResources().getString(R.string.test_expired));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_finished_color));
                        holder.mSubmitNow.setVisibility(View.GONE);
                    }
                    holder.statusContainer.setVisibility(View.VISIBLE);
                }
            } catch (ParseException e1) {
                // If the end date cannot be parsed, the row keeps the status and opacity set by
                // the first block.
                e1.printStackTrace();
            }

        } else {
            // This branch handles the mobile and portrait layouts. It fills the mTv* views, which
            // hold the same data as the wide layout but split across more fields.
            CommonUtils.setTypeface2(context, holder.mTvTestName, context.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(context, holder.mTvTestType, context.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(context, holder.mTvInfo, context.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(context, holder.mTvSolution, context.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(context, holder.mTvReport, context.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(context, holder.mSubmitNow, context.getString(R.string.opensans_regular_2));
            CommonUtils.setRoundedBackground(context, holder.mSubmitNow, 1, R.color.transparent_bg, R.color.all_selection_color, R.color.performance_header_color, R.color.performance_border_color, 1);

            holder.mTvTestName.setText(items.get(position).getTestName());
            holder.mTvTestType.setText(items.get(position).getCategoryName());
            holder.mTvTotalQuestion.setText(items.get(position).getPaperTotalQuestion());
            holder.mTvMaxMarkValue.setText(items.get(position).getPaperTotalMarks());
            // The start and end labels go into separate views here.
            holder.mTvStartDate.setText("From :" + items.get(position).getStartDate() + " " + items.get(position).getStartTime());
            holder.mTvEndDate.setText("To :" + items.get(position).getEndDate() + " " + items.get(position).getEndTime());

            // This attempt text follows the same rules as the wide branch. For example, limit 2
            // with last attempt 4 shows "2/2".
            int attempts = items.get(position).getNoofAttempts();
            int extraAttempts = items.get(position).getLastAttemptNumber();
            if (attempts > 0 && extraAttempts > attempts) {
                extraAttempts = attempts;
            }
            String attemptlimt = String.valueOf(attempts);
            if (attempts == 0) {
                attemptlimt = context.getResources().getString(R.string.infinity);
            }

            holder.mTvAttemptValue.setText(String.valueOf(extraAttempts) + "/" + attemptlimt);

            // The status is hidden when the test shows questions on a single page without the EOMR
            // option, even if a status string is present.
            if (!TextUtils.isEmpty(items.get(position).getTestStatus()) && !(items.get(position).isShowQuestionInSinglePage() && !items.get(position).isShowEOMR())) {
                holder.statusContainer.setVisibility(View.VISIBLE);
                if (items.get(position).getTestStatus().equals("started")) {
                    holder.mTvTestStatus.setText(context.getResources().getString(R.string.test_started));
                    holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_started_color));
                    holder.mSubmitNow.setVisibility(View.GONE);
                } else if (items.get(position).getTestStatus().equals("finished")) {
                    holder.mTvTestStatus.setText(context.getResources().getString(R.string.test_finished));
                    holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_finished_color));
                    holder.mSubmitNow.setVisibility(View.VISIBLE);
                } else if (items.get(position).getTestStatus().equals("submitted")) {
                    holder.mTvTestStatus.setText(context.getResources().getString(R.string.test_submitted));
                    holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_submit_color));
                    holder.mSubmitNow.setVisibility(View.GONE);
                }
            } else {
                holder.statusContainer.setVisibility(View.GONE);
            }

            // These glyph strings only style the icons. The start icon's clicks go to onResult
            // instead of using a key string.
            CommonUtils.setTextViewStyle(context, holder.mTvPlayIcon, "\u0110", Color.BLACK, 0, -1);
            CommonUtils.setTextViewStyle(context, holder.mTvInfoIcon, "\u0169", Color.parseColor("#668dad"), 0, -1);
            CommonUtils.setTextViewStyle(context, holder.mTvSolutionIcon, "\u0160", Color.parseColor("#668dad"), 0, -1);
            CommonUtils.setTextViewStyle(context, holder.mTvReportIcon, "p", Color.parseColor("#668dad"), 0, -1);
            CommonUtils.setTextViewStyle(context, holder.mTvMenuIcon, "\u012f", Color.parseColor("#668dad"), 0, -1);

            // These are the same date and attempt tests as the start gate below. The result sets
            // the colour of the mTvExpired oval and the opacity of the whole data block, rather
            // than just the button's opacity.
            try {
                if (!new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(items.get(position).getTestAssignSEndDate()).before(new Date())) {
                    if (!(items.get(position).getNoofAttempts() > 0 && items.get(position).getLastAttemptNumber() >= items.get(position).getNoofAttempts())) {
                        // This case is still open with attempts left: full opacity and the
                        // dyn_new_color oval.
                        holder.mTvExpired.setVisibility(View.VISIBLE);
                        holder.testDataLayout.setAlpha(1.0f);
                        holder.mTvExpired.setBackground(CommonUtils.createOvalDrawable(context.getResources().getColor(R.color.dyn_new_color), 0, 0));
                    } else {
                        holder.mTvExpired.setVisibility(View.VISIBLE);
                        // No attempts remain. The row is half faded and the oval switches to the
                        // expired colour, unless the status turns out to be "started".
                        holder.testDataLayout.setAlpha(0.5f);
                        holder.mTvExpired.setBackground(CommonUtils.createOvalDrawable(context.getResources().getColor(R.color.dyn_expired_color), 0, 0));
                        if (!TextUtils.isEmpty(items.get(position).getTestStatus()) && items.get(position).getTestStatus().equals("finished")) {
                            holder.mTvTestStatus.setText(context.getResources().getString(R.string.test_finished));
                            holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_finished_color));
                            holder.mSubmitNow.setVisibility(View.VISIBLE);
                            holder.statusContainer.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(items.get(position).getTestStatus()) && items.get(position).getTestStatus().equals("started")) {
                            holder.mTvTestStatus.setText(context.getResources().getString(R.string.test_started));
                            holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_started_color));
                            holder.mSubmitNow.setVisibility(View.GONE);
                            // A started test can still be resumed, so the fade and the oval colour
                            // set just above are undone.
                            holder.testDataLayout.setAlpha(1f);
                            holder.mTvExpired.setBackground(CommonUtils.createOvalDrawable(context.getResources().getColor(R.color.dyn_new_color), 0, 0));
                            holder.statusContainer.setVisibility(View.VISIBLE);
                        } else {
                            holder.mTvTestStatus.setText(context.getResources().getString(R.string.al_test_max_attempt_reached));
                            holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_finished_color));
                            holder.mSubmitNow.setVisibility(View.GONE);
                            holder.statusContainer.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // After the end date, the row is always faded with the expired oval. Both
                    // "finished" and "started" keep submit-now visible here.
                    holder.mTvExpired.setVisibility(View.VISIBLE);
                    holder.testDataLayout.setAlpha(0.5f);
                    holder.mTvExpired.setBackground(CommonUtils.createOvalDrawable(context.getResources().getColor(R.color.dyn_expired_color), 0, 0));
                    if (!TextUtils.isEmpty(items.get(position).getTestStatus()) && items.get(position).getTestStatus().equals("finished")) {
                        holder.mTvTestStatus.setText(context.getResources().getString(R.string.test_finished));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_finished_color));
                        holder.mSubmitNow.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(items.get(position).getTestStatus()) && items.get(position).getTestStatus().equals("started")) {
                        holder.mTvTestStatus.setText(context.getResources().getString(R.string.test_started));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_started_color));
                        holder.mSubmitNow.setVisibility(View.VISIBLE);
                    } else {
                        holder.mTvTestStatus.setText(context.getResources().getString(R.string.test_expired));
                        holder.mTvTestStatus.setTextColor(context.getResources().getColor(R.color.test_finished_color));
                        holder.mSubmitNow.setVisibility(View.GONE);
                    }
                    holder.statusContainer.setVisibility(View.VISIBLE);
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            // The same gate as the wide layout's start button, but an allowed start calls onResult
            // with just the item. A parse failure prints the stack trace and does nothing.
            holder.mTvPlayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String toastMsg = "";
                    try {
                        if (!new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(items.get(position).getTestAssignSEndDate()).before(new Date())) {
                            if (!(items.get(position).getNoofAttempts() > 0 && items.get(position).getLastAttemptNumber() >= items.get(position).getNoofAttempts())) {
                                listener.onResult(items.get(position));
                            } else {

                                if (!TextUtils.isEmpty(items.get(position).getTestStatus()) && items.get(position).getTestStatus().equals("started")) {
                                    listener.onResult(items.get(position));
                                } else {
                                    toastMsg = context.getResources().getString(R.string.al_test_max_attempt_reached);
                                    CommonUtils.showToast(context, toastMsg, Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                            }
                        } else {
                            toastMsg = String.format(context.getResources().getString(R.string.al_test_enddate_expired), items.get(position).getEndDate() + " " + items.get(position).getEndTime());
                            CommonUtils.showToast(context, toastMsg, Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.mTvMenuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu view is passed along with the item, so the callback can place
                    // something against that view.
                    listener.onResultPair(holder.mTvMenuIcon, items.get(position));
                }
            });
        }

        // This must run after both branches, because they decide submit-now's visibility. When the
        // view is not visible, no new listener is attached on this bind.
        if (holder.mSubmitNow.getVisibility() == View.VISIBLE) {
            holder.mSubmitNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onError(items.get(position));
                }
            });
        }
    }

    /**
     * Keeps the given list reference as is and redraws every row. A later change made through that
     * same reference shows up only after another notify call.
     */
    public void setItems(ArrayList<TestAssignment> item) {
        items = item;
        notifyDataSetChanged();
    }

    /**
     * Checks run in order: mobile first, then portrait, otherwise the default wide layout. This is
     * the same precedence bindTestItem uses to pick its branch.
     */
    public TestViewHolder createTestViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (CommonUtils.isMobileUserAgent(context)) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dynamic_test_list_mobile, parent, false);
        } else if (CommonUtils.isPortraitModeEnabled(context)) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dynamic_test_list_portrait, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dynamic_test_list, parent, false);
        }
        return new TestViewHolder(itemView);
    }

    /**
     * Looks up every view that any of the three row layouts may contain. Views missing from the
     * inflated layout come back null from findViewById, and bindTestItem only touches the set that
     * belongs to that layout.
     */
    public static class TestViewHolder extends RecyclerView.ViewHolder {

        /**
         * These fields hold the views of the mobile and portrait layouts, plus status views shared
         * with the wide branch (mTvTestStatus, mSubmitNow).
         */
        private final TextView mTvPlayIcon, mTvInfoIcon, mTvSolutionIcon, mTvMenuIcon, mTvReportIcon, mTvTestName, mTvInfo, mTvMaxMarkValue, mTvTotalQuestion, mTvStartDate, mTvEndDate, mTvAttemptValue, mTvSolution, mTvReport, mTvTestStatus, mSubmitNow;
        private final TextView mTvExpired, mTvTestType;
        LinearLayout testDataLayout;
        RelativeLayout statusContainer;
        RelativeLayout tabListContainer;

        /**
         * These fields hold the views of the wide landscape layout, read only by the first branch
         * of bindTestItem.
         */
        private final TextView tv_info;
        private final TextView tv_test_name;
        private final TextView tv_test_date;
        private final TextView tv_total_question;
        private final TextView tv_max_marks;
        private final TextView tv_attempts;
        private final TextView tv_view_solution;
        private final TextView tv_view;
        private final TextView tv_detail;
        private final TextView tv_email;
        private final TextView tv_download;
        private final TextView tv_start_test;

        public TestViewHolder(View converView) {
            super(converView);

            testDataLayout = (LinearLayout) converView.findViewById(R.id.test_data);
            mTvTestStatus = (TextView) converView.findViewById(R.id.tv_test_status);
            mSubmitNow = (TextView) converView.findViewById(R.id.btn_submit_now);
            statusContainer = (RelativeLayout) converView.findViewById(R.id.test_status_container);
            mTvExpired = (TextView) converView.findViewById(R.id.txtExpired);
            mTvPlayIcon = (TextView) converView.findViewById(R.id.txtPlay);
            mTvInfoIcon = (TextView) converView.findViewById(R.id.txt_infoIcon);
            mTvSolutionIcon = (TextView) converView.findViewById(R.id.txt_solutionIcon);
            mTvReportIcon = (TextView) converView.findViewById(R.id.txt_reportIcon);
            mTvMenuIcon = (TextView) converView.findViewById(R.id.txt_menuIcon);
            mTvTestName = (TextView) converView.findViewById(R.id.txtTestName);
            // The test-type id depends on the same device checks as the layout choice. This lets
            // both bind branches write the category name through this one field.
            mTvTestType = (TextView) converView.findViewById(CommonUtils.isMobileUserAgent(converView.getContext()) || CommonUtils.isPortraitModeEnabled(converView.getContext()) ? R.id.txtTestType : R.id.tv_test_type);
            mTvInfo = (TextView) converView.findViewById(R.id.txt_info);
            mTvSolution = (TextView) converView.findViewById(R.id.txt_solution);
            mTvReport = (TextView) converView.findViewById(R.id.txt_report);

            mTvMaxMarkValue = (TextView) converView.findViewById(R.id.txtMaxMarkValue);
            mTvTotalQuestion = (TextView) converView.findViewById(R.id.txtTotalQuestionValue);
            mTvStartDate = (TextView) converView.findViewById(R.id.txtStartDateValue);
            mTvEndDate = (TextView) converView.findViewById(R.id.txtEndDate);
            mTvAttemptValue = (TextView) converView.findViewById(R.id.txtAttemptValue);

            tv_info = (TextView) converView.findViewById(R.id.tv_tab_info);
            tv_test_name = (TextView) converView.findViewById(R.id.tv_test_name);
            tv_test_date = (TextView) converView.findViewById(R.id.tv_test_date);

            tv_total_question = (TextView) converView.findViewById(R.id.tv_total_question);
            tv_max_marks = (TextView) converView.findViewById(R.id.tv_max_marks);
            tv_attempts = (TextView) converView.findViewById(R.id.tv_attempts);
            tv_view_solution = (TextView) converView.findViewById(R.id.tv_view_solution);
            tv_view = (TextView) converView.findViewById(R.id.tv_view);
            tv_detail = (TextView) converView.findViewById(R.id.tv_detail);
            tv_email = (TextView) converView.findViewById(R.id.tv_email);
            tv_download = (TextView) converView.findViewById(R.id.tv_download);
            tv_start_test = (TextView) converView.findViewById(R.id.tv_start_test);
            // This container is looked up, but no binding code shown here reads it.
            tabListContainer = (RelativeLayout) converView.findViewById(R.id.dyn_tab_list_container);
        }
    }
}
