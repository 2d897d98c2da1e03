/*
 * Binds the question list held by the SessionHolder singleton to rows of an answer-sheet
 * RecyclerView, and writes each answer the user gives back into the matching QuestionAttempt.
 * onBindViewHolder picks one of four answer panels from the question's type string, hides options
 * beyond the question's counts, installs listeners and only then restores the stored answer onto
 * the widgets. The listeners pass work to updateCheckBoxAnswer, updateFibAnswer and
 * updateMatchColumnAnswer, or update the attempt inline for single choice, and these write paths
 * then call IntCallback.onIndexChanged with the row position. A per-row clear control wipes both
 * the widgets and the stored answer. The rest feeds the material scroll bar: row labels, plus
 * depth and scroll lookups handed to a HeaderScrollManager that initScrollManager builds.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanenia.session.SessionHolder;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.roboassessment.R;
import com.quanenia.roboassessment.callback.IntCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;

/**
 * One view type and one layout serve every question type. Every row holds the radio, checkbox,
 * fill-in and matrix panels at once, and binding shows exactly one of them. Answer state is not
 * kept in the adapter. It is read from and written to the QuestionAttempt objects in
 * SessionHolder's question list on every bind and every click, so the list and the adapter must
 * agree on positions.
 */
public class OmrQuestionAdapter extends RecyclerView.Adapter<OmrQuestionAdapter.OmrViewHolder>
        implements com.turingtechnologies.materialscrollbar.FastScrollerUtil.IHeaderAdapter,
        com.turingtechnologies.materialscrollbar.ICustomScroller, com.turingtechnologies.materialscrollbar.ICustomAdapter {
    /**
     * Used for the typeface, for string, colour and dimension resources, and nothing else. It is
     * held for the adapter's whole life.
     */
    private Context mContext;
    /**
     * Receives the adapter position of a row after its stored answer has been changed by a user
     * touch or by the clear control. It is never called while a row is merely being bound.
     */
    private IntCallback mListner;
    /**
     * This is null until initScrollManager runs. getTotalDepth, getDepthForItem and
     * getItemIndexForScroll read it, so initScrollManager must be called before any of them.
     */
    com.turingtechnologies.materialscrollbar.FastScrollerUtil.HeaderScrollManager sectionIndexer;

    /**
     * Stores the context and callback only. The scroll manager is not built here, so
     * initScrollManager has to run before the scroll-bar lookups that read sectionIndexer.
     */
    public OmrQuestionAdapter(Context context, IntCallback listener) {
        this.mContext = context;
        this.mListner = listener;
    }


    /**
     * Every row inflates the same layout whatever the question type, and viewType is ignored. A
     * recycled holder can therefore arrive at onBindViewHolder still showing another type's panel
     * and checks. Each branch below must set the visibility of all four containers and reset its
     * own widgets before restoring state.
     */
    @Override
    public OmrViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.omrmain_layout, parent, false);
        return new OmrViewHolder(itemView);
    }


    /**
     * Work runs in a fixed order for each type: show the right panel and hide the rest, hide
     * surplus options, install listeners, reset widgets, then restore the saved answer. Listeners
     * go in before the reset and restore so that callbacks fired during binding reach a listener
     * for this row. Their isPressed checks then drop those callbacks, so binding never writes to
     * the session.
     */
    @Override
    public void onBindViewHolder(final OmrViewHolder holder, final int position) {
        CommonUtils.setTypeface2(mContext, holder.mTvQuestionText, mContext.getString(R.string.opensans_regular_2));
        // Rows are numbered from 1, so position 0 is labelled with 1 passed through
        // CommonUtils.formatThreeDigits, followed by a period.
        holder.mTvQuestionText.setText(CommonUtils.formatThreeDigits(position + 1) + ".");
        // Colour and visibility are reset on every bind because the ORDER branch hides this label.
        // A recycled holder could otherwise keep it hidden for a question of another type.
        holder.mTvQuestionText.setTextColor(Color.BLACK);
        holder.mTvQuestionText.setVisibility(View.VISIBLE);
        // Read fresh from the singleton rather than cached in the adapter. getItemCount reports
        // this same list's size, so position is in range as long as the list does not shrink
        // between the count and the bind.
        final QuestionAttempt questionAttempt = SessionHolder.getInstance().getQuestionList().get(position);
        // Both single-choice and true/false questions use the one radio group. They differ only in
        // how a stored answer is mapped back to a button further down.
        if (questionAttempt.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.SINGLECHOICE.toString()) ||
                questionAttempt.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.BOOLEANCHOICE.toString())) {
            holder.radioContainer.setVisibility(View.VISIBLE);
            holder.multiChoiceContainer.setVisibility(View.GONE);
            holder.fibContainer.setVisibility(View.GONE);
            holder.matrixContainer.setVisibility(View.GONE);
            holder.mTvClearText.setVisibility(View.VISIBLE);
            // Starts disabled and is enabled below only if a stored answer maps to an existing
            // radio button. A recycled row from an answered question therefore cannot offer a
            // clear that has nothing behind it.
            holder.mTvClearText.setEnabled(false);
            // Wrap width and full row height with centred gravity. Padding is zeroed because the
            // fill-in and match-column branches give the same recycled container a top padding.
            LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeParams.gravity = Gravity.CENTER;
            holder.mClearContainer.setLayoutParams(relativeParams);
            holder.mClearContainer.setPadding(0, 0, 0, 0);
            holder.mClearContainer.setGravity(Gravity.CENTER);
            holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_clear_colour_disabled));

            // Alternates the divider shade by position: even rows such as the first (position 0)
            // are white and odd rows are light pink. Fill-in and match-column rows always use
            // white.
            if (position % 2 == 0) {
                holder.mRowDivider.setBackgroundColor(Color.WHITE);
            } else {
                holder.mRowDivider.setBackgroundColor(mContext.getResources().getColor(R.color.omr_divider_light_pink));
            }

            // each option view's tag holds its 1-based option number
            if (Integer.parseInt(holder.radioButtonA.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.radioButtonA.setVisibility(View.VISIBLE);
            } else {
                holder.radioButtonA.setVisibility(View.GONE);
            }
            // Each of these six checks stands on its own, so a button hidden by an earlier bind
            // appears again when the count allows. For example, optionCount 4 shows A to D and
            // hides E and F, and optionCount 0 hides all six.
            if (Integer.parseInt(holder.radioButtonB.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.radioButtonB.setVisibility(View.VISIBLE);
            } else {
                holder.radioButtonB.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.radioButtonC.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.radioButtonC.setVisibility(View.VISIBLE);
            } else {
                holder.radioButtonC.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.radioButtonD.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.radioButtonD.setVisibility(View.VISIBLE);
            } else {
                holder.radioButtonD.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.radioButtonE.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.radioButtonE.setVisibility(View.VISIBLE);
            } else {
                holder.radioButtonE.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.radioButtonF.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.radioButtonF.setVisibility(View.VISIBLE);
            } else {
                holder.radioButtonF.setVisibility(View.GONE);
            }

            // The isPressed check lets through only changes made by a user's touch. clearCheck and
            // setChecked calls made during restore or by the clear control still fire this
            // listener, but nothing is pressed then, so nothing is stored. clearCheck reports an
            // id of -1, for which findViewById returns null.
            holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    View radioButton = radioGroup.findViewById(checkedId);
                    if (radioButton != null && radioButton.isPressed()) {
                        // The answer comes from the button's place among the group's children, not
                        // from its id or tag. This assumes the buttons are direct children of the
                        // group in order A to F. A hidden button still counts as a child, so
                        // positions stay stable.
                        int index = radioGroup.indexOfChild(radioButton);
                        if (index != -1) {
                            int i = index + 1;
                            // The option number is stored as a string, one higher than the child
                            // index. Tapping the second button stores "2" and replaces any earlier
                            // selection.
                            SessionHolder.getInstance().getQuestionList().get(position).setUserSelectedOption("" + i);

                            // Keeps a comma-separated history of every selection, separate from
                            // the single current answer. Tapping option 2 and then option 4 leaves
                            // the selection at "4" and the history at "2,4". The clear control
                            // resets the history to an empty string.
                            if (TextUtils.isEmpty(SessionHolder.getInstance().getQuestionList().get(position).getUserAnswerOptionOrder())) {
                                SessionHolder.getInstance().getQuestionList().get(position).setUserAnswerOptionOrder("" + i);
                            } else {
                                SessionHolder.getInstance().getQuestionList().get(position).setUserAnswerOptionOrder(SessionHolder.getInstance().getQuestionList().get(position).getUserAnswerOptionOrder() + "," + i);
                            }
                            // The callback runs after the session has been updated, so the
                            // receiver sees the new selection. The clear control is enabled
                            // because the row now holds an answer.
                            mListner.onIndexChanged(position);
                            holder.mTvClearText.setEnabled(true);
                            holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));
                        }
                    }
                }
            });
            // Both an empty string and "-1" count as unanswered. An empty string is what the clear
            // control writes.
            if (TextUtils.isEmpty(questionAttempt.getUserSelectedOption()) ||
                    questionAttempt.getUserSelectedOption().equalsIgnoreCase("-1")) {
                holder.radioGroup.clearCheck();
                holder.mTvClearText.setEnabled(false);
                holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_clear_colour_disabled));
            } else {
                int index;
                // A true/false answer maps "1" to the first button and any other value to the
                // second. For example, a stored "2" checks child 1. For single choice, "3" becomes
                // child index 2.
                if (questionAttempt.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.BOOLEANCHOICE.toString())) {
                    if (CommonUtils.parseIntSafe(questionAttempt.getUserSelectedOption()) == 1) {
                        index = 0;
                    } else {
                        index = 1;
                    }
                } else {
                    index = CommonUtils.parseIntSafe(questionAttempt.getUserSelectedOption()) - 1;
                }
                // Clearing first means a recycled row never keeps a check from another question
                // when the stored value matches no button. The isPressed check in the listener
                // keeps this from changing the session.
                holder.radioGroup.clearCheck();
                RadioButton btn = ((RadioButton) holder.radioGroup.getChildAt(index));
                // ViewGroup.getChildAt returns null for an index outside the children. A stored
                // "0", which gives index -1, or a number past the last child, leaves the row
                // unchecked with clear disabled.
                if (btn != null) {
                    btn.setChecked(true);
                    holder.mTvClearText.setEnabled(true);
                    holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));
                }
            }
        } else if (questionAttempt.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.MULTICHOICE.toString())) {
            // Multiple choice uses the checkbox panel. Selections live in a list of option-number
            // strings on the attempt rather than in the single selected-option field.
            holder.radioContainer.setVisibility(View.GONE);
            holder.multiChoiceContainer.setVisibility(View.VISIBLE);
            holder.fibContainer.setVisibility(View.GONE);
            holder.matrixContainer.setVisibility(View.GONE);
            holder.mTvClearText.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeParams.gravity = Gravity.CENTER;
            holder.mClearContainer.setLayoutParams(relativeParams);
            holder.mClearContainer.setPadding(0, 0, 0, 0);
            holder.mClearContainer.setGravity(Gravity.CENTER);
            if (position % 2 == 0) {
                holder.mRowDivider.setBackgroundColor(Color.WHITE);
            } else {
                holder.mRowDivider.setBackgroundColor(mContext.getResources().getColor(R.color.omr_divider_light_pink));
            }
            // Uses the same rule as the radio buttons: each checkbox's tag is its option number,
            // shown only when it is at most optionCount.
            if (Integer.parseInt(holder.checkBoxA.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.checkBoxA.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxA.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxB.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.checkBoxB.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxB.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxC.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.checkBoxC.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxC.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxD.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.checkBoxD.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxD.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxE.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.checkBoxE.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxE.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxF.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.checkBoxF.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxF.setVisibility(View.GONE);
            }

            // Each checkbox passes a fixed option number, "1" for A through "6" for F. The
            // listeners are installed before the reset below so that the reset's callbacks go to
            // this row's handlers. updateCheckBoxAnswer then ignores them because nothing is
            // pressed.
            holder.checkBoxA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateCheckBoxAnswer(buttonView, isChecked, position, "1", holder.mTvClearText);
                }
            });

            holder.checkBoxB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateCheckBoxAnswer(buttonView, isChecked, position, "2", holder.mTvClearText);
                }
            });
            holder.checkBoxC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateCheckBoxAnswer(buttonView, isChecked, position, "3", holder.mTvClearText);
                }
            });
            holder.checkBoxD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateCheckBoxAnswer(buttonView, isChecked, position, "4", holder.mTvClearText);
                }
            });
            holder.checkBoxE.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateCheckBoxAnswer(buttonView, isChecked, position, "5", holder.mTvClearText);
                }
            });
            holder.checkBoxF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateCheckBoxAnswer(buttonView, isChecked, position, "6", holder.mTvClearText);
                }
            });
            // Unchecks every box so a recycled holder starts empty. These setChecked calls fire
            // updateCheckBoxAnswer, but its isPressed check stops them from removing anything from
            // the stored list.
            holder.checkBoxA.setChecked(false);
            holder.checkBoxB.setChecked(false);
            holder.checkBoxC.setChecked(false);
            holder.checkBoxD.setChecked(false);
            holder.checkBoxE.setChecked(false);
            holder.checkBoxF.setChecked(false);
            // Clear stays disabled unless the restore loop below actually checks at least one box.
            holder.mTvClearText.setEnabled(false);
            holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_clear_colour_disabled));

            // A null or empty list means unanswered, and the reset state stands.
            if (questionAttempt.getMultipleSelectedOption() != null && questionAttempt.getMultipleSelectedOption().size() > 0) {
                ArrayList<String> alColumnValues = questionAttempt.getMultipleSelectedOption();
                boolean flag = false;
                if (questionAttempt.getMultipleSelectedOption().size() > 0) {
                    // Only option numbers 1 to optionCount are restored; stored numbers above the
                    // count are ignored. With optionCount 4 and a stored list of ["2","4"], boxes
                    // B and D are checked and flag becomes true. A stored ["6"] with the same
                    // count checks nothing.
                    for (int i = 0; i < questionAttempt.getOptionCount(); i++) {
                        if (i == 0 && alColumnValues.contains("1")) {
                            holder.checkBoxA.setChecked(true);
                            flag = true;
                        } else if (i == 1 && alColumnValues.contains("2")) {
                            holder.checkBoxB.setChecked(true);
                            flag = true;
                        } else if (i == 2 && alColumnValues.contains("3")) {
                            holder.checkBoxC.setChecked(true);
                            flag = true;
                        } else if (i == 3 && alColumnValues.contains("4")) {
                            holder.checkBoxD.setChecked(true);
                            flag = true;
                        } else if (i == 4 && alColumnValues.contains("5")) {
                            holder.checkBoxE.setChecked(true);
                            flag = true;
                        } else if (i == 5 && alColumnValues.contains("6")) {
                            holder.checkBoxF.setChecked(true);
                            flag = true;
                        }
                    }
                }
                // flag is set only when at least one box was checked. A list holding only
                // out-of-range numbers leaves clear disabled.
                if (flag) {
                    holder.mTvClearText.setEnabled(true);
                    holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));
                }

            }
        } else if (questionAttempt.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.FIB.toString())) {
            // Fill-in questions show up to six blank columns, each with its own radio group and a
            // text view that echoes the chosen value.
            holder.fibContainer.setVisibility(View.VISIBLE);
            holder.radioContainer.setVisibility(View.GONE);
            holder.multiChoiceContainer.setVisibility(View.GONE);
            holder.matrixContainer.setVisibility(View.GONE);
            holder.mTvClearText.setVisibility(View.VISIBLE);
            holder.mTvClearText.setEnabled(false);
            // Fill-in and match-column rows always use a white divider; only radio and checkbox
            // rows alternate.
            holder.mRowDivider.setBackgroundColor(Color.WHITE);
            // Wrap width and height, centred horizontally, with a top padding from a dimension
            // resource. Radio and checkbox binds reset this layout to full height with no padding.
            LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.gravity = Gravity.CENTER_HORIZONTAL;
            holder.mClearContainer.setLayoutParams(relativeParams);
            holder.mClearContainer.setPadding(0, (int) mContext.getResources().getDimension(R.dimen.omr_padding_20dp), 0, 0);
            holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_clear_colour_disabled));

            // Each column's tag is its blank number from 1. Blanks up to optionCount are shown, so
            // optionCount 3 shows blanks 1 to 3 and hides 4 to 6.
            if (Integer.parseInt(holder.fib1.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.fib1.setVisibility(View.VISIBLE);
            } else {
                holder.fib1.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.fib2.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.fib2.setVisibility(View.VISIBLE);

            } else {
                holder.fib2.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.fib3.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.fib3.setVisibility(View.VISIBLE);

            } else {
                holder.fib3.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.fib4.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.fib4.setVisibility(View.VISIBLE);

            } else {
                holder.fib4.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.fib5.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.fib5.setVisibility(View.VISIBLE);

            } else {
                holder.fib5.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.fib6.getTag().toString()) <= questionAttempt.getOptionCount()) {
                holder.fib6.setVisibility(View.VISIBLE);

            } else {
                holder.fib6.setVisibility(View.GONE);
            }

            // Each group reports its own zero-based blank index (0 for the first column up to 5
            // for the sixth) and the text view to update. updateFibAnswer uses this index as the
            // key in the attempt's map.
            holder.fibRadioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    updateFibAnswer(radioGroup, checkedId, position, holder.tvFIBoption1, 0, holder.mTvClearText);
                }
            });

            holder.fibRadioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    updateFibAnswer(radioGroup, checkedId, position, holder.tvFIBoption2, 1, holder.mTvClearText);
                }
            });
            holder.fibRadioGroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    updateFibAnswer(radioGroup, checkedId, position, holder.tvFIBoption3, 2, holder.mTvClearText);
                }
            });

            holder.fibRadioGroup4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    updateFibAnswer(radioGroup, checkedId, position, holder.tvFIBoption4, 3, holder.mTvClearText);
                }
            });

            holder.fibRadioGroup5.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    updateFibAnswer(radioGroup, checkedId, position, holder.tvFIBoption5, 4, holder.mTvClearText);
                }
            });

            holder.fibRadioGroup6.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    updateFibAnswer(radioGroup, checkedId, position, holder.tvFIBoption6, 5, holder.mTvClearText);
                }
            });

            // Resets all six groups and their texts before restoring. The clearCheck callbacks
            // reach updateFibAnswer with id -1, find no button and store nothing.
            holder.fibRadioGroup1.clearCheck();
            holder.fibRadioGroup2.clearCheck();
            holder.fibRadioGroup3.clearCheck();
            holder.fibRadioGroup4.clearCheck();
            holder.fibRadioGroup5.clearCheck();
            holder.fibRadioGroup6.clearCheck();
            holder.tvFIBoption1.setText("");
            holder.tvFIBoption2.setText("");
            holder.tvFIBoption3.setText("");
            holder.tvFIBoption4.setText("");
            holder.tvFIBoption5.setText("");
            holder.tvFIBoption6.setText("");

            holder.mTvClearText.setEnabled(false);
            holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_clear_colour_disabled));
            // Maps each blank index (0 to 5) to the child index chosen in that blank's radio
            // group. A null map means nothing has been answered.
            HashMap<Integer, Integer> hmFIB = SessionHolder.getInstance().getQuestionList().get(position).getHashMapFIBValues();
            // Only blanks below optionCount are restored, and only when their stored value is not
            // -1. For example, optionCount 3 with a map of {0: 4, 2: 1} checks child 4 in the
            // first group and child 1 in the third, sets their texts to "4" and "1", and enables
            // clear. Each pass of the loop matches at most one of the six checks below.
            for (int i = 0; i < questionAttempt.getOptionCount(); i++) {
                if (hmFIB != null) {
                    if (i == 0 && hmFIB.containsKey(0)) {
                        // Unboxes the stored Integer. The stored number picks both the child that
                        // is checked and the text that is shown.
                        int index = hmFIB.get(0);
                        if (index != -1) {
                            ((RadioButton) holder.fibRadioGroup1.getChildAt(index)).setChecked(true);
                            holder.tvFIBoption1.setText("" + index);
                            holder.mTvClearText.setEnabled(true);
                            holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));

                        }

                    }
                    if (i == 1 && hmFIB.containsKey(1)) {
                        int index = hmFIB.get(1);
                        if (index != -1) {
                            ((RadioButton) holder.fibRadioGroup2.getChildAt(index)).setChecked(true);
                            holder.tvFIBoption2.setText("" + index);
                            holder.mTvClearText.setEnabled(true);
                            holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));

                        }

                    }
                    if (i == 2 && hmFIB.containsKey(2)) {
                        int index = hmFIB.get(2);
                        if (index != -1) {
                            ((RadioButton) holder.fibRadioGroup3.getChildAt(index)).setChecked(true);
                            holder.tvFIBoption3.setText("" + index);
                            holder.mTvClearText.setEnabled(true);
                            holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));

                        }

                    }
                    if (i == 3 && hmFIB.containsKey(3)) {
                        int index = hmFIB.get(3);
                        if (index != -1) {
                            ((RadioButton) holder.fibRadioGroup4.getChildAt(index)).setChecked(true);
                            holder.tvFIBoption4.setText("" + index);
                            holder.mTvClearText.setEnabled(true);
                            holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));

                        }

                    }
                    if (i == 4 && hmFIB.containsKey(4)) {
                        int index = hmFIB.get(4);
                        if (index != -1) {
                            ((RadioButton) holder.fibRadioGroup5.getChildAt(index)).setChecked(true);
                            holder.tvFIBoption5.setText("" + index);
                            holder.mTvClearText.setEnabled(true);
                            holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));

                        }

                    }
                    if (i == 5 && hmFIB.containsKey(5)) {
                        int index = hmFIB.get(5);
                        if (index != -1) {
                            ((RadioButton) holder.fibRadioGroup6.getChildAt(index)).setChecked(true);
                            holder.tvFIBoption6.setText("" + index);
                            holder.mTvClearText.setEnabled(true);
                            holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));

                        }

                    }
                }
            }


        } else if (questionAttempt.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.MATCHCOLUMN.toString())) {
            // Match-column questions use a grid of up to six rows (A to F) by six columns (p to
            // u). The row count comes from columnACount and the column count from columnBCount.
            holder.radioContainer.setVisibility(View.GONE);
            holder.multiChoiceContainer.setVisibility(View.GONE);
            holder.fibContainer.setVisibility(View.GONE);
            holder.matrixContainer.setVisibility(View.VISIBLE);
            holder.mTvClearText.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.gravity = Gravity.CENTER_HORIZONTAL;
            holder.mClearContainer.setLayoutParams(relativeParams);
            holder.mClearContainer.setPadding(0, (int) mContext.getResources().getDimension(R.dimen.omr_padding_20dp), 0, 0);
            holder.mRowDivider.setBackgroundColor(Color.WHITE);
            // Rows are shown or hidden first, by columnACount. Then all 36 checkboxes are shown by
            // column count alone, one row at a time. With columnACount 3 and columnBCount 4, rows
            // A to C are visible with columns p to s; rows D to F are hidden as whole rows even
            // though their boxes were made visible.
            updateMatrixRows(holder, questionAttempt);
            // Each matrix checkbox's tag is its column number from 1, and it is compared only
            // against columnBCount. The same check repeats for all 36 boxes, six per row.
            if (Integer.parseInt(holder.checkBoxMatrixA_p.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixA_p.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixA_p.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixA_q.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixA_q.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixA_q.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixA_r.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixA_r.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixA_r.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixA_s.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixA_s.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixA_s.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixA_t.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixA_t.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixA_t.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixA_u.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixA_u.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixA_u.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixB_p.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixB_p.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixB_p.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixB_q.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixB_q.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixB_q.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixB_r.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixB_r.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixB_r.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixB_s.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixB_s.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixB_s.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixB_t.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixB_t.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixB_t.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixB_u.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixB_u.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixB_u.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixC_p.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixC_p.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixC_p.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixC_q.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixC_q.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixC_q.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixC_r.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixC_r.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixC_r.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixC_s.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixC_s.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixC_s.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixC_t.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixC_t.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixC_t.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixC_u.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixC_u.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixC_u.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixD_p.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixD_p.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixD_p.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixD_q.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixD_q.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixD_q.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixD_r.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixD_r.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixD_r.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixD_s.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixD_s.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixD_s.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixD_t.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixD_t.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixD_t.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixD_u.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixD_u.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixD_u.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixE_p.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixE_p.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixE_p.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixE_q.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixE_q.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixE_q.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixE_r.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixE_r.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixE_r.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixE_s.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixE_s.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixE_s.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixE_t.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixE_t.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixE_t.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixE_u.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixE_u.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixE_u.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixF_p.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixF_p.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixF_p.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixF_q.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixF_q.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixF_q.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixF_r.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixF_r.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixF_r.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixF_s.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixF_s.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixF_s.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixF_t.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixF_t.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixF_t.setVisibility(View.GONE);
            }
            if (Integer.parseInt(holder.checkBoxMatrixF_u.getTag().toString()) <= questionAttempt.getColumnBCount()) {
                holder.checkBoxMatrixF_u.setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxMatrixF_u.setVisibility(View.GONE);
            }


            // Each listener passes its row number (1 for A to 6 for F) and its column as a string
            // ("1" for p to "6" for u). It is installed before the reset below, so the reset's
            // callbacks are dropped by updateMatchColumnAnswer's isPressed check.
            holder.checkBoxMatrixA_p.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 1, "1", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixA_q.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 1, "2", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixA_r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 1, "3", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixA_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 1, "4", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixA_t.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 1, "5", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixA_u.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 1, "6", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixB_p.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 2, "1", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixB_q.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 2, "2", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixB_r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 2, "3", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixB_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 2, "4", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixB_t.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 2, "5", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixB_u.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 2, "6", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixC_p.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 3, "1", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixC_q.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 3, "2", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixC_r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 3, "3", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixC_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 3, "4", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixC_t.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 3, "5", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixC_u.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 3, "6", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixD_p.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 4, "1", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixD_q.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 4, "2", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixD_r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 4, "3", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixD_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 4, "4", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixD_t.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 4, "5", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixD_u.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 4, "6", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixE_p.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 5, "1", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixE_q.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 5, "2", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixE_r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 5, "3", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixE_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 5, "4", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixE_t.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 5, "5", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixE_u.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 5, "6", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixF_p.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 6, "1", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixF_q.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 6, "2", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixF_r.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 6, "3", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixF_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 6, "4", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixF_t.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 6, "5", holder.mTvClearText);
                }
            });
            holder.checkBoxMatrixF_u.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateMatchColumnAnswer(buttonView, isChecked, position, 6, "6", holder.mTvClearText);
                }
            });

            // Keyed by row number 1 to 6; each value is the list of column strings checked in that
            // row. A null map means unanswered.
            HashMap<Integer, ArrayList<String>> matchColumnValues = SessionHolder.getInstance().getQuestionList().get(position).getHashMapMatchColumnValues();
            // Unchecks all 36 boxes so a recycled grid starts empty before the saved answer is
            // applied.
            holder.checkBoxMatrixA_p.setChecked(false);
            holder.checkBoxMatrixA_q.setChecked(false);
            holder.checkBoxMatrixA_r.setChecked(false);
            holder.checkBoxMatrixA_s.setChecked(false);
            holder.checkBoxMatrixA_t.setChecked(false);
            holder.checkBoxMatrixA_u.setChecked(false);
            holder.checkBoxMatrixB_p.setChecked(false);
            holder.checkBoxMatrixB_q.setChecked(false);
            holder.checkBoxMatrixB_r.setChecked(false);
            holder.checkBoxMatrixB_s.setChecked(false);
            holder.checkBoxMatrixB_t.setChecked(false);
            holder.checkBoxMatrixB_u.setChecked(false);
            holder.checkBoxMatrixC_p.setChecked(false);
            holder.checkBoxMatrixC_q.setChecked(false);
            holder.checkBoxMatrixC_r.setChecked(false);
            holder.checkBoxMatrixC_s.setChecked(false);
            holder.checkBoxMatrixC_t.setChecked(false);
            holder.checkBoxMatrixC_u.setChecked(false);
            holder.checkBoxMatrixD_p.setChecked(false);
            holder.checkBoxMatrixD_q.setChecked(false);
            holder.checkBoxMatrixD_r.setChecked(false);
            holder.checkBoxMatrixD_s.setChecked(false);
            holder.checkBoxMatrixD_t.setChecked(false);
            holder.checkBoxMatrixD_u.setChecked(false);
            holder.checkBoxMatrixE_p.setChecked(false);
            holder.checkBoxMatrixE_q.setChecked(false);
            holder.checkBoxMatrixE_r.setChecked(false);
            holder.checkBoxMatrixE_s.setChecked(false);
            holder.checkBoxMatrixE_t.setChecked(false);
            holder.checkBoxMatrixE_u.setChecked(false);
            holder.checkBoxMatrixF_p.setChecked(false);
            holder.checkBoxMatrixF_q.setChecked(false);
            holder.checkBoxMatrixF_r.setChecked(false);
            holder.checkBoxMatrixF_s.setChecked(false);
            holder.checkBoxMatrixF_t.setChecked(false);
            holder.checkBoxMatrixF_u.setChecked(false);

            // Clear starts disabled and is enabled by each row key found in the map below.
            holder.mTvClearText.setEnabled(false);
            holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_clear_colour_disabled));

            if (matchColumnValues != null) {

                // Row key 1 is row A. Collections.sort reorders the session's own list in place,
                // as a string sort; for the single-digit values "1" to "6" this matches numeric
                // order.
                if (matchColumnValues.containsKey(1)) {
                    ArrayList<String> alMatrixAnswers = matchColumnValues.get(1);
                    Collections.sort(alMatrixAnswers);

                    if (alMatrixAnswers.contains("1")) {
                        holder.checkBoxMatrixA_p.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("2")) {
                        holder.checkBoxMatrixA_q.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("3")) {
                        holder.checkBoxMatrixA_r.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("4")) {
                        holder.checkBoxMatrixA_s.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("5")) {
                        holder.checkBoxMatrixA_t.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("6")) {
                        holder.checkBoxMatrixA_u.setChecked(true);
                    }
                    // Clear is enabled whenever the row key is present, even if its list has been
                    // emptied by unchecking. So a grid with no checked boxes can still show an
                    // enabled clear.
                    holder.mTvClearText.setEnabled(true);
                    holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));

                }
                if (matchColumnValues.containsKey(2)) {
                    ArrayList<String> alMatrixAnswers = matchColumnValues.get(2);
                    Collections.sort(alMatrixAnswers);
                    if (alMatrixAnswers.contains("1")) {
                        holder.checkBoxMatrixB_p.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("2")) {
                        holder.checkBoxMatrixB_q.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("3")) {
                        holder.checkBoxMatrixB_r.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("4")) {
                        holder.checkBoxMatrixB_s.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("5")) {
                        holder.checkBoxMatrixB_t.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("6")) {
                        holder.checkBoxMatrixB_u.setChecked(true);
                    }
                    holder.mTvClearText.setEnabled(true);
                    holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));

                }
                if (matchColumnValues.containsKey(3)) {
                    ArrayList<String> alMatrixAnswers = matchColumnValues.get(3);
                    Collections.sort(alMatrixAnswers);
                    if (alMatrixAnswers.contains("1")) {
                        holder.checkBoxMatrixC_p.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("2")) {
                        holder.checkBoxMatrixC_q.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("3")) {
                        holder.checkBoxMatrixC_r.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("4")) {
                        holder.checkBoxMatrixC_s.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("5")) {
                        holder.checkBoxMatrixC_t.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("6")) {
                        holder.checkBoxMatrixC_u.setChecked(true);
                    }
                    holder.mTvClearText.setEnabled(true);
                    holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));

                }
                if (matchColumnValues.containsKey(4)) {
                    ArrayList<String> alMatrixAnswers = matchColumnValues.get(4);
                    Collections.sort(alMatrixAnswers);
                    if (alMatrixAnswers.contains("1")) {
                        holder.checkBoxMatrixD_p.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("2")) {
                        holder.checkBoxMatrixD_q.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("3")) {
                        holder.checkBoxMatrixD_r.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("4")) {
                        holder.checkBoxMatrixD_s.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("5")) {
                        holder.checkBoxMatrixD_t.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("6")) {
                        holder.checkBoxMatrixD_u.setChecked(true);
                    }
                    holder.mTvClearText.setEnabled(true);
                    holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));

                }
                if (matchColumnValues.containsKey(5)) {
                    ArrayList<String> alMatrixAnswers = matchColumnValues.get(5);
                    Collections.sort(alMatrixAnswers);
                    if (alMatrixAnswers.contains("1")) {
                        holder.checkBoxMatrixE_p.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("2")) {
                        holder.checkBoxMatrixE_q.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("3")) {
                        holder.checkBoxMatrixE_r.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("4")) {
                        holder.checkBoxMatrixE_s.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("5")) {
                        holder.checkBoxMatrixE_t.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("6")) {
                        holder.checkBoxMatrixE_u.setChecked(true);
                    }
                    holder.mTvClearText.setEnabled(true);
                    holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));

                }
                // Row key 6 is the last row shown. Keys outside 1 to 6 are never read, so the
                // boxes they might describe stay unchecked.
                if (matchColumnValues.containsKey(6)) {
                    ArrayList<String> alMatrixAnswers = matchColumnValues.get(6);
                    Collections.sort(alMatrixAnswers);
                    if (alMatrixAnswers.contains("1")) {
                        holder.checkBoxMatrixF_p.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("2")) {
                        holder.checkBoxMatrixF_q.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("3")) {
                        holder.checkBoxMatrixF_r.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("4")) {
                        holder.checkBoxMatrixF_s.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("5")) {
                        holder.checkBoxMatrixF_t.setChecked(true);
                    }
                    if (alMatrixAnswers.contains("6")) {
                        holder.checkBoxMatrixF_u.setChecked(true);
                    }
                    holder.mTvClearText.setEnabled(true);
                    holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));

                }
            }

        } else if (questionAttempt.getQuestionType().equals(AppScreen.QuestionType.ORDER.toString())) {
            // Order questions show none of the answer panels, the label or the clear text, and no
            // widget listeners are installed for them. The clear-container listener below is still
            // attached, but its visibility check makes it do nothing for this type.
            holder.mTvQuestionText.setVisibility(View.GONE);
            holder.mTvClearText.setVisibility(View.GONE);
            holder.radioContainer.setVisibility(View.GONE);
            holder.fibContainer.setVisibility(View.GONE);
            holder.multiChoiceContainer.setVisibility(View.GONE);
            holder.matrixContainer.setVisibility(View.GONE);
        }

        // Replaced on every bind, so it captures this bind's position and QuestionAttempt. It
        // resets both the widgets and the stored answer for the row's type, then clears the fields
        // every type shares.
        holder.mClearContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when clear is both visible and enabled. Taps on an order row, or on a
                // row with nothing stored, fall through.
                if (holder.mTvClearText.getVisibility() == View.VISIBLE && holder.mTvClearText.isEnabled()) {
                    String questionType = questionAttempt.getQuestionType();
                    // These type checks ignore case, like the equalsIgnoreCase checks used when
                    // binding.
                    if (questionType.equalsIgnoreCase(AppScreen.QuestionType.SINGLECHOICE.toString())
                            || questionType.equalsIgnoreCase(AppScreen.QuestionType.BOOLEANCHOICE.toString())) {
                        // Only the radio state is reset here. The stored single-choice answer is
                        // erased below when the selected option is set to an empty string. The
                        // clearCheck callback stores nothing because no radio button is pressed.
                        holder.radioGroup.clearCheck();
                    } else if (questionType.equalsIgnoreCase(AppScreen.QuestionType.FIB.toString())) {
                        holder.fibRadioGroup1.clearCheck();
                        holder.fibRadioGroup2.clearCheck();
                        holder.fibRadioGroup3.clearCheck();
                        holder.fibRadioGroup4.clearCheck();
                        holder.fibRadioGroup5.clearCheck();
                        holder.fibRadioGroup6.clearCheck();
                        holder.tvFIBoption1.setText("");
                        holder.tvFIBoption2.setText("");
                        holder.tvFIBoption3.setText("");
                        holder.tvFIBoption4.setText("");
                        holder.tvFIBoption5.setText("");
                        holder.tvFIBoption6.setText("");
                        // Setting the map to null, rather than emptying it, makes the next bind
                        // treat every blank as unanswered.
                        SessionHolder.getInstance().getQuestionList().get(position).setHashMapFIBValues(null);
                    } else if (questionType.equalsIgnoreCase(AppScreen.QuestionType.MULTICHOICE.toString())) {
                        // These setChecked calls reach updateCheckBoxAnswer with no box pressed,
                        // so they neither edit the list nor add "U" entries to the history. The
                        // list is then dropped in a single step.
                        holder.checkBoxA.setChecked(false);
                        holder.checkBoxB.setChecked(false);
                        holder.checkBoxC.setChecked(false);
                        holder.checkBoxD.setChecked(false);
                        holder.checkBoxE.setChecked(false);
                        holder.checkBoxF.setChecked(false);
                        SessionHolder.getInstance().getQuestionList().get(position).setMultipleSelectedOption(null);
                    } else if (questionType.equalsIgnoreCase(AppScreen.QuestionType.MATCHCOLUMN.toString())) {
                        holder.checkBoxMatrixA_p.setChecked(false);
                        holder.checkBoxMatrixA_q.setChecked(false);
                        holder.checkBoxMatrixA_r.setChecked(false);
                        holder.checkBoxMatrixA_s.setChecked(false);
                        holder.checkBoxMatrixA_t.setChecked(false);
                        holder.checkBoxMatrixA_u.setChecked(false);
                        holder.checkBoxMatrixB_p.setChecked(false);
                        holder.checkBoxMatrixB_q.setChecked(false);
                        holder.checkBoxMatrixB_r.setChecked(false);
                        holder.checkBoxMatrixB_s.setChecked(false);
                        holder.checkBoxMatrixB_t.setChecked(false);
                        holder.checkBoxMatrixB_u.setChecked(false);
                        holder.checkBoxMatrixC_p.setChecked(false);
                        holder.checkBoxMatrixC_q.setChecked(false);
                        holder.checkBoxMatrixC_r.setChecked(false);
                        holder.checkBoxMatrixC_s.setChecked(false);
                        holder.checkBoxMatrixC_t.setChecked(false);
                        holder.checkBoxMatrixC_u.setChecked(false);
                        holder.checkBoxMatrixD_p.setChecked(false);
                        holder.checkBoxMatrixD_q.setChecked(false);
                        holder.checkBoxMatrixD_r.setChecked(false);
                        holder.checkBoxMatrixD_s.setChecked(false);
                        holder.checkBoxMatrixD_t.setChecked(false);
                        holder.checkBoxMatrixD_u.setChecked(false);
                        holder.checkBoxMatrixE_p.setChecked(false);
                        holder.checkBoxMatrixE_q.setChecked(false);
                        holder.checkBoxMatrixE_r.setChecked(false);
                        holder.checkBoxMatrixE_s.setChecked(false);
                        holder.checkBoxMatrixE_t.setChecked(false);
                        holder.checkBoxMatrixE_u.setChecked(false);
                        holder.checkBoxMatrixF_p.setChecked(false);
                        holder.checkBoxMatrixF_q.setChecked(false);
                        holder.checkBoxMatrixF_r.setChecked(false);
                        holder.checkBoxMatrixF_s.setChecked(false);
                        holder.checkBoxMatrixF_t.setChecked(false);
                        holder.checkBoxMatrixF_u.setChecked(false);
                        // Drops every row's column list at once. The next bind finds a null map,
                        // leaves the grid unchecked and keeps clear disabled.
                        SessionHolder.getInstance().getQuestionList().get(position).setHashMapMatchColumnValues(null);
                    }
                    // These steps run for every type that passed the guard. The selected option
                    // and the answer history go back to empty strings, which the next bind reads
                    // as unanswered.
                    holder.mTvClearText.setEnabled(false);
                    holder.mTvClearText.setTextColor(mContext.getResources().getColor(R.color.omr_clear_colour_disabled));
                    SessionHolder.getInstance().getQuestionList().get(position).setUserSelectedOption("");
                    SessionHolder.getInstance().getQuestionList().get(position).setUserAnswerOptionOrder("");
                    // The callback fires once per clear, after all stored fields for the row have
                    // been reset.
                    mListner.onIndexChanged(position);

                }
            }
        });


    }

    /**
     * Records a match-column toggle made by the user. rowNumber runs from 1 for row A up to
     * 6 for row F, and value is the column number as a string ("1" for p up to "6" for u).
     */
    private void updateMatchColumnAnswer(CompoundButton buttonView,
                                         boolean isChecked, int position, int rowNumber,
                                         String value, TextView tvClear) {
        // Only user touches are recorded. The setChecked calls made while binding or clearing
        // reach this method with nothing pressed and change nothing.
        if (buttonView.isPressed()) {
            HashMap<Integer, ArrayList<String>> matchColumnValues = SessionHolder.getInstance().getQuestionList().get(position).getHashMapMatchColumnValues();
            if (isChecked) {
                // The first check on an unanswered question creates the map with one row list and
                // stores it through the setter. Later checks change the lists already held by the
                // attempt.
                if (matchColumnValues == null) {
                    matchColumnValues = new HashMap<>();
                    ArrayList<String> checkedColumns = new ArrayList<>();
                    checkedColumns.add(value);
                    matchColumnValues.put(rowNumber, checkedColumns);
                    SessionHolder.getInstance().getQuestionList().get(position).setHashMapMatchColumnValues(matchColumnValues);
                } else {
                    // Reuses the row's list if it exists. For example, row 2 holding ["1"] becomes
                    // ["1","3"] when column r is checked. The put is needed only when a new list
                    // was made for a row seen for the first time.
                    ArrayList<String> checkedColumns = matchColumnValues.containsKey(rowNumber) ? matchColumnValues.get(rowNumber) : new ArrayList<String>();
                    checkedColumns.add(value);
                    matchColumnValues.put(rowNumber, checkedColumns);
                }
                // A check always enables clear, since the row now holds at least one stored
                // column.
                tvClear.setEnabled(true);
                tvClear.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));
            } else {
                // Unchecking when nothing is stored only disables clear. This covers a map emptied
                // by an earlier action or never made.
                if (matchColumnValues == null || matchColumnValues.size() <= 0) {
                    tvClear.setEnabled(false);
                    tvClear.setTextColor(mContext.getResources().getColor(R.color.omr_clear_colour_disabled));
                } else if (matchColumnValues.containsKey(rowNumber)) {
                    // value is a String, so ArrayList.remove(Object) is chosen over remove(int).
                    // It drops the first "3", not the element at index 3. The emptied list stays
                    // under its row key.
                    ArrayList<String> checkedColumns = matchColumnValues.get(rowNumber);
                    checkedColumns.remove(value);
                    matchColumnValues.put(rowNumber, checkedColumns);
                }
            }
            // Notifies for both checks and unchecks, once per user touch.
            mListner.onIndexChanged(position);
        }
    }

    /**
     * Records a multiple-choice toggle in two places: the current set of checked option numbers,
     * and a history string that keeps the order of every check and uncheck. value is the option
     * number, "1" for A to "6" for F.
     */
    private void updateCheckBoxAnswer(CompoundButton buttonView, boolean isChecked,
                                      int position, String value, TextView tvClear) {
        // Programmatic setChecked calls from binding or the clear control arrive with nothing
        // pressed and are ignored completely, including the history log.
        if (buttonView.isPressed()) {
            // each toggle is logged as the option number followed by C (checked) or U (unchecked)
            String optionSeparator = "U";
            if (isChecked) {
                optionSeparator = "C";
                // A null or empty list is replaced by a new single-item list through the setter.
                // Otherwise the existing list is extended in place.
                if (SessionHolder.getInstance().getQuestionList().get(position).getMultipleSelectedOption() == null ||
                        SessionHolder.getInstance().getQuestionList().get(position).getMultipleSelectedOption().size() == 0) {
                    ArrayList<String> alOption = new ArrayList<>();
                    alOption.add(value);
                    SessionHolder.getInstance().getQuestionList().get(position).setMultipleSelectedOption(alOption);
                } else {
                    // The contains check keeps each option number at most once, so the list is a
                    // set of checked options in the order they were first checked.
                    if (!SessionHolder.getInstance().getQuestionList().get(position).getMultipleSelectedOption().contains(value)) {
                        SessionHolder.getInstance().getQuestionList().get(position).getMultipleSelectedOption().add(value);
                    }
                }
                // A check always enables clear.
                tvClear.setEnabled(true);
                tvClear.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));
            } else {
                // An uncheck with no stored options only disables clear. An uncheck that removes
                // the last option leaves clear enabled and the list empty rather than null.
                if (SessionHolder.getInstance().getQuestionList().get(position).getMultipleSelectedOption() == null
                        || SessionHolder.getInstance().getQuestionList().get(position).getMultipleSelectedOption().size() <= 0) {
                    tvClear.setEnabled(false);
                    tvClear.setTextColor(mContext.getResources().getColor(R.color.omr_clear_colour_disabled));
                } else if (SessionHolder.getInstance().getQuestionList().get(position).getMultipleSelectedOption().contains(value)) {
                    // remove(Object) is chosen because value is a String, so "2" is removed by
                    // equality and not treated as an index.
                    SessionHolder.getInstance().getQuestionList().get(position).getMultipleSelectedOption().remove(value);
                }
            }
            // Every toggle is appended, including unchecks. Checking 2, checking 4, then
            // unchecking 2 gives "2C,4C,2U" while the selected list ends as ["4"].
            if (TextUtils.isEmpty(SessionHolder.getInstance().getQuestionList().get(position).getUserAnswerOptionOrder())) {
                SessionHolder.getInstance().getQuestionList().get(position).setUserAnswerOptionOrder(value + optionSeparator);
            } else {
                SessionHolder.getInstance().getQuestionList().get(position).setUserAnswerOptionOrder(SessionHolder.getInstance().getQuestionList().get(position).getUserAnswerOptionOrder()
                        + "," + value + optionSeparator);
            }
            // Notifies once per toggle, after both the list and the history are updated.
            mListner.onIndexChanged(position);
        }
    }

    /**
     * Records one fill-in blank's choice. fibCount is the blank index 0 to 5 used as the map key,
     * and tvOption is that blank's echo text.
     */
    private void updateFibAnswer(RadioGroup radioGroup, int checkedId,
                                 int position, TextView tvOption, int fibCount, TextView tvClear) {
        // clearCheck reports an id of -1, for which findViewById returns null. Clearing a group,
        // whether during bind or from the clear control, therefore stores nothing.
        View radioButton = radioGroup.findViewById(checkedId);
        if (radioButton != null && radioButton.isPressed()) {
            // The stored value is the button's place among the group's children, not its id or
            // label. It is the same index onBindViewHolder later passes to getChildAt.
            int index = radioGroup.indexOfChild(radioButton);
            if (index != -1) {
                HashMap<Integer, Integer> fibValues = SessionHolder.getInstance().getQuestionList().get(position).getHashMapFIBValues();
                // The first answer on a question creates the map. The setter call below is what
                // stores a new map on the attempt.
                if (fibValues == null) {
                    fibValues = new HashMap<>();
                }
                // put replaces any earlier choice for the same blank. Choosing child 2 and then
                // child 5 in the first blank leaves {0: 5}.
                fibValues.put(fibCount, index);
                SessionHolder.getInstance().getQuestionList().get(position).setHashMapFIBValues(fibValues);
                mListner.onIndexChanged(position);
                // Echoes the child index as plain text, so choosing the third button in a group
                // shows "2".
                tvOption.setText(index + "");
                tvClear.setEnabled(true);
                tvClear.setTextColor(mContext.getResources().getColor(R.color.omr_pink_color));
            }
        }
    }

    /**
     * Shows the first columnACount matrix rows in order and hides the rest. For example, a count
     * of 3 shows rows A, B and C.
     */
    private void updateMatrixRows(OmrViewHolder holder,
                                  QuestionAttempt questionAttempt) {
        // Counts 0 to 6 each set all six rows. Any other count matches no case and leaves row
        // visibility as a previous bind set it.
        switch (questionAttempt.getColumnACount()) {
            case 0:
                holder.matrixRowA.setVisibility(View.GONE);
                holder.matrixRowB.setVisibility(View.GONE);
                holder.matrixRowC.setVisibility(View.GONE);
                holder.matrixRowD.setVisibility(View.GONE);
                holder.matrixRowE.setVisibility(View.GONE);
                holder.matrixRowF.setVisibility(View.GONE);
                break;
            case 1:
                holder.matrixRowA.setVisibility(View.VISIBLE);
                holder.matrixRowB.setVisibility(View.GONE);
                holder.matrixRowC.setVisibility(View.GONE);
                holder.matrixRowD.setVisibility(View.GONE);
                holder.matrixRowE.setVisibility(View.GONE);
                holder.matrixRowF.setVisibility(View.GONE);
                break;
            case 2:
                holder.matrixRowA.setVisibility(View.VISIBLE);
                holder.matrixRowB.setVisibility(View.VISIBLE);
                holder.matrixRowC.setVisibility(View.GONE);
                holder.matrixRowD.setVisibility(View.GONE);
                holder.matrixRowE.setVisibility(View.GONE);
                holder.matrixRowF.setVisibility(View.GONE);
                break;
            case 3:
                holder.matrixRowA.setVisibility(View.VISIBLE);
                holder.matrixRowB.setVisibility(View.VISIBLE);
                holder.matrixRowC.setVisibility(View.VISIBLE);
                holder.matrixRowD.setVisibility(View.GONE);
                holder.matrixRowE.setVisibility(View.GONE);
                holder.matrixRowF.setVisibility(View.GONE);
                break;
            case 4:
                holder.matrixRowA.setVisibility(View.VISIBLE);
                holder.matrixRowB.setVisibility(View.VISIBLE);
                holder.matrixRowC.setVisibility(View.VISIBLE);
                holder.matrixRowD.setVisibility(View.VISIBLE);
                holder.matrixRowE.setVisibility(View.GONE);
                holder.matrixRowF.setVisibility(View.GONE);
                break;
            case 5:
                holder.matrixRowA.setVisibility(View.VISIBLE);
                holder.matrixRowB.setVisibility(View.VISIBLE);
                holder.matrixRowC.setVisibility(View.VISIBLE);
                holder.matrixRowD.setVisibility(View.VISIBLE);
                holder.matrixRowE.setVisibility(View.VISIBLE);
                holder.matrixRowF.setVisibility(View.GONE);
                break;
            case 6:
                holder.matrixRowA.setVisibility(View.VISIBLE);
                holder.matrixRowB.setVisibility(View.VISIBLE);
                holder.matrixRowC.setVisibility(View.VISIBLE);
                holder.matrixRowD.setVisibility(View.VISIBLE);
                holder.matrixRowE.setVisibility(View.VISIBLE);
                holder.matrixRowF.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Looks up every widget of every panel once, when the row is created, so the shared layout
     * must contain all of these ids. The holder keeps only view references; all answer state lives
     * in the session's QuestionAttempt objects.
     */
    public static class OmrViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shows the question number; the order type hides it.
         */
        private final TextView mTvQuestionText;
        //View for matrix question type
        View matrixContainer;
        View multiChoiceContainer;
        private CheckBox checkBoxMatrixA_p;
        private CheckBox checkBoxMatrixA_q;
        private CheckBox checkBoxMatrixA_r;
        private CheckBox checkBoxMatrixA_s;
        private CheckBox checkBoxMatrixA_t;
        private CheckBox checkBoxMatrixA_u;
        private CheckBox checkBoxMatrixB_p;
        private CheckBox checkBoxMatrixB_q;
        private CheckBox checkBoxMatrixB_r;
        private CheckBox checkBoxMatrixB_s;
        private CheckBox checkBoxMatrixB_t;
        private CheckBox checkBoxMatrixB_u;
        private CheckBox checkBoxMatrixC_p;
        private CheckBox checkBoxMatrixC_q;
        private CheckBox checkBoxMatrixC_r;
        private CheckBox checkBoxMatrixC_s;
        private CheckBox checkBoxMatrixC_t;
        private CheckBox checkBoxMatrixC_u;
        private CheckBox checkBoxMatrixD_p;
        private CheckBox checkBoxMatrixD_q;
        private CheckBox checkBoxMatrixD_r;
        private CheckBox checkBoxMatrixD_s;
        private CheckBox checkBoxMatrixD_t;
        private CheckBox checkBoxMatrixD_u;
        private CheckBox checkBoxMatrixE_p;
        private CheckBox checkBoxMatrixE_q;
        private CheckBox checkBoxMatrixE_r;
        private CheckBox checkBoxMatrixE_s;
        private CheckBox checkBoxMatrixE_t;
        private CheckBox checkBoxMatrixE_u;
        private CheckBox checkBoxMatrixF_p;
        private CheckBox checkBoxMatrixF_q;
        private CheckBox checkBoxMatrixF_r;
        private CheckBox checkBoxMatrixF_s;
        private CheckBox checkBoxMatrixF_t;
        private CheckBox checkBoxMatrixF_u;
        /**
         * Whole matrix rows A to F, shown or hidden by updateMatrixRows according to the
         * first-column count.
         */
        LinearLayout matrixRowA, matrixRowB, matrixRowC, matrixRowD, matrixRowE, matrixRowF;
        /**
         * The click target for clearing. Binds also change its layout params and padding for each
         * panel type.
         */
        private LinearLayout mClearContainer;
        View rootView;
        /**
         * A strip whose background alternates by position for radio and checkbox rows and is white
         * for the other types.
         */
        private LinearLayout mRowDivider;
        View radioContainer;
        /**
         * Radio buttons A to F. Their tags hold option numbers 1 to 6, and their places in
         * radioGroup give the stored answer.
         */
        private RadioButton radioButtonA;
        private RadioButton radioButtonB;
        private RadioButton radioButtonC;
        private RadioButton radioButtonD;
        private RadioButton radioButtonE;
        private RadioButton radioButtonF;
        public RadioGroup radioGroup;
        private CheckBox checkBoxA;
        private CheckBox checkBoxB;
        private CheckBox checkBoxC;
        private CheckBox checkBoxD;
        private CheckBox checkBoxE;
        private CheckBox checkBoxF;
        /**
         * Its enabled state marks whether the row holds a stored answer; the clear container's
         * click listener acts only when it is enabled.
         */
        private TextView mTvClearText;
        View fibContainer;
        /**
         * Fill-in blank columns 1 to 6, whose tags are compared with the question's option count.
         */
        private LinearLayout fib1;
        private LinearLayout fib2;
        private LinearLayout fib3;
        private LinearLayout fib4;
        private LinearLayout fib5;
        private LinearLayout fib6;
        /**
         * One radio group per fill-in blank; the chosen child's index is what gets stored.
         */
        private RadioGroup fibRadioGroup1;
        private RadioGroup fibRadioGroup2;
        private RadioGroup fibRadioGroup3;
        private RadioGroup fibRadioGroup4;
        private RadioGroup fibRadioGroup5;
        private RadioGroup fibRadioGroup6;
        /**
         * Echo texts that show each blank's chosen child index.
         */
        private TextView tvFIBoption1;
        private TextView tvFIBoption2;
        private TextView tvFIBoption3;
        private TextView tvFIBoption4;
        private TextView tvFIBoption5;
        private TextView tvFIBoption6;

        /**
         * findViewById is cast straight to each widget class. A layout whose views have other
         * types at these ids would fail here with a ClassCastException.
         */
        public OmrViewHolder(View itemView) {
            super(itemView);
            mTvQuestionText = (TextView) itemView.findViewById(R.id.question_no);
            radioContainer = itemView.findViewById(R.id.omr_radiobutton_container);
            multiChoiceContainer = itemView.findViewById(R.id.omr_multichoice_container);
            matrixContainer = itemView.findViewById(R.id.omr_matrix_container);
            mTvClearText = (TextView) itemView.findViewById(R.id.tv_clear);
            mClearContainer = (LinearLayout) itemView.findViewById(R.id.clear_container);
            rootView = itemView;
            fibContainer = itemView.findViewById(R.id.omr_fib_container);
            mRowDivider = (LinearLayout) itemView.findViewById(R.id.row_divider);
            radioGroup = (RadioGroup) itemView.findViewById(R.id.rbGroup);
            radioButtonA = (RadioButton) itemView.findViewById(R.id.radio_A);
            radioButtonB = (RadioButton) itemView.findViewById(R.id.radio_B);
            radioButtonC = (RadioButton) itemView.findViewById(R.id.radio_C);
            radioButtonD = (RadioButton) itemView.findViewById(R.id.radio_D);
            radioButtonE = (RadioButton) itemView.findViewById(R.id.radio_E);
            radioButtonF = (RadioButton) itemView.findViewById(R.id.radio_F);
            checkBoxA = (CheckBox) itemView.findViewById(R.id.checkBox_A);
            checkBoxB = (CheckBox) itemView.findViewById(R.id.checkBox_B);
            checkBoxC = (CheckBox) itemView.findViewById(R.id.checkBox_C);
            checkBoxD = (CheckBox) itemView.findViewById(R.id.checkBox_D);
            checkBoxE = (CheckBox) itemView.findViewById(R.id.checkBox_E);
            checkBoxF = (CheckBox) itemView.findViewById(R.id.checkBox_F);
            fib1 = (LinearLayout) itemView.findViewById(R.id.fib_columan_1);
            fib2 = (LinearLayout) itemView.findViewById(R.id.fib_columan_2);
            fib3 = (LinearLayout) itemView.findViewById(R.id.fib_columan_3);
            fib4 = (LinearLayout) itemView.findViewById(R.id.fib_columan_4);
            fib5 = (LinearLayout) itemView.findViewById(R.id.fib_columan_5);
            fib6 = (LinearLayout) itemView.findViewById(R.id.fib_columan_6);
            fibRadioGroup1 = (RadioGroup) itemView.findViewById(R.id.rbGroup1);
            fibRadioGroup2 = (RadioGroup) itemView.findViewById(R.id.rbGroup2);
            fibRadioGroup3 = (RadioGroup) itemView.findViewById(R.id.rbGroup3);
            fibRadioGroup4 = (RadioGroup) itemView.findViewById(R.id.rbGroup4);
            fibRadioGroup5 = (RadioGroup) itemView.findViewById(R.id.rbGroup5);
            fibRadioGroup6 = (RadioGroup) itemView.findViewById(R.id.rbGroup6);
            tvFIBoption1 = (TextView) itemView.findViewById(R.id.tv_option1);
            tvFIBoption2 = (TextView) itemView.findViewById(R.id.tv_option2);
            tvFIBoption3 = (TextView) itemView.findViewById(R.id.tv_option3);
            tvFIBoption4 = (TextView) itemView.findViewById(R.id.tv_option4);
            tvFIBoption5 = (TextView) itemView.findViewById(R.id.tv_option5);
            tvFIBoption6 = (TextView) itemView.findViewById(R.id.tv_option6);

            checkBoxMatrixA_p = (CheckBox) itemView.findViewById(R.id.matrix_a_checkbox_p);
            checkBoxMatrixA_q = (CheckBox) itemView.findViewById(R.id.matrix_a_checkbox_q);
            checkBoxMatrixA_r = (CheckBox) itemView.findViewById(R.id.matrix_a_checkbox_r);
            checkBoxMatrixA_s = (CheckBox) itemView.findViewById(R.id.matrix_a_checkbox_s);
            checkBoxMatrixA_t = (CheckBox) itemView.findViewById(R.id.matrix_a_checkbox_t);
            checkBoxMatrixA_u = (CheckBox) itemView.findViewById(R.id.matrix_a_checkbox_u);
            checkBoxMatrixB_p = (CheckBox) itemView.findViewById(R.id.matrix_b_checkbox_p);
            checkBoxMatrixB_q = (CheckBox) itemView.findViewById(R.id.matrix_b_checkbox_q);
            checkBoxMatrixB_r = (CheckBox) itemView.findViewById(R.id.matrix_b_checkbox_r);
            checkBoxMatrixB_s = (CheckBox) itemView.findViewById(R.id.matrix_b_checkbox_s);
            checkBoxMatrixB_t = (CheckBox) itemView.findViewById(R.id.matrix_b_checkbox_t);
            checkBoxMatrixB_u = (CheckBox) itemView.findViewById(R.id.matrix_b_checkbox_u);
            checkBoxMatrixC_p = (CheckBox) itemView.findViewById(R.id.matrix_c_checkbox_p);
            checkBoxMatrixC_q = (CheckBox) itemView.findViewById(R.id.matrix_c_checkbox_q);
            checkBoxMatrixC_r = (CheckBox) itemView.findViewById(R.id.matrix_c_checkbox_r);
            checkBoxMatrixC_s = (CheckBox) itemView.findViewById(R.id.matrix_c_checkbox_s);
            checkBoxMatrixC_t = (CheckBox) itemView.findViewById(R.id.matrix_c_checkbox_t);
            checkBoxMatrixC_u = (CheckBox) itemView.findViewById(R.id.matrix_c_checkbox_u);
            checkBoxMatrixD_p = (CheckBox) itemView.findViewById(R.id.matrix_d_checkbox_p);
            checkBoxMatrixD_q = (CheckBox) itemView.findViewById(R.id.matrix_d_checkbox_q);
            checkBoxMatrixD_r = (CheckBox) itemView.findViewById(R.id.matrix_d_checkbox_r);
            checkBoxMatrixD_s = (CheckBox) itemView.findViewById(R.id.matrix_d_checkbox_s);
            checkBoxMatrixD_t = (CheckBox) itemView.findViewById(R.id.matrix_d_checkbox_t);
            checkBoxMatrixD_u = (CheckBox) itemView.findViewById(R.id.matrix_d_checkbox_u);
            checkBoxMatrixE_p = (CheckBox) itemView.findViewById(R.id.matrix_e_checkbox_p);
            checkBoxMatrixE_q = (CheckBox) itemView.findViewById(R.id.matrix_e_checkbox_q);
            checkBoxMatrixE_r = (CheckBox) itemView.findViewById(R.id.matrix_e_checkbox_r);
            checkBoxMatrixE_s = (CheckBox) itemView.findViewById(R.id.matrix_e_checkbox_s);
            checkBoxMatrixE_t = (CheckBox) itemView.findViewById(R.id.matrix_e_checkbox_t);
            checkBoxMatrixE_u = (CheckBox) itemView.findViewById(R.id.matrix_e_checkbox_u);
            checkBoxMatrixF_p = (CheckBox) itemView.findViewById(R.id.matrix_f_checkbox_p);
            checkBoxMatrixF_q = (CheckBox) itemView.findViewById(R.id.matrix_f_checkbox_q);
            checkBoxMatrixF_r = (CheckBox) itemView.findViewById(R.id.matrix_f_checkbox_r);
            checkBoxMatrixF_s = (CheckBox) itemView.findViewById(R.id.matrix_f_checkbox_s);
            checkBoxMatrixF_t = (CheckBox) itemView.findViewById(R.id.matrix_f_checkbox_t);
            checkBoxMatrixF_u = (CheckBox) itemView.findViewById(R.id.matrix_f_checkbox_u);
            matrixRowA = (LinearLayout) itemView.findViewById(R.id.matrix_row_a);
            matrixRowB = (LinearLayout) itemView.findViewById(R.id.matrix_row_b);
            matrixRowC = (LinearLayout) itemView.findViewById(R.id.matrix_row_c);
            matrixRowD = (LinearLayout) itemView.findViewById(R.id.matrix_row_d);
            matrixRowE = (LinearLayout) itemView.findViewById(R.id.matrix_row_e);
            matrixRowF = (LinearLayout) itemView.findViewById(R.id.matrix_row_f);

        }
    }

    /**
     * Reports 0 when the session list is null or empty, so no row is bound in that case. Otherwise
     * it is the list's size.
     */
    @Override
    public int getItemCount() {
        if (SessionHolder.getInstance().getQuestionList() != null && SessionHolder.getInstance().getQuestionList().size() > 0) {
            return SessionHolder.getInstance().getQuestionList().size();
        } else {
            return 0;
        }
    }

    /**
     * No header rows: the scroll bar is given a header height and row height of 0, and isHeader
     * returns false for every index.
     */
    @Override
    public int getHeaderHeight() {
        return 0;
    }

    @Override
    public int getRowHeight() {
        return 0;
    }

    /**
     * Passed through to the scroll manager, so it needs initScrollManager to have run first.
     */
    @Override
    public int getTotalDepth() {
        return this.sectionIndexer.getTotalDepth();
    }

    /**
     * Depth lookup for one item, also passed through to the manager built by initScrollManager.
     */
    @Override
    public int getDepthForItem(int index) {
        return this.sectionIndexer.getDepthForItem(index);
    }


    /**
     * Gives the scroll bar a row label. Because position + 1 is evaluated before the string is
     * appended, position 9 yields "10." rather than "91.".
     */
    @Override
    public String getCustomStringForElement(int position) {
        return position + 1 + ".";
    }

    /**
     * Builds a new manager for the given section index and lets it compute its data from this
     * adapter through calcData. Calling it again replaces the earlier manager.
     */
    @Override
    public void initScrollManager(int sectionIndex) {
        this.sectionIndexer = new com.turingtechnologies.materialscrollbar.FastScrollerUtil.HeaderScrollManager(sectionIndex);
        this.sectionIndexer.calcData(this);
    }

    /**
     * Turns a scroll fraction into an item index through the manager, which again needs
     * initScrollManager to have run first.
     */
    @Override
    public int getItemIndexForScroll(float percentage) {
        return this.sectionIndexer.getItemIndexForScroll(percentage);
    }

    /**
     * No item is ever a header, which matches the zero header height reported above.
     */
    @Override
    public boolean isHeader(int index) {
        return false;
    }
}
