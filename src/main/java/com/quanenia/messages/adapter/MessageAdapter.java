/*
 * Feeds the message inbox list. setItems makes the caller's list the displayed one and keeps a
 * full copy, filter rebuilds the displayed list from that copy, and bindMessage draws each row. A
 * row shows a coloured initial badge, title, subtitle or a no-subject string, content, role name
 * and a reformatted date. It also shows an attachment glyph when a URL exists and a compose glyph
 * on rows titled "Me", with a bold title when unread. Clicks send the message, position and four
 * row views to the ViewUpdateListener. On non-mobile user agents the row at selectedPosition is
 * highlighted.
 */
package com.quanenia.messages.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenia.session.AppResources;
import com.quanenia.callback.ViewUpdateListener;
import com.quanenia.model.Message2;
import com.quanenia.messages.MessageColors;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.CustomCircularImageView;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    static Context context;
    /**
     * Starts at 0, so on non-mobile user agents the first row is highlighted before any selection
     * is made.
     */
    int selectedPosition = 0;
    ViewUpdateListener listener;
    private CopyOnWriteArrayList<Message2> mList;
    /**
     * Holds every message given to setItems, so a filter can be undone after the displayed list
     * has been cleared.
     */
    private CopyOnWriteArrayList<Message2> mFullList;

    public MessageAdapter(Context context, ViewUpdateListener listener) {
        MessageAdapter.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (mList != null && mList.size() > 0) ? mList.size() : 0;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        MessageViewHolder holder = inflateViewHolder(viewGroup, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, final int position) {
        bindMessage(holder, position);
    }

    public void bindMessage(final MessageViewHolder holder, final int position) {
        // The badge letter is the title's first character, or "." when the title is null or empty;
        // "alice" becomes "A" after the uppercase call below.
        String userName = TextUtils.isEmpty(mList.get(position).getTitle()) ? "." : mList.get(position).getTitle().charAt(0) + "";
        // The colour follows the row position, not the message, so a message can change colour
        // when filtering moves it.
        int color = MessageColors.PALETTE.pickColor(position);
        holder.userPicText.setText(userName.toUpperCase());
        holder.userPicText.setTextColor(Color.WHITE);
        holder.userPicText.setBackground(CommonUtils.createOvalDrawable(color, color, 1));
        holder.titleView.setText(android.text.TextUtils.isEmpty(mList.get(position).getTitle()) ? "." : mList.get(position).getTitle());
        holder.subtitleView.setText(mList.get(position).getSubTitle());
        holder.contentView.setText(mList.get(position).getContent());
        try {
            // The input is a local timestamp with a literal T and no zone; the output puts day,
            // month name and year above a 12-hour time with an AM/PM marker.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy\nhh:mm aa");
            Date date = inputFormat.parse(mList.get(position).getDate());
            // DateFormat.parse(String) reads from the start and may leave trailing text unread, so
            // extra characters after the seconds still parse.
            holder.dateView.setText(outputFormat.format(date));
        } catch (ParseException e) {
            // On a parse failure the raw date text is shown.
            e.printStackTrace();
            holder.dateView.setText(mList.get(position).getDate());
        }
        holder.ruleNameView.setText(mList.get(position).getRoleName());
        CommonUtils.setTextViewStyle(context, holder.attachmentIcon, "\u017a", Color.GRAY, 0, -1.0F);
        CommonUtils.setTextViewStyle(context, holder.composeIcon, "\u00b5", Color.BLACK, 0, -1.0F);

        if (android.text.TextUtils.isEmpty(mList.get(position).getAttachmentUrl())) {
            // INVISIBLE keeps the glyph's space in the layout, unlike the compose glyph below,
            // which is GONE and gives its space up.
            holder.attachmentIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.attachmentIcon.setVisibility(View.VISIBLE);
        }

        // The match is exact and case-sensitive, so only a title of "Me" shows the compose glyph.
        if ("Me".equals(mList.get(position).getTitle())) {
            holder.composeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.composeIcon.setVisibility(View.GONE);
        }

        CommonUtils.setPressableBackground(context, holder.containerLayout, 0, AppResources.ColorRes.transparent_bg, AppResources.ColorRes.all_selection_color, AppResources.ColorRes.transparent_bg, AppResources.ColorRes.transparent_bg);
        if (CommonUtils.isMobileUserAgent(context)) {
            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onViewUpdate(mList.get(position), position, holder.containerLayout, holder.userPicText, holder.titleView, holder.dateView);
                }
            });
        } else {
            // Replaces the pressable background set above with a flat colour: the selection colour
            // for selectedPosition and transparent for every other row.
            holder.containerLayout.setBackgroundColor(((this.selectedPosition == position)) ? (context.getResources().getColor(AppResources.ColorRes.all_selection_color)) : ((Color.TRANSPARENT)));
            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onViewUpdate(mList.get(position), position, holder.containerLayout, holder.userPicText, holder.titleView, holder.dateView);
                }
            });
        }
        // Read rows get the regular title font and gray secondary text; unread rows get the bold
        // font and black text throughout.
        if (mList.get(position).isRead()) {
            CommonUtils.setTypeface2(context, holder.titleView, context.getResources().getString(AppResources.StringResourceIds.opensans_regular_2));
            holder.titleView.setTextColor(context.getResources().getColor(AppResources.ColorRes.black));
            holder.subtitleView.setTextColor(context.getResources().getColor(AppResources.ColorRes.gray));
            holder.contentView.setTextColor(context.getResources().getColor(AppResources.ColorRes.gray));
            holder.ruleNameView.setTextColor(context.getResources().getColor(AppResources.ColorRes.gray));
        } else {
            CommonUtils.setTypeface2(context, holder.titleView, context.getResources().getString(AppResources.StringResourceIds.opensans_bold_3));
            holder.titleView.setTextColor(context.getResources().getColor(AppResources.ColorRes.black));
            holder.subtitleView.setTextColor(context.getResources().getColor(AppResources.ColorRes.black));
            holder.contentView.setTextColor(context.getResources().getColor(AppResources.ColorRes.black));
            holder.ruleNameView.setTextColor(context.getResources().getColor(AppResources.ColorRes.black));
        }
        // Runs after the subtitle was set, so an empty subtitle is overwritten with the no-subject
        // string.
        if (TextUtils.isEmpty(mList.get(position).getSubTitle())) {
            holder.subtitleView.setText(context.getResources().getString(AppResources.StringResourceIds.no_subject));
        }
    }

    /**
     * Substring match against lowercased titles; the query is lowercased too, so matching ignores
     * case.
     */
    public void filter(String str) {
        // A non-empty query keeps the messages whose title contains it in any case, e.g. "ali"
        // matches both "Alice" and "Natalie"; null titles never match.
        if (!android.text.TextUtils.isEmpty(str)) {
            if (mList != null) {
                // mList is the list the caller passed to setItems, so clearing and refilling here
                // also changes that list.
                mList.clear();
                for (Object obj : mFullList) {
                    if (obj instanceof Message2) {
                        Message2 item = (Message2) obj;
                        String description = item.getTitle();
                        if (description != null && description.toLowerCase().contains(str.toLowerCase())) {
                            mList.add(item);
                        }
                    }
                }
            }
        } else {
            // An empty or null query restores every message from the full copy; with no items set
            // there is nothing to restore.
            if (mList == null) return;
            mList.clear();
            mList.addAll(mFullList);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike filter and setSelectedPosition, this does not call notifyDataSetChanged.
     */
    public void setItems(CopyOnWriteArrayList<Message2> list) {
        this.mList = list;
        this.mFullList = new CopyOnWriteArrayList<>();
        // The copy is taken here, before any filtering, so it holds the complete set.
        mFullList.addAll(mList);
    }

    public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.LayoutRes.list_item_message, parent, false);
        MessageViewHolder viewHolder = new MessageViewHolder(v);
        return viewHolder;
    }

    public void setSelectedPosition(int position) {
        // Every row is redrawn because both the old and the new highlighted rows must change
        // colour.
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        CustomCircularImageView userPicImage;
        TextView userPicText;
        TextView titleView;
        TextView subtitleView;
        TextView contentView;
        TextView ruleNameView;
        TextView dateView;
        TextView attachmentIcon;
        TextView composeIcon;
        RelativeLayout containerLayout;
        View rootView;

        public MessageViewHolder(View view) {
            super(view);
            userPicImage = (CustomCircularImageView) view.findViewById(AppResources.IdRes.user_pic_image);
            userPicText = (TextView) view.findViewById(AppResources.IdRes.user_pic_text);
            titleView = (TextView) view.findViewById(AppResources.IdRes.msg_title);
            ruleNameView = (TextView) view.findViewById(AppResources.IdRes.msg_rule_name);
            subtitleView = (TextView) view.findViewById(AppResources.IdRes.msg_subtitle);
            dateView = (TextView) view.findViewById(AppResources.IdRes.msg_date);
            attachmentIcon = (TextView) view.findViewById(AppResources.IdRes.tv_attachment_icon);
            contentView = (TextView) view.findViewById(AppResources.IdRes.msg_content);
            composeIcon = (TextView) view.findViewById(AppResources.IdRes.tv_compose_icon);
            containerLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.message_list_container);
            rootView = view;
        }
    }
}
