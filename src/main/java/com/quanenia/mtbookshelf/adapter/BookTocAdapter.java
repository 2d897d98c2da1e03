/*
 * Lists a book's table of contents, one row per entry showing a numbered title, its completion
 * percentage and the time spent as minutes and seconds. Binding hands each entry and its position
 * to the holder, and row clicks report the position to the ItemClickListener with no image view.
 */
package com.quanenia.mtbookshelf.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanenia.mtbookshelf.AppResources;
import com.quanenia.mtbookshelf.model.TocEntry;

import java.util.ArrayList;

public class BookTocAdapter extends RecyclerView.Adapter {


    /**
     * Must be non-null from construction on, since getItemCount reads its size without a check.
     */
    private ArrayList<TocEntry> mBookTocList;
    private ItemClickListener mOnRecyclerItemClickListener;

    public BookTocAdapter(ArrayList<TocEntry> BookTocList) {

        mBookTocList = BookTocList;
    }

    @Override
    public int getItemCount() {
        return mBookTocList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTocViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((TocViewHolder) holder, position);
    }

    public void bind(TocViewHolder holder, int position) {
        holder.bind(mBookTocList.get(position),position);
    }

    public void setOnItemClickListener(ItemClickListener mOnRecyclerItemClickListener) {
        this.mOnRecyclerItemClickListener = mOnRecyclerItemClickListener;
    }

    public TocViewHolder createTocViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.Layout.list_item_book_shelf_book_toc, parent, false);
        return new TocViewHolder(view);
    }

    public class TocViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView chapterText;
        TextView statusText,timeSpentText;

        public TocViewHolder(View itemView) {
            super(itemView);
            chapterText=itemView.findViewById(AppResources.Id.book_toc_chapter);
            statusText=itemView.findViewById(AppResources.Id.book_toc_complete_status);
            timeSpentText=itemView.findViewById(AppResources.Id.book_toc_timespent);
            itemView.setOnClickListener(this);
        }

        public void bind(TocEntry tocEntry,int position) {
            // Numbering is one-based from the row position, so the first entry shows as 1.
            chapterText.setText((position+1)+" "+tocEntry.getTitle());
            statusText.setText(tocEntry.getCompleteStatus()+"%");
            // The time is split into zero-padded minutes and seconds: 125 gives 02:05. Minutes are
            // not wrapped into hours, so 3725 gives 62:05.
            int timeSpent = tocEntry.getTotalTimeSpent();
            String minute = String.format("%02d", timeSpent / 60);
            String seconds = String.format("%02d", timeSpent%60);
            timeSpentText.setText(minute+":"+seconds);
        }

        @Override
        public void onClick(View v) {
            if (mOnRecyclerItemClickListener != null) {
                // Table-of-contents rows pass no image view, so listeners must accept null here.
                mOnRecyclerItemClickListener.onItemClick(getAdapterPosition(),null);
            }
        }
    }
}
