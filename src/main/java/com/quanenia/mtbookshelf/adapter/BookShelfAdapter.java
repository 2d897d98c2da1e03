/*
 * Shows a shelf of books as a RecyclerView list with text filtering and an optional single
 * selection. The list passed to the constructor is the one displayed, while a copy taken at
 * construction is the source every filter call rebuilds from. filter clears and refills the
 * displayed list in place, then redraws all rows. When selection is enabled, setSelectedPosition
 * records one position and rebinds the old and new rows so bind can mark just that row. Row clicks
 * go to the ItemClickListener with the row position and the cover image view.
 */
package com.quanenia.mtbookshelf.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import com.quanenia.mtbookshelf.AppResources;
import com.quanenia.mtbookshelf.model.Book;

import java.util.concurrent.CopyOnWriteArrayList;

import lorritra.lorritra.CommonUtils;

public class BookShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final int ITEM_TYPE_CATEGORY = 1;
    private static final int ITEM_TYPE_BOOK = 2;
    /**
     * This is the caller's own list; filter clears and refills this same object, so the caller
     * sees the filtered contents too.
     */
    private CopyOnWriteArrayList<Book> mBookShelfList;
    /**
     * Snapshot taken in the constructor; books added to the caller's list later are not in it, so
     * the next filter call drops them.
     */
    private CopyOnWriteArrayList<Book> mFullBookShelfList;
    private ItemClickListener mOnRecyclerItemClickListener;
    private Context mContext;
    /**
     * Set once in the constructor; when false, setSelectedPosition does nothing and bind marks no
     * row selected.
     */
    private boolean mSetChecked = false;
    /**
     * -1 means no row is selected.
     */
    private int mSelectedItemPosition = -1;

    public BookShelfAdapter(Context context, CopyOnWriteArrayList<Book> BookShelfList,boolean SetChecked) {
        mContext = context;
        mBookShelfList = BookShelfList;
        mSetChecked=SetChecked;


        //Keep a copy of the full list for filtering
        mFullBookShelfList = new CopyOnWriteArrayList<Book>();
        mFullBookShelfList.addAll(mBookShelfList);
    }

    @Override
    public int getItemCount() {
        return mBookShelfList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is a book row, so onCreateViewHolder inflates the book layout for each holder.
        return ITEM_TYPE_BOOK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case ITEM_TYPE_BOOK:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(AppResources.Layout.list_view_book_shelf_book, parent, false);
                holder = new BookViewHolder(itemView);
                break;
            default:
                return null;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ITEM_TYPE_BOOK:
                ((BookViewHolder) holder).bind(position);
                break;
            default:
                break;
        }
    }
    public class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleText;
        TextView infoText;
        ImageView coverImage;
        TextView viewsText;
        ProgressBar progressBar;
        TextView progressText,timeSpentText;
        RelativeLayout progressContainer;

        public BookViewHolder(View itemView) {
            super(itemView);
            coverImage=itemView.findViewById(AppResources.Id.book_cover);
            titleText=itemView.findViewById(AppResources.Id.book_title);
            infoText=itemView.findViewById(AppResources.Id.book_info);
            viewsText=itemView.findViewById(AppResources.Id.book_views);
            progressBar = itemView.findViewById(AppResources.Id.progressbar);
            progressText = itemView.findViewById(AppResources.Id.progresstext);
            timeSpentText=itemView.findViewById(AppResources.Id.book_total_time_spent);
            progressContainer = itemView.findViewById(AppResources.Id.progres_container);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Selection is set in both branches because a recycled view may still carry the
            // selected state from an earlier row.
            if(mSetChecked && mSelectedItemPosition==position){
                itemView.setSelected(true);
            }else{
                itemView.setSelected(false);
            }
            Book book = mBookShelfList.get(position);

            titleText.setText(book.getBookDisplayName());
            viewsText.setText("View: " + book.getBookViews());
            progressBar.getProgressDrawable().setColorFilter(book.getSortOrder(), PorterDuff.Mode.SRC_IN);

            CommonUtils.animateProgressFloat(progressBar,mBookShelfList.get(position).getBookCompleteStatus() , progressText,(float) book.getBookCompleteStatus());
            infoText.setText(book.getMetaData());

            // The value from getTotalTimeSpent is formatted by formatSecondsAsTime and placed into
            // the book_hhmmss_format string resource.
            timeSpentText.setText(String.format(mContext.getResources().getString(AppResources.AppStrings.book_hhmmss_format),CommonUtils.formatSecondsAsTime(book.getTotalTimeSpent())));
            // Empty meta data hides the info text so it takes no space in the row.
            infoText.setVisibility(TextUtils.isEmpty(book.getMetaData()) ? View.GONE : View.VISIBLE);
            // The thumbnail path is appended directly to the base URL, so any separator between
            // them must already be part of one of the two values.
            String url = book.getBaseUrl() + book.getThumbnail();
            Log.d("DEV","path-->"+url);
            // Glide caches both the downloaded image and its resized forms on disk and cross-fades
            // the result into the cover view.
            Glide.with(mContext).load(url).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)).transition(DrawableTransitionOptions.withCrossFade()).into(coverImage);



        }

        @Override
        public void onClick(View v) {
            if (mOnRecyclerItemClickListener != null) {
                // getAdapterPosition is read at click time, so it reflects filtering; it can be -1
                // (NO_POSITION) while a data change is still waiting for layout.
                mOnRecyclerItemClickListener.onItemClick(getAdapterPosition(), coverImage);
            }
        }
    }


    public void setOnItemClickListener(ItemClickListener OnRecyclerItemClickListener) {
        this.mOnRecyclerItemClickListener = OnRecyclerItemClickListener;
    }

    /**
     * A null or empty text restores the full list. Otherwise only books whose lowercased display
     * name contains text are kept. Text is lowercased here too, so the match ignores case.
     */
    public void filter(String text) {

        if (!TextUtils.isEmpty(text)) {
            mBookShelfList.clear();
            for (Object bookObj : mFullBookShelfList) {
                if (bookObj instanceof Book) {
                    Book book = (Book) bookObj;
                    String bookName = book.getBookDisplayName().toLowerCase();
                    if (bookName.contains(text.toLowerCase())) {
                        mBookShelfList.add(book);
                    }
                }
            }
        } else {
            mBookShelfList.clear();
            mBookShelfList.addAll(mFullBookShelfList);
        }
        //notify Adapter
        notifyDataSetChanged();

    }

    /**
     * Example: with row 2 selected, calling with 5 rebinds rows 2 and 5, and since bind now
     * compares against 5, row 2 loses its selected state and row 5 gains it. Passing the current
     * position rebinds that row twice.
     */
    public void setSelectedPosition(int position) {
        if (mSetChecked) {
            int oldItemPosition = mSelectedItemPosition;
            mSelectedItemPosition = position;
            if (oldItemPosition != -1) {
                notifyItemChanged(oldItemPosition);
            }
            notifyItemChanged(mSelectedItemPosition);
        }
    }



}
