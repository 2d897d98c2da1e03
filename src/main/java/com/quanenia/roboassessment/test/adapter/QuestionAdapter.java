/*
 * Draws the numbered navigation tiles for a test's questions. It reads the question list from the
 * SessionHolder singleton on every count and bind instead of keeping its own copy. iconMode, fixed
 * at construction, picks one of two layouts: a glyph tile coloured by attempt state, or a number
 * circle whose background reflects both state and selection. When clickable is set, a tap stores
 * the new selectedPosition, rebinds all rows, then calls LayoutCallback.onSelectionChanged with
 * the new and previous positions. setSelectedPosition only stores the index and triggers no
 * redraw.
 */
package com.quanenia.roboassessment.test.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanenia.session.SessionHolder;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.roboassessment.R2;
import com.quanenia.roboassessment.callback.LayoutCallback;

import lorritra.lorritra.CommonUtils;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

    /**
     * Index into the session question list, starting at 0; only the non-icon layout draws it as a
     * highlight.
     */
    int selectedPosition = 0;
    LayoutCallback listener;
    Context context;
    /**
     * iconMode must stay as it was at construction, because it chooses both the inflated layout
     * and the bind branch, and the holder views of the other layout are absent.
     */
    boolean iconMode, clickable;

    public QuestionAdapter(Context context, LayoutCallback listener, boolean iconMode, boolean isClickable) {
        this.context = context;
        this.iconMode = iconMode;
        this.listener = listener;
        this.clickable = isClickable;
    }

    @Override
    public int getItemCount() {
        // A null question list counts as 0 items.
        return SessionHolder.getInstance().getQuestionList() != null ? SessionHolder.getInstance().getQuestionList().size():0;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQuestionHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        bindQuestion(holder,position);
    }

    public void bindQuestion(QuestionViewHolder holder,final int position) {
        QuestionAttempt questionAttempt = (QuestionAttempt) SessionHolder.getInstance().getQuestionList().get(position);

        if (iconMode) {
            // Numbers are 1-based, so position 0 shows "1".
            holder.mTvQuestionText.setText(String.valueOf(position + 1));
            // The default grey glyph and black text are applied first so that a recycled tile
            // loses the previous question's styling; the branches below override them.
            CommonUtils.setTextViewStyle(context, holder.mTvQuestionIcon, "\u010E", Color.parseColor("#C1C1C1"), 0, -1f);
            holder.mTvQuestionText.setTextColor(Color.BLACK);
            // Precedence runs review mark, then skip, then submit; for example, an attempt that is
            // both marked and submitted shows the orange glyph.
            if (questionAttempt.isMarkForReview()) {
                CommonUtils.setTextViewStyle(context, holder.mTvQuestionIcon, "\u00C3", Color.parseColor("#FF8F00"), 0, -1f);
                holder.mTvQuestionText.setTextColor(Color.WHITE);
            } else if (questionAttempt.isSkip()) {
                CommonUtils.setTextViewStyle(context, holder.mTvQuestionIcon, "\u0100", Color.parseColor("#C42B27"), 0, -1f);
                holder.mTvQuestionText.setTextColor(Color.WHITE);
            } else if (questionAttempt.isSubmit()) {
                CommonUtils.setTextViewStyle(context, holder.mTvQuestionIcon, "\u00F6", Color.parseColor("#63B246"), 0, -1f);
                holder.mTvQuestionText.setTextColor(Color.WHITE);
            } else if (!questionAttempt.isSkip() && !questionAttempt.isSubmit() && TextUtils.isEmpty(questionAttempt.getUserSelectedOption())) {
                CommonUtils.setTextViewStyle(context, holder.mTvQuestionIcon, "\u010E", Color.parseColor("#C1C1C1"), 0, -1f);
                holder.mTvQuestionText.setTextColor(Color.BLACK);
            } else if (!TextUtils.isEmpty(questionAttempt.getUserSelectedOption()) && questionAttempt.isMarkForReview()) {
                CommonUtils.setTextViewStyle(context, holder.mTvQuestionIcon, "\u00C3", Color.parseColor("#63B246"), 0, -1f);
                holder.mTvQuestionText.setTextColor(Color.WHITE);
            }

            // The text view gets the same handler as the row, since a view with its own click
            // listener takes the taps inside it.
            holder.mTvQuestionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickable) {
                        // The old index is saved before it is overwritten so the callback receives
                        // both; rows are rebound before the listener runs.
                        int previousPosition = selectedPosition;
                        selectedPosition = position;
                        notifyDataSetChanged();
                        listener.onSelectionChanged(position, previousPosition);
                    }
                }
            });
        } else {
            // The text colour is reset on each bind because holders are recycled between
            // questions.
            holder.getQuestionNoView().setTextColor(context.getResources().getColor(R2.color.test_display_question_text_color));
            holder.getQuestionNoView().setText(String.valueOf(position + 1));
            // Each state first sets its solid circle, then swaps in the selected variant when this
            // row is the selected one.
            if(questionAttempt.isMarkForReview()) {
                holder.getQuestionNoView().setBackground(context.getResources().getDrawable(R2.drawable.circle_solid_mark_for_review_bg));
                if (selectedPosition == position)
                    holder.getQuestionNoView().setBackground(context.getResources().getDrawable(R2.drawable.circle_selected_mark_for_review_bg));
                holder.getQuestionNoView().setTextColor(context.getResources().getColor(R2.color.white));
            } else if(questionAttempt.isSkip()) {
                holder.getQuestionNoView().setBackground(context.getResources().getDrawable(R2.drawable.circle_solid_grey_bg));
                if (selectedPosition == position)
                    holder.getQuestionNoView().setBackground(context.getResources().getDrawable(R2.drawable.circle_test_skipped_selected_bg));
                holder.getQuestionNoView().setTextColor(context.getResources().getColor(R2.color.white));
            } else if (!questionAttempt.isSubmit() && TextUtils.isEmpty(questionAttempt.getUserSelectedOption())) {
                if (questionAttempt.isSkip() || questionAttempt.isSubmit() || !TextUtils.isEmpty(questionAttempt.getUserSelectedOption())) {
                    if (selectedPosition == position) {
                        holder.getQuestionNoView().setBackground(context.getResources().getDrawable(R2.drawable.circle_test_selected));
                        holder.getQuestionNoView().setTextColor(context.getResources().getColor(R2.color.test_display_question_text_color));
                    }
                } else {
                    holder.getQuestionNoView().setTextColor(context.getResources().getColor(R2.color.test_display_question_text_color));
                    // Clears the background so a recycled row doesn't keep a circle from an
                    // earlier question.
                    holder.getQuestionNoView().setBackground(null);
                    if (selectedPosition == position) {
                        holder.getQuestionNoView().setBackground(context.getResources().getDrawable(R2.drawable.circle_test_selected));
                    }
                }
            } else {
                // Reached when the question is submitted or an option is chosen: green circle, or
                // its selected variant.
                holder.getQuestionNoView().setBackground(context.getResources().getDrawable(R2.drawable.circle_solid_green_bg));
                if(selectedPosition == position) {
                    holder.getQuestionNoView().setBackground(context.getResources().getDrawable(R2.drawable.circle_test_submit_selected_bg));
                }
                holder.getQuestionNoView().setTextColor(context.getResources().getColor(R2.color.test_display_text_color));
            }
        }

        // The whole row handles taps in both layouts, but only while clickable is true.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable) {
                    int previousPosition = selectedPosition;
                    selectedPosition = position;
                    notifyDataSetChanged();
                    listener.onSelectionChanged(position,previousPosition);
                }
            }
        });
    }

    /**
     * viewType is ignored because the adapter has a single view type; iconMode alone decides the
     * layout.
     */
    public QuestionViewHolder createQuestionHolder(ViewGroup parent, int viewType) {
        View view;
        if (iconMode)
            view = LayoutInflater.from(parent.getContext()).inflate(R2.layout.per_question_template, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R2.layout.list_item_question_no, parent, false);

        return new QuestionViewHolder(view);
    }

    /**
     * The constructor looks up all three ids whatever the layout, so only the views present in the
     * inflated layout are non-null.
     */
    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvQuestionNo;
        private final TextView mTvQuestionIcon;
        private final TextView mTvQuestionText;

        View rootView;

        public QuestionViewHolder(View rootView) {
            super(rootView);
            tvQuestionNo = (TextView) rootView.findViewById(R2.id.txtQuestionNo);
            mTvQuestionIcon = (TextView) rootView.findViewById(R2.id.question_template_icon);
            mTvQuestionText = (TextView) rootView.findViewById(R2.id.question_template_text);
            this.rootView = rootView;
        }

        private TextView getQuestionNoView() {
            return tvQuestionNo;
        }

        private View getItemView() {
            return rootView;
        }
    }

    /**
     * return current selected item position.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Set current position.
     */
    public void setSelectedPosition(int selectedPosition) {
        // Stores the index without notifying, so the highlight moves only when rows are next
        // rebound.
        this.selectedPosition = selectedPosition;
    }
}
