/*
 * Binds ContentItems to a RecyclerView. Every row inflates one layout that holds both an
 * audio-video tile and a test tile. bindTestItem chooses which one is visible from the item's
 * IsAssessment flag. For test tiles, it sets the lock glyph and whether the solution area is
 * enabled from the subscription type, a per-user unlock preference and the product's online state.
 * Clicks go to the OnToggleListener with true for the test tile's top area and false for the
 * solution area and the audio-video tile. setItems must be called before the RecyclerView asks for
 * a count.
 */
package com.quanenia.robomateplus.learning.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenia.model.ContentItem;
import com.quanenia.robomateplus.listener.OnToggleListener;
import com.robomateplus.holyheart.R;

import java.io.File;
import java.util.ArrayList;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.HoloCircularProgressBar;
import lorritra.lorritra.PrefUtils;

public class TestListAdapter extends RecyclerView.Adapter {

    /**
     * Null until setItems is called; getItemCount and every bind dereference it.
     */
    ArrayList<ContentItem> items;
    Context context;
    /**
     * Receives every tile click as onToggle(item, flag).
     */
    OnToggleListener listener;
    /**
     * Holds the last value passed to setListHeight.
     */
    int listHeight = 0;

    public TestListAdapter(Context context, OnToggleListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so viewType is ignored.
        return createTestViewHolder(parent, viewType);
    }

    public TestViewHolder createTestViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_test_list, parent, false);
        return new TestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates TestViewHolder.
        TestViewHolder mHolder = (TestViewHolder) holder;
        bindTestItem(mHolder, position);
    }

    public void bindTestItem(TestViewHolder holder, final int position) {

        // An item is shown as audio-video unless IsAssessment is "1" or "true" in any case.
        // getIsAssessment must not be null here.
        if (!items.get(position).getIsAssessment().equalsIgnoreCase("1") && !items.get(position).getIsAssessment().equalsIgnoreCase("True")) {
            holder.testDataLayout.setVisibility(View.GONE);
            holder.avLayout.setVisibility(View.VISIBLE);
            CommonUtils.setTextViewStyle(context, holder.avPlayView, ">", Color.WHITE, 0, -1);
            CommonUtils.setTypeface2(context, holder.avTitleView, context.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(context, holder.avDurationView, context.getString(R.string.opensans_regular_2));

            RelativeLayout.LayoutParams params;
            // Fixed width and height from dimens apply only when neither isMobileUserAgent nor
            // isPortraitModeEnabled is true. Margins are raw pixels.
            if (!CommonUtils.isMobileUserAgent(context) && !CommonUtils.isPortraitModeEnabled(context)) {
                params = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.test_list_width), (int) context.getResources().getDimension(R.dimen.test_list_Height));
                params.setMargins(0, 30, 20, 0);
                holder.getMainContainer().setLayoutParams(params);

                 params = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.test_list_width), (int) context.getResources().getDimension(R.dimen.test_av_list_Height));
                 params.setMargins(0,0, 20, 0);
                holder.avLayout.setLayoutParams(params);
            }
            else{
                // In this branch the container takes the full width at the audio-video height, and
                // avLayout keeps whatever params it already had.
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.test_av_list_Height));
                params.setMargins(20, 10, 20, 10);
                holder.getMainContainer().setLayoutParams(params);
            }

            // "NotAvailable" is matched case-sensitively. The tile is dimmed, emptied and
            // disabled. A disabled view does not fire its OnClickListener, so the listener
            // attached at the end stays silent.
            if(items.get(position).getProductContentCode().equals("NotAvailable")) {

                holder.noTileView.setVisibility(View.VISIBLE);
                holder.avTitleView.setText("");
                holder.avDurationView.setText("");
                holder.avLayout.setAlpha(0.3f);
                holder.avLayout.setEnabled(false);

            } else {
                holder.noTileView.setVisibility(View.GONE);
                holder.avLayout.setAlpha(1f);
                holder.avLayout.setEnabled(true);
                // The thumbnail sits beside the video path with ".mp4" replaced by ".jpg" (every
                // occurrence, as a regex). That path is prefixed with the sdcard pref and the
                // product code, e.g. "a/b.mp4" becomes "<sdcard>/<product>/a/b.jpg".
                String url      = items.get(position).getProductContentFileUrl().replaceAll("\\.mp4","\\.jpg");
                String filePath = PrefUtils.getStringPref("pref_key_sdcard_location", "", context)
                        + java.io.File.separator + CommonUtils.getProductCode(context) + java.io.File.separator
                        + url;
                File file = new File(filePath);
                // The background is set when the file exists. Otherwise it is cleared so a
                // recycled holder does not keep the thumbnail it already showed.
                if (file.exists()) {
                    Resources res = context.getResources();
                    // decodeFile returns null when the file cannot be decoded, in which case the
                    // drawable has no bitmap to draw.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    BitmapDrawable bd = new BitmapDrawable(res, bitmap);
                    holder.avImageView.setBackground(bd);
                } else {
                    holder.avImageView.setBackground(null);
                }
                holder.avTitleView.setText(items.get(position).getProductContentDisplayName());
                // Value and unit joined by a space, e.g. "45" and "min" give "45 min".
                holder.avDurationView.setText(items.get(position).getDimension3Value() + " " + items.get(position).getDimension3Unit());
                Log.i("Duration Value = ", items.get(position).getDimension3() + ": " + items.get(position).getDimension3Value() + " " + items.get(position).getDimension3Unit());
            }
        } else {
            // Test tile branch: the audio-video tile is hidden.
            holder.testDataLayout.setVisibility(View.VISIBLE);
            holder.avLayout.setVisibility(View.GONE);

            // The play, solution-icon and lock glyphs are styled first. The lock text set here is
            // replaced below when the tile is available and not premium.
            CommonUtils.setTextViewStyle(context, holder.getPlayView(), ">", context.getResources().getColor(R.color.test_tile_top_text_color), 0, -1);
            CommonUtils.setTextViewStyle(context, holder.getSolutionIconView(), "\u0160", context.getResources().getColor(R.color.test_tile_bottom_text_color), 0, -1);
            CommonUtils.setTextViewStyle(context, holder.getLockView(), "l", context.getResources().getColor(R.color.test_tile_top_text_color), 0, -1);
            CommonUtils.setTypeface2(context, holder.getTitleView(), context.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(context, holder.getVolumeView(), context.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(context, holder.getQuestionsValueView(), context.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(context, holder.getMarksValueView(), context.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(context, holder.getAttemptValueView(), context.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(context, holder.getQuestionsLabelView(), context.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(context, holder.getMarksLabelView(), context.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(context, holder.getAttemptLabelView(), context.getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(context, holder.getSolutionView(), context.getString(R.string.opensans_regular_2));

            CommonUtils.setTypeface2(context, holder.getDurationView(), context.getString(R.string.opensans_regular_2));

            // The two radius arrays mirror each other, putting 4 on one half of the corner entries
            // and 0 on the other, so the top layout and the solution layout are rounded at
            // opposite ends.
            holder.getTopLayout().setBackground(CommonUtils.createRoundedDrawable(context.getResources().getColor(R.color.test_list_back_top), new float[]{4.0F, 4.0F, 4.0F, 4.0F, 0.0F, 0.0F, 0.0F, 0.0F}, 1, context.getResources().getColor(R.color.test_list_back_top)));
            holder.getSolutionLayout().setBackground(CommonUtils.createRoundedDrawable(context.getResources().getColor(R.color.test_list_back_bottom), new float[]{0.0F, 0.0F, 0.0F, 0.0F, 4.0F, 4.0F, 4.0F, 4.0F}, 1, context.getResources().getColor(R.color.gray)));

            holder.getLockView().setVisibility(View.VISIBLE);

            if (items.get(position).getProductContentCode().equals("NotAvailable")) {
                holder.noTileView.setVisibility(View.VISIBLE);
                holder.testDataLayout.setEnabled(false);
                holder.getTopLayout().setEnabled(false);
                holder.getSolutionLayout().setEnabled(false);
                holder.testDataLayout.setAlpha(0.4f);
            } else {
                // The solution layout's enabled state is not set here; each subscription branch
                // below sets it.
                holder.testDataLayout.setEnabled(true);
                holder.getTopLayout().setEnabled(true);
                holder.testDataLayout.setAlpha(1f);
                holder.noTileView.setVisibility(View.GONE);
                holder.titleView.setText(items.get(position).getProductContentDisplayName());
                holder.getDurationView().setText(items.get(position).getDimension3() + ": " + items.get(position).getDimension3Value() + " " + items.get(position).getDimension3Unit());
                holder.getTestTypeView().setText(items.get(position).getTestCategoryName());
                holder.getQuestionsValueView().setText(items.get(position).getDimension2Value());
                // Empty marks show "0". A value with a decimal point is reformatted to two places,
                // e.g. "12.5" becomes "12.50", while "12" is left as is. Float.parseFloat throws
                // on a non-numeric value such as "1.2.3". String.format uses the default locale,
                // so the separator can differ.
                String marksObtained = items.get(position).getTotalMarks();
                if (TextUtils.isEmpty(marksObtained))
                    marksObtained = "0";
                else if (marksObtained.contains("."))
                    marksObtained = String.format("%.2f", Float.parseFloat(marksObtained));
                holder.getMarksValueView().setText(marksObtained);
                // An empty attempt count shows as "0".
                holder.getAttemptValueView().setText(TextUtils.isEmpty(items.get(position).getTestAttemptCount()) ? "0" : items.get(position).getTestAttemptCount());

                // For the PRIMIUM subscription type, both areas stay clickable but are drawn at
                // 0.4 alpha with the "l" glyph. A solution tap reports false to the listener.
                if (CommonUtils.getSubscriptionType(context).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUM.toString())) {
                    CommonUtils.setTextViewStyle(context, holder.getLockView(), "l", context.getResources().getColor(R.color.test_tile_top_text_color), 0, -1);
                    holder.getTopLayout().setEnabled(true);
                    holder.getTopLayout().setAlpha(0.4f);
                    holder.getSolutionLayout().setEnabled(true);
                    holder.getSolutionLayout().setAlpha(0.4f);
                    holder.getSolutionLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onToggle(items.get(position), false);
                        }
                    });
                } else {
                    // The preference key joins user code and product code as
                    // "<user>_<product>_unlock_content" and defaults to false when absent.
                    Boolean isUnlockedContent = PrefUtils.getBooleanPref(String.format("%1$s_%2$s_unlock_content", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)), false, context);
                    // Gating applies only when the content is not unlocked and the product is not
                    // online. Solution status "R" enables the solution. Otherwise no attempts
                    // disables it, and any other non-null status except "L" enables it. Null
                    // status with attempts, or "L", disables it.
                    if (!isUnlockedContent && !CommonUtils.isProductOnline(context)) {
                        if (items.get(position).getSolutionStatus() != null && items.get(position).getSolutionStatus().equalsIgnoreCase("R")) {
                            holder.getSolutionLayout().setEnabled(true);
                            holder.getSolutionLayout().setAlpha(1f);
                            holder.getSolutionLayout().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    listener.onToggle(items.get(position), false);
                                }
                            });
                        } else if (TextUtils.isEmpty(items.get(position).getTestAttemptCount())) {
                            holder.getSolutionLayout().setEnabled(false);
                            holder.getSolutionLayout().setAlpha(0.4f);
                        } else if (items.get(position).getSolutionStatus() != null && !items.get(position).getSolutionStatus().equalsIgnoreCase("L")) {
                            holder.getSolutionLayout().setEnabled(true);
                            holder.getSolutionLayout().setAlpha(1f);
                            holder.getSolutionLayout().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    listener.onToggle(items.get(position), false);
                                }
                            });
                        } else {
                            holder.getSolutionLayout().setEnabled(false);
                            holder.getSolutionLayout().setAlpha(0.4f);
                        }
                        // && binds tighter than ||, so this reads as (content status "R") or (any
                        // attempt count). For example, status "L" with attempts "2" still shows
                        // "u" and enables the top area.
                        if (items.get(position).getContentStatus() != null && items.get(position).getContentStatus().equalsIgnoreCase("R") || !TextUtils.isEmpty(items.get(position).getTestAttemptCount())) {
                            CommonUtils.setTextViewStyle(context, holder.getLockView(), "u", context.getResources().getColor(R.color.test_tile_top_text_color), 0, -1);
                            holder.getTopLayout().setEnabled(true);
                            holder.getTopLayout().setAlpha(1f);
                        } else {
                            CommonUtils.setTextViewStyle(context, holder.getLockView(), "l", context.getResources().getColor(R.color.test_tile_top_text_color), 0, -1);
                            holder.getTopLayout().setEnabled(false);
                            holder.getTopLayout().setAlpha(0.4f);
                        }
                    } else {
                        // Unlocked or online: the solution area is enabled and shows "u". The top
                        // area was already enabled above, so only its alpha is reset.
                        holder.getTopLayout().setAlpha(1f);
                        holder.getSolutionLayout().setEnabled(true);
                        holder.getSolutionLayout().setAlpha(1f);
                        CommonUtils.setTextViewStyle(context, holder.getLockView(), "u", context.getResources().getColor(R.color.test_tile_top_text_color), 0, -1);
                        holder.getSolutionLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onToggle(items.get(position), false);
                            }
                        });
                    }
                }

            }

            RelativeLayout.LayoutParams params;
            // On the fixed-size layout, noTileView copies the width and height that testDataLayout
            // currently has, so the placeholder covers the test data area.
            if (!CommonUtils.isMobileUserAgent(context) && !CommonUtils.isPortraitModeEnabled(context)) {
                params = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.test_list_width), (int) context.getResources().getDimension(R.dimen.test_list_Height));
                params.setMargins(0, 30,  40, 0);
                holder.getMainContainer().setLayoutParams(params);
                RelativeLayout.LayoutParams noTileLayout = new RelativeLayout.LayoutParams(holder.testDataLayout.getLayoutParams().width, holder.testDataLayout.getLayoutParams().height);
                holder.noTileView.setLayoutParams(noTileLayout);

            } else {
                // Here noTileView is given the very same LayoutParams instance as the main
                // container, so both share one size and one set of margins.
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.test_list_Height));
                params.setMargins(20, 0, 20, 10);
                holder.getMainContainer().setLayoutParams(params);
                holder.noTileView.setLayoutParams(params);
                setListHeight((int) context.getResources().getDimension(R.dimen.test_list_Height));
            }
        }


        // These listeners are attached for every item in both branches. They report the item at
        // the position bound here, with true from the top area and false from the audio-video
        // tile.
        holder.getTopLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onToggle(items.get(position), true);
            }
        });
        holder.avLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onToggle(items.get(position), false);
            }
        });
    }

    /**
     * Only replaces the reference; no change notification is sent here.
     */
    public void setItems(ArrayList<ContentItem> items) {
        this.items = items;
    }

    /**
     * Each holder carries the views of both tile kinds, since one layout serves audio-video and
     * test items alike.
     */
    public static class TestViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, volumeView, playView;
        TextView questionsValueView, marksValueView, attemptValueView;
        TextView questionsLabelView, marksLabelView, attemptLabelView;
        TextView lockView, solutionIconView, solutionView, durationView, testTypeView;
        RelativeLayout mainContainer, topLayout;
        LinearLayout solutionLayout, testDataLayout;

        HoloCircularProgressBar progressBar;

        RelativeLayout avLayout;
        TextView avPlayView, avTitleView, avDurationView, noTileView;
        RelativeLayout avContainer;
        ImageView avImageView;

        public TestViewHolder(View v) {
            super(v);
            this.titleView = (TextView) v.findViewById(R.id.txtTitle);
            this.volumeView = (TextView) v.findViewById(R.id.txtVolume);
            this.playView = (TextView) v.findViewById(R.id.txtPlay);
            this.questionsValueView = (TextView) v.findViewById(R.id.txtQuestionsValue);
            this.marksValueView = (TextView) v.findViewById(R.id.txtMarksValue);
            this.attemptValueView = (TextView) v.findViewById(R.id.txtAttemptValue);
            this.questionsLabelView = (TextView) v.findViewById(R.id.txtQuestions);
            this.marksLabelView = (TextView) v.findViewById(R.id.txtMarks);
            this.attemptLabelView = (TextView) v.findViewById(R.id.txtAttempt);
            this.lockView = (TextView) v.findViewById(R.id.txtLock);
            this.solutionIconView = (TextView) v.findViewById(R.id.txtSolutionIcon);
            this.solutionView = (TextView) v.findViewById(R.id.txtSolution);
            this.durationView = (TextView) v.findViewById(R.id.txtDuration);
            this.mainContainer = (RelativeLayout) v.findViewById(R.id.mainContainer);
            this.solutionLayout = (LinearLayout) v.findViewById(R.id.lnrSolution);
            this.topLayout = (RelativeLayout) v.findViewById(R.id.rltTop);
            this.progressBar = (HoloCircularProgressBar) v.findViewById(R.id.progress_tests);
            this.testTypeView = (TextView) v.findViewById(R.id.txtTestType);
            this.testDataLayout = (LinearLayout) v.findViewById(R.id.test_data);

            this.avLayout = (RelativeLayout) v.findViewById(R.id.avLecture);
            this.avPlayView = (TextView) v.findViewById(R.id.txtPlay_av);
            this.avTitleView = (TextView) v.findViewById(R.id.avtxtTitle);
            this.avDurationView = (TextView) v.findViewById(R.id.avtxtduration);
            this.avContainer = (RelativeLayout) v.findViewById(R.id.avRlContainer);
            this.avImageView = (ImageView) v.findViewById(R.id.avImageView);
            this.noTileView = (TextView) v.findViewById(R.id.txtNoTile);
        }

        /**
         * These getters are private, but the enclosing adapter can still call them because Java
         * lets an outer class reach a nested class's private members.
         */
        private TextView getTitleView() {
            return titleView;
        }

        private TextView getVolumeView() {
            return volumeView;
        }

        private TextView getPlayView() {
            return playView;
        }

        private TextView getQuestionsValueView() {
            return questionsValueView;
        }

        private TextView getMarksValueView() {
            return marksValueView;
        }

        private TextView getAttemptValueView() {
            return attemptValueView;
        }

        private TextView getQuestionsLabelView() {
            return questionsLabelView;
        }

        private TextView getMarksLabelView() {
            return marksLabelView;
        }

        private TextView getAttemptLabelView() {
            return attemptLabelView;
        }

        private TextView getSolutionIconView() {
            return solutionIconView;
        }

        private TextView getSolutionView() {
            return solutionView;
        }

        private TextView getLockView() {
            return lockView;
        }

        private RelativeLayout getTopLayout() {
            return topLayout;
        }

        private RelativeLayout getMainContainer() {
            return mainContainer;
        }

        private LinearLayout getSolutionLayout() {
            return solutionLayout;
        }

        public TextView getDurationView() {
            return durationView;
        }

        public TextView getTestTypeView() {
            return testTypeView;
        }
    }

    /**
     * Called from the mobile or portrait test-tile branch with the test tile height in pixels.
     */
    public void setListHeight(int listHeight) {
        this.listHeight = listHeight;
    }
}
