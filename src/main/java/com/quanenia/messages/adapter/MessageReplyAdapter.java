/*
 * Renders message replies in a RecyclerView, one row per Message2 in the list given to
 * setMessageList. onCreateViewHolder inflates the reply row, and ReplyViewHolder looks up its
 * views. onBindViewHolder hands each row to bindReplyView, which styles the bubble by sender,
 * formats the date and builds one inflated sub-view per attachment inside the attachment
 * container. Clicks on an attachment are sent to the ViewUpdateListener with the row position and
 * the attachment. The Context given to the constructor is kept in a static field that every
 * instance shares and that binding reads.
 */
package com.quanenia.messages.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenia.session.AppResources;
import com.quanenia.callback.ViewUpdateListener;
import com.quanenia.model.Message2;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.CopyOnWriteArrayList;

import lorritra.lorritra.CommonUtils;

public class MessageReplyAdapter extends RecyclerView.Adapter {

    /**
     * Receives onItemUpdate for attachment clicks; the anonymous click handlers below read it when
     * the click happens.
     */
    ViewUpdateListener listener;
    /**
     * Held by reference, so later changes the caller makes to this list show up on the next bind.
     */
    private CopyOnWriteArrayList<Message2> mList;

    /**
     * Written only by setSelectedPosition, which also forces every row to rebind.
     */
    int selectedPosition = 0;

    /**
     * Static, so each new adapter replaces the context that all existing instances use while
     * binding.
     */
    static Context appContext;

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows, so bindReplyView never runs before
        // setMessageList supplies data.
        if (mList != null && mList.size() > 0)
            return mList.size();
        return 0;
    }

    public MessageReplyAdapter(Context context, ViewUpdateListener listener) {
        appContext = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same reply layout whatever viewType is.
        return createReplyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ReplyViewHolder instances.
        bindReplyView((MessageReplyAdapter.ReplyViewHolder) holder, position);
    }

    public static class ReplyViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        RelativeLayout replyDetailContainer;
        TextView dateText;
        LinearLayout assignmentContainer;
        LinearLayout parentView;

        /**
         * Views are looked up once per holder, and recycled holders reuse these references on each
         * bind.
         */
        public ReplyViewHolder(View view) {
            super(view);
            contentText = (TextView) view.findViewById(AppResources.IdRes.msg_reply_content);
            dateText = (TextView) view.findViewById(AppResources.IdRes.msg_reply_date);
            assignmentContainer = (LinearLayout) view.findViewById(AppResources.IdRes.assignment_list_container);
            replyDetailContainer = (RelativeLayout) view.findViewById(AppResources.IdRes.reply_detail_container);
            parentView = (LinearLayout) view.findViewById(AppResources.IdRes.parent_view);
        }
    }

    /**
     * position must be a valid index into mList. Both sender branches set gravity, colours and
     * background, because a recycled holder still carries the other branch's styling.
     */
    public void bindReplyView(MessageReplyAdapter.ReplyViewHolder holder, final int position) {
        // Replies sent by the current user are aligned right, others left
        if (CommonUtils.getUserCode(appContext).equalsIgnoreCase(this.mList.get(position).getMessageUserId())) {
            holder.parentView.setGravity(Gravity.RIGHT);
            holder.contentText.setTextColor(appContext.getResources().getColor(AppResources.ColorRes.reply_date_color));
            holder.dateText.setTextColor(appContext.getResources().getColor(AppResources.ColorRes.reply_date_color));
            holder.replyDetailContainer.setBackground(appContext.getResources().getDrawable(AppResources.DrawableRes.reply_msg_shape));
        } else {
            holder.parentView.setGravity(Gravity.LEFT);
            holder.contentText.setTextColor(appContext.getResources().getColor(AppResources.ColorRes.black));
            holder.dateText.setTextColor(appContext.getResources().getColor(AppResources.ColorRes.black));
            holder.replyDetailContainer.setBackground(appContext.getResources().getDrawable(AppResources.DrawableRes.reply_msg_shape_reverse));
        }
        // Padding is applied after setBackground because a background drawable can carry its own
        // padding, which replaces the view's padding. The same dimension is used on all four
        // sides.
        holder.replyDetailContainer.setPadding((int) appContext.getResources().getDimension(AppResources.DimenRes.reply_list_margin_right),
                (int) appContext.getResources().getDimension(AppResources.DimenRes.reply_list_margin_right),
                (int) appContext.getResources().getDimension(AppResources.DimenRes.reply_list_margin_right),
                (int) appContext.getResources().getDimension(AppResources.DimenRes.reply_list_margin_right));

        holder.contentText.setText(this.mList.get(position).getContent());
        // Output uses a 12-hour clock with an AM/PM marker, so an input hour of 14 shows as 02 PM.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa | dd MMM yyyy");

        // Input is a 24-hour local timestamp with no zone or milliseconds. parse(String) reads
        // from the start of the text, so trailing characters after the seconds do not cause a
        // failure.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        // If the stored date does not match the input pattern, the date text is cleared.
        try {
            String actualDate = sdf.format(simpleDateFormat.parse(this.mList.get(position).getDate()));
            holder.dateText.setText(actualDate);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.dateText.setText("");
        }

        // A null or empty attachment list takes the else branch, which clears and hides the
        // container.
        if (this.mList.get(position).getAttachmentList() != null && this.mList.get(position).getAttachmentList().size() > 0) {
            holder.assignmentContainer.setVisibility(View.VISIBLE);

            // Cleared before adding because a recycled holder may still hold attachment views from
            // another message.
            holder.assignmentContainer.removeAllViews();
            for (int i = 0; i < this.mList.get(position).getAttachmentList().size(); i++) {
                final LayoutInflater inflater = (LayoutInflater)
                        appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A fresh view is inflated for each attachment, so no state carries over between
                // attachments.
                View customView = inflater.inflate(AppResources.LayoutRes.list_item_assignment, null);

                TextView pdfIconText = (TextView) customView.findViewById(AppResources.IdRes.tv_pdf_icon);
                TextView tvAssignmentName = (TextView) customView.findViewById(AppResources.IdRes.tv_assignment_name);
                TextView tvAssignmentSize = (TextView) customView.findViewById(AppResources.IdRes.tv_assignment_size);

                // This default glyph stays when the name has no recognised extension or the path
                // contains no "/".
                String iconVal = "ź";
                // On mobile, both name and size are set to 12sp. Otherwise only the name gets the
                // medium text appearance.
                if (CommonUtils.isMobileUserAgent(appContext)) {
                    tvAssignmentName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tvAssignmentSize.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                } else {
                    tvAssignmentName.setTextAppearance(appContext, android.R.style.TextAppearance_Medium);
                }

                TextView downloadIcon = (TextView) customView.findViewById(AppResources.IdRes.tv_download_icon);

                // Prefer the local path, fall back to the remote one
                String data;
                // A non-empty local path wins over the server URL. The existence check further
                // down therefore tests the local file first.
                if (!TextUtils.isEmpty(this.mList.get(position).getAttachmentList().get(i).getLocalPath())) {
                    data = this.mList.get(position).getAttachmentList().get(i).getLocalPath();
                } else {
                    data = this.mList.get(position).getAttachmentList().get(i).getServerUrl();
                }

                if (data != null && data.length() > 0) {
                    // The name is everything after the last "/". For example, "/files/report.PDF"
                    // gives "report.PDF", which matches ".pdf" because the comparison ignores
                    // case.
                    int pos = data.lastIndexOf("/");
                    if (pos != -1) {
                        String name = data.substring(pos + 1, data.length());
                        tvAssignmentName.setText(name);

                        // Icon font glyph by file type
                        if (StringUtils.endsWithIgnoreCase(name, ".pdf")) {
                            iconVal = "þ";
                        } else if (StringUtils.endsWithIgnoreCase(name, ".jpg") || StringUtils.endsWithIgnoreCase(name, ".jpeg") || StringUtils.endsWithIgnoreCase(name, ".png")
                                || StringUtils.endsWithIgnoreCase(name, ".bmp")) {
                            iconVal = "ơ";
                        } else if (StringUtils.endsWithIgnoreCase(name, ".doc") || StringUtils.endsWithIgnoreCase(name, ".docx")) {
                            iconVal = "ƺ";
                        } else if (StringUtils.endsWithIgnoreCase(name, ".mp4") || StringUtils.endsWithIgnoreCase(name, ".mov")) {
                            iconVal = "j";
                        }
                    }
                }
                tvAssignmentSize.setText(this.mList.get(position).getAttachmentList().get(i).getSize());

                // Eight corner-radius values, all zero, are passed to createRoundedDrawable.
                float[] radii = new float[8];
                radii[0] = 0;
                radii[1] = 0;
                radii[2] = 0;
                radii[3] = 0;
                radii[4] = 0;
                radii[5] = 0;
                radii[6] = 0;
                radii[7] = 0;

                customView.setBackground(CommonUtils.createRoundedDrawable(0, radii, 1, appContext.getResources().getColor(AppResources.ColorRes.message_assignment_color)));
                // A file present at the chosen path marks the attachment downloaded on the shared
                // model object, and only then does tapping the whole attachment view trigger the
                // callback.
                if (data != null && new File(data).exists()) {
                    this.mList.get(position).getAttachmentList().get(i).setDownloaded(true);
                    CommonUtils.setTextViewStyle(appContext, downloadIcon, "8", appContext.getResources().getColor(AppResources.ColorRes.message_assignment_color), 0, -1f);
                    downloadIcon.setClickable(false);

                    // A final copy of the loop index is needed so the anonymous listener can
                    // capture it.
                    final int finalI = i;
                    customView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemUpdate(position, mList.get(position).getAttachmentList().get(finalI));
                        }
                    });
                } else {
                    downloadIcon.setClickable(true);
                    CommonUtils.setTextViewStyle(appContext, downloadIcon, "D", appContext.getResources().getColor(AppResources.ColorRes.message_assignment_color), 0, -1f);
                }
                downloadIcon.setBackground(CommonUtils.createOvalDrawable(0, appContext.getResources().getColor(AppResources.ColorRes.message_assignment_color), 1));


                CommonUtils.setTextViewStyle(appContext, pdfIconText, iconVal, Color.WHITE, 0, -1f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (int) appContext.getResources().getDimension(AppResources.DimenRes.reply_adapter_width), LinearLayout.LayoutParams.WRAP_CONTENT);
                // These margins are raw pixels, 10 on top and right, and are not scaled by
                // density.
                params.setMargins(0, 10, 10, 0);
                customView.setLayoutParams(params);
                // Attachment views are appended in list order, so the container mirrors
                // getAttachmentList.
                holder.assignmentContainer.addView(customView);

                final int finalI1 = i;
                // The download icon fires the same callback in both states; the listener receives
                // the attachment and decides what to do.
                downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemUpdate(position, mList.get(position).getAttachmentList().get(finalI1));
                    }
                });
            }
        } else {
            holder.assignmentContainer.removeAllViews();
            holder.assignmentContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Stores the caller's list itself and rebinds every row.
     */
    public void setMessageList(CopyOnWriteArrayList<Message2> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    public ReplyViewHolder createReplyViewHolder(ViewGroup parent,
                                                 int viewType) {
        // The row is inflated against parent for layout params but not attached, since
        // RecyclerView attaches rows itself.
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(AppResources.LayoutRes.list_item_reply, parent, false);
        return new MessageReplyAdapter.ReplyViewHolder(v);
    }

    /**
     * Changing the selection rebinds all rows, not just the two affected ones.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
