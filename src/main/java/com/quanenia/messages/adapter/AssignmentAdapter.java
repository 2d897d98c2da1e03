/*
 * Lists a message's attachments in a RecyclerView. setItems swaps in the list and refreshes it.
 * Each bound row shows the file name cut from the local path, or else the server URL, plus a glyph
 * chosen by extension, the size and a download glyph. If that path exists as a local file, the
 * Attachment is marked downloaded and the whole row also forwards clicks; otherwise only the
 * download glyph does. Clicks go to the ViewUpdateListener with the position and the Attachment.
 * The context sits in a static field, so every instance uses the one from the latest constructor.
 */
package com.quanenia.messages.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanenia.session.AppResources;
import com.quanenia.callback.ViewUpdateListener;
import com.quanenia.model.Attachment;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;

import lorritra.lorritra.CommonUtils;

public class AssignmentAdapter extends RecyclerView.Adapter<AssignmentAdapter.AssignmentViewHolder> {
    static Context context;
    int selectedPosition = -1;
    ViewUpdateListener listener;
    String sourceName;
    private ArrayList<Attachment> mList;

    public AssignmentAdapter(Context context, ViewUpdateListener listener, String sourceName) {
        AssignmentAdapter.context = context;
        this.listener = listener;
        this.sourceName = sourceName;
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows, so the adapter can be attached before setItems
        // is called.
        return (mList != null && mList.size() > 0) ? mList.size() : 0;
    }

    @Override
    public AssignmentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        AssignmentViewHolder holder = inflateViewHolder(viewGroup, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(AssignmentViewHolder holder, final int position) {
        bindAssignment(holder, position);
    }

    public void bindAssignment(final AssignmentViewHolder holder, final int position) {
        // This default glyph is kept when no extension below matches or when no name can be cut
        // from the path.
        String pdfIconCode = "\u017a";
        // Mobile user agents get 12sp text for both name and size; otherwise only the name gets
        // the medium appearance and the size keeps its layout styling.
        if (CommonUtils.isMobileUserAgent(context)) {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.sizeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            holder.nameView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        }

        String assignmentPath, assignmentName = "";
        // A non-empty local path wins over the server URL, which may itself be null.
        if (!android.text.TextUtils.isEmpty(mList.get(position).getLocalPath())) {
            assignmentPath = mList.get(position).getLocalPath();
        } else {
            assignmentPath = mList.get(position).getServerUrl();
        }
        // When there is no '/' the name stays "" and nameView shows it.
        holder.nameView.setText(assignmentName);
        if (assignmentPath != null && assignmentPath.length() > 0) {
            int lastIndex = assignmentPath.lastIndexOf("/");
            if (lastIndex != -1) {
                // Takes the text after the last slash, e.g. "/files/docs/report.PDF" gives
                // "report.PDF", which the case-insensitive checks below match as a pdf.
                assignmentName = assignmentPath.substring(lastIndex + 1, assignmentPath.length());
                holder.nameView.setText(assignmentName);
                if (StringUtils.endsWithIgnoreCase(assignmentName, ".pdf")) {
                    pdfIconCode = "\u00fe";
                } else if (StringUtils.endsWithIgnoreCase(assignmentName, ".jpg") || StringUtils.endsWithIgnoreCase(assignmentName, ".jpeg")
                        || StringUtils.endsWithIgnoreCase(assignmentName, ".png") || StringUtils.endsWithIgnoreCase(assignmentName, ".bmp")) {
                    pdfIconCode = "\u01a1";
                } else if (StringUtils.endsWithIgnoreCase(assignmentName, ".doc") || StringUtils.endsWithIgnoreCase(assignmentName, ".docx")) {
                    pdfIconCode = "\u01ba";
                } else if (StringUtils.endsWithIgnoreCase(assignmentName, ".mp4") || StringUtils.endsWithIgnoreCase(assignmentName, ".mov")) {
                    pdfIconCode = "j";
                }
            }
        }
        holder.sizeView.setText(mList.get(position).getSize());

        holder.rootView.setBackground(CommonUtils.createRoundedDrawable(0, new float[]
                {0, 0, 0, 0, 0, 0, 0, 0}, 1, context.getResources().getColor(AppResources.ColorRes.message_assignment_color)));

        // Replaces a null path with an empty one because the File constructor throws on null.
        File assignmentFile = new File(assignmentPath != null ? assignmentPath : "");
        if (assignmentFile.exists()) {
            // Mutates the Attachment held in the list, so the listener later receives it already
            // flagged as downloaded.
            mList.get(position).setDownloaded(true);
            CommonUtils.setTextViewStyle(context, holder.downloadIcon, "8", context.getResources().getColor(AppResources.ColorRes.message_assignment_color), 0, -1.0F);
            holder.downloadIcon.setClickable(false);
            // Listeners are set on every bind because holders are recycled; the else branch clears
            // this row listener so a reused holder cannot keep a stale one.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemUpdate(position, mList.get(position));
                }
            });
        } else {
            holder.rootView.setOnClickListener(null);
            holder.downloadIcon.setClickable(true);
            CommonUtils.setTextViewStyle(context, holder.downloadIcon, "D", context.getResources().getColor(AppResources.ColorRes.message_assignment_color), 0, -1.0F);
        }
        holder.downloadIcon.setBackground(CommonUtils.createOvalDrawable(0, context.getResources().getColor(AppResources.ColorRes.message_assignment_color), 1));
        CommonUtils.setTextViewStyle(context, holder.pdfIcon, pdfIconCode, -1, 0, -1.0F);

        // Set in both states, so the download glyph always reports its click with the position
        // captured at bind time.
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemUpdate(position, mList.get(position));
            }
        });
    }

    public void setItems(ArrayList<Attachment> list) {
        // Keeps the caller's list itself rather than a copy; later changes to it show up on the
        // next refresh.
        this.mList = list;
        notifyDataSetChanged();
    }

    public AssignmentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.LayoutRes.list_item_assignment, parent, false);
        AssignmentViewHolder viewHolder = new AssignmentViewHolder(v);
        return viewHolder;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's text views once per inflated layout so that binding only sets their
     * content; rootView is the whole row.
     */
    public static class AssignmentViewHolder extends RecyclerView.ViewHolder {

        TextView pdfIcon;
        TextView nameView;
        TextView sizeView;
        TextView downloadIcon;
        View rootView;

        public AssignmentViewHolder(View view) {
            super(view);
            pdfIcon = (TextView) view.findViewById(AppResources.IdRes.tv_pdf_icon);
            nameView = (TextView) view.findViewById(AppResources.IdRes.tv_assignment_name);
            sizeView = (TextView) view.findViewById(AppResources.IdRes.tv_assignment_size);
            downloadIcon = (TextView) view.findViewById(AppResources.IdRes.tv_download_icon);
            rootView = view;
        }
    }
}
