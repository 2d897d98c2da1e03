/*
 * Fills a dashboard RecyclerView with one card per ProductDetails item: a title, an expandable
 * description, a row of icon and link actions, and a single play or buy control. bindItem picks
 * one of two states from isPurchased. A purchased item gets a play glyph, a clickable title and an
 * optional webinar row. Any other item gets a rounded BUY button and no webinar row. Taps are
 * passed to the ItemCallback together with the item, and most of them also pass its position, so
 * the owner decides what each action does.
 */
package com.quanenia.roboassessment.dynamicTest.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import com.quanenia.roboassessment.R2;
import com.quanenia.roboassessment.callback.ItemCallback;
import com.quanenia.roboassessment.model.ProductDetails;

import java.util.List;

import lorritra.lorritra.CommonUtils;

public class DashboardAdapter extends RecyclerView.Adapter {


    Context context;
    /**
     * Set by setItems. getItemCount reports 0 while it is null.
     */
    List<ProductDetails> items;
    /**
     * Receives every tap: onItemRemoved for play, onItemSelected for the title, onItemChanged for
     * BUY, onItemClick for the sample paper link and onProductSelected for the sample report link.
     */
    ItemCallback listener;

    public DashboardAdapter(Context context, ItemCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DashboardHolder) holder, position);
    }

    /**
     * Typefaces, texts and listeners are set on every bind rather than once in the holder, because
     * RecyclerView reuses holders for different positions.
     */
    public void bindItem(final DashboardHolder holder, final int position) {

        CommonUtils.setTypeface2(context, holder.title, context.getString(R2.StringKeys.opensans_regular_2));
        CommonUtils.setTypeface2(context, holder.paper, context.getString(R2.StringKeys.opensans_regular_2));
        CommonUtils.setTypeface2(context, holder.report, context.getString(R2.StringKeys.opensans_regular_2));
        CommonUtils.setTypeface2(context, holder.details, context.getString(R2.StringKeys.opensans_regular_2));
        CommonUtils.setTypeface2(context, holder.viewMore, context.getString(R2.StringKeys.opensans_regular_2));
        CommonUtils.setTypeface2(context, holder.webinar, context.getString(R2.StringKeys.opensans_regular_2));
        CommonUtils.setTypeface2(context, holder.prePaper, context.getString(R2.StringKeys.opensans_regular_2));
        CommonUtils.setTypeface2(context, holder.videoLecture, context.getString(R2.StringKeys.opensans_regular_2));

        holder.title.setText(items.get(position).getTestSeriesName());
        holder.details.setText(items.get(position).getProductDescription());
        // Html.fromHtml with u tags underlines these labels so they read as links.
        holder.paper.setText(Html.fromHtml("<u>Try Sample Paper</u>"));
        holder.report.setText(Html.fromHtml("<u>Sample Report</u>"));
        CommonUtils.setPressableBackground(context, holder.container, 0, R2.color.transparent_bg, R2.color.category_list_pressed, R2.color.transparent_bg, R2.color.transparent_bg);

        //for ICONS
        CommonUtils.setTextViewStyle(context, holder.paperIcon, "\u00fc", context.getResources().getColor(R2.color.dyn_sample_paper), 0, -1.0F);
        // The five icon calls share the same color and trailing arguments, and only the
        // one-character glyph string differs.
        CommonUtils.setTextViewStyle(context, holder.reportIcon, "\u0155", context.getResources().getColor(R2.color.dyn_sample_paper), 0, -1.0F);
        CommonUtils.setTextViewStyle(context, holder.webinarIcon, "\u014c", context.getResources().getColor(R2.color.dyn_sample_paper), 0, -1.0F);
        CommonUtils.setTextViewStyle(context, holder.prePaperIcon, "\u0146", context.getResources().getColor(R2.color.dyn_sample_paper), 0, -1.0F);
        CommonUtils.setTextViewStyle(context, holder.videoLectureIcon, "j", context.getResources().getColor(R2.color.dyn_sample_paper), 0, -1.0F);

        // The label is reset to its collapsed wording on every bind, and the click listener below
        // switches it when the description toggles.
        holder.viewMore.setText(Html.fromHtml("<u>View more</u>"));

        // A purchased item gets the play glyph at the icon size and two extra click targets, the
        // play glyph and the title.
        if (items.get(position).isPurchased()) {
            // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to
            // avoid scaling it a second time.
            holder.playBuy.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R2.dimen.dyn_play_icon_size));
            CommonUtils.setTextViewStyle(context, holder.playBuy, "\u0110", context.getResources().getColor(R2.color.dyn_dashboard_play_buy), 0, -1.0F);
            holder.playBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemRemoved(items.get(position), position);
                }
            });

            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelected(items.get(position), position);
                }
            });
            // TextUtils.isEmpty treats null and an empty string alike, so the webinar row shows
            // only for a link with at least one character.
            if (!TextUtils.isEmpty(items.get(position).getWebinarLink())) {
                holder.webinarContainer.setVisibility(View.VISIBLE);
            } else {
                holder.webinarContainer.setVisibility(View.GONE);
            }
        } else {

            // An unpurchased item turns the same view into a text button. setPadding takes pixels,
            // here 20 on the left and right and 5 on the top and bottom.
            holder.playBuy.setText("BUY");
            holder.playBuy.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R2.dimen.dyn_buy_text_size));
            holder.playBuy.setPadding(20, 5, 20, 5);
            CommonUtils.setTypeface2(context, holder.playBuy, context.getString(R2.StringKeys.opensans_regular_2));
            CommonUtils.setRoundedBackground(context, holder.playBuy, 1, R2.color.transparent_bg, R2.color.dyn_dashboard_play_buy_pressed, R2.color.dyn_dashboard_play_buy, R2.color.dyn_dashboard_play_buy, 12);
            // The webinar row is hidden explicitly so that a holder last bound to a purchased item
            // does not keep showing it.
            holder.webinarContainer.setVisibility(View.GONE);
            holder.playBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemChanged(items.get(position), position);
                }
            });
        }

        // Each tap reads the expanded state from the view itself, then expands or collapses it
        // with the animation configured in DashboardHolder and swaps the label to match.
        holder.viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.details.isExpanded()) {
                    holder.details.collapse();
                    holder.viewMore.setText(Html.fromHtml("<u>View more</u>"));
                } else {
                    holder.details.expand();
                    holder.viewMore.setText(Html.fromHtml("<u>View less</u>"));
                }
            }
        });

        // The sample paper link reports only the item, without its position.
        holder.paper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(items.get(position));
            }
        });

        holder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProductSelected(items.get(position));
            }
        });
    }

    /**
     * Only stores the list and does not notify the adapter, so the caller must trigger a refresh.
     */
    public void setItems(List<ProductDetails> items) {
        this.items = items;
    }

    /**
     * One layout serves every row, and viewType is not consulted.
     */
    public DashboardHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R2.layout.list_item_dashboard, parent, false);
        return new DashboardHolder(view);
    }

    public static class DashboardHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        TextView title;
        ExpandableTextView details;
        TextView viewMore;

        TextView playBuy;

        TextView paperIcon;
        TextView reportIcon;
        TextView webinarIcon;
        TextView prePaperIcon;
        TextView videoLectureIcon;

        LinearLayout webinarContainer;
        TextView paper;
        TextView report;
        TextView webinar;
        TextView prePaper;
        TextView videoLecture;

        /**
         * Each view is found once here. The description also gets its animation settings here,
         * which apply to every later expand or collapse.
         */
        public DashboardHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R2.id.txtCategory);
            container = (LinearLayout) itemView.findViewById(R2.id.container);

            details = (ExpandableTextView) itemView.findViewById(R2.id.tv_view_details);
            // A duration of 1000 ms with linear interpolators for the expand and collapse
            // directions makes the description open and close at a constant speed over one second.
            details.setAnimationDuration(1000L);

            details.setInterpolator(new LinearInterpolator());
            details.setExpandInterpolator(new LinearInterpolator());
            details.setCollapseInterpolator(new LinearInterpolator());

            viewMore = (TextView) itemView.findViewById(R2.id.tv_view_more);

            playBuy = (TextView) itemView.findViewById(R2.id.tv_play_buy);

            paperIcon = (TextView) itemView.findViewById(R2.id.tv_paper_icon);
            reportIcon = (TextView) itemView.findViewById(R2.id.tv_report_icon);
            webinarIcon = (TextView) itemView.findViewById(R2.id.tv_webinar_icon);
            prePaperIcon = (TextView) itemView.findViewById(R2.id.tv_prePaper_icon);
            videoLectureIcon = (TextView) itemView.findViewById(R2.id.tv_videoLecture_icon);

            webinarContainer = (LinearLayout) itemView.findViewById(R2.id.webinar_container);
            paper = (TextView) itemView.findViewById(R2.id.tv_paper);
            report = (TextView) itemView.findViewById(R2.id.tv_report);
            webinar = (TextView) itemView.findViewById(R2.id.tv_webinar);
            prePaper = (TextView) itemView.findViewById(R2.id.tv_prePaper);
            videoLecture = (TextView) itemView.findViewById(R2.id.tv_videoLecture);
        }
    }

}
