/*
 * Lists content items, each row showing the item's getProductContentDisplayName text. setItems
 * supplies the list, and getItemCount reads it directly, so items must be set before the list is
 * laid out.
 */
package com.quanenia.robomateplus.learning.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenia.model.ContentItem;
import com.robomateplus.holyheart.R;
import lorritra.lorritra.CommonUtils;

import java.util.ArrayList;

public class StudyNotesAdapter extends RecyclerView.Adapter<StudyNotesAdapter.NotesViewHolder> {

    private ArrayList<ContentItem> mList;
    private Context mContext;

    public StudyNotesAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public StudyNotesAdapter.NotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(StudyNotesAdapter.NotesViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Applies the font through CommonUtils.setTypeface2 and sets the row text for the item at
     * position.
     */
    public void bindItem(final StudyNotesAdapter.NotesViewHolder holder, final int position) {

        CommonUtils.setTypeface2(mContext,holder.notesText, mContext.getString(R.string.opensans_regular_2));

        holder.notesText.setText(mList.get(position).getProductContentDisplayName());

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Holds the notes label and the row container that carries the click listener.
     */
    public static class NotesViewHolder extends RecyclerView.ViewHolder {

        TextView notesText;
        LinearLayout container;

        public NotesViewHolder(View itemView) {
            super(itemView);
            notesText = (TextView) itemView.findViewById(R.id.txtNotes);
            container = (LinearLayout) itemView.findViewById(R.id.study_notes_container);
        }
    }

    /**
     * Keeps the list by reference without notifying; the caller must refresh the list after
     * changing it.
     */
    public void setItems(ArrayList<ContentItem> list) {
        mList = list;
    }

    public NotesViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false, so the RecyclerView adds the row itself while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.list_item_study_notes, parent, false);
        return new NotesViewHolder(view);
    }
}
