/*
 * Displays chapters as read-only rows in a RecyclerView, using the same row layout as the
 * checkable chapter list but hiding its checkbox and attaching no click handling. setChapters has
 * to supply a list before the RecyclerView asks for the count, because getItemCount reads the
 * list's size directly. Each bind sets a fixed indicator letter with its background and text
 * colour, the title font, and the chapter's display name.
 */
package com.quanenia.roboassessment.testomania.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenia.model.Chapter;
import com.quanenia.roboassessment.R;

import java.util.ArrayList;

import lorritra.lorritra.CommonUtils;

public class TestomaniaChapterAdapter extends RecyclerView.Adapter {
    private ArrayList<Chapter> mArrayList;
    private Context mContext;

    public TestomaniaChapterAdapter( Context mContext) {
        this.mContext = mContext;

    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChapterViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this adapter's ChapterViewHolder.
        bindChapter(((ChapterViewHolder) holder), position);

    }

    public void bindChapter(ChapterViewHolder holder, int position) {
        holder.indicator.setText("C");
        holder.indicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_transprent_curruculam_dark));
        holder.indicator.setTextColor(mContext.getResources().getColor(R.color.curriculam_tree_text_dark_color));
        CommonUtils.setTypeface2(mContext, holder.title, mContext.getResources().getString(R.string.opensans_regular_2));
        // The row's position indexes mArrayList directly, so the list must not change size without
        // the adapter being notified.
        holder.title.setText(mArrayList.get(position).getChapterDisplayName().toString());
        // GONE rather than INVISIBLE also removes the checkbox's space from the shared row layout.
        holder.checkBox. setVisibility(View. GONE);
    }

    /**
     * Stores the caller's list reference without notifying the RecyclerView.
     */
    public void setChapters(ArrayList<Chapter> arrayList){
        mArrayList = arrayList;
    }

    public ChapterViewHolder createChapterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_testo_chapter_list, parent, false);

        ChapterViewHolder holder = new ChapterViewHolder(view);
        return holder;
    }


    public  class  ChapterViewHolder extends RecyclerView.ViewHolder{
        public  RelativeLayout container ;
        public TextView title  ;
        public TextView indicator  ;
        public CheckBox checkBox ;

        /**
         * Looks up the row's views once so binding does not repeat findViewById for each row.
         */
        public ChapterViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.testo_chapter_list_container);
            title = (TextView) itemView.findViewById(R.id.txtTestoChapter);
            indicator = (TextView) itemView.findViewById(R.id.txtTestoIndicator);
            checkBox = (CheckBox) itemView.findViewById(R.id.chkEnable);

        }


    }
}
