/*
 * Shows chapters in a RecyclerView as checkable rows and keeps a list of the checked Chapter
 * objects alongside the position-based selection inherited from SelectableAdapter. setChapters
 * supplies the data; taps on a row or its checkbox go to a ChapterSelectionListener as positions.
 * When a position's selection changes through toggleSelection or clearSelections, the inherited
 * notifyItemChanged rebinds that row. Each bind then copies the row's selected state into
 * selectedChapters, adding or removing the chapter by case-insensitive chapter code, so the list
 * changes only as rows are bound.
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

public class ChapterListAdapter extends SelectableAdapter {
    private ArrayList<Chapter> mArrayList;
    private Context mContext;
    /**
     * Chapters whose rows were selected at their last bind; only bindChapter keeps it in step with
     * the selected positions.
     */
    public ArrayList<Chapter> selectedChapters = new ArrayList<>();
    private ChapterSelectionListener clickListener;



    /**
     * The chapter list starts null, so getItemCount reports 0 rows until setChapters supplies one.
     */
    public ChapterListAdapter( Context mContext, ChapterSelectionListener clickListener) {
        this.mContext = mContext;
        this.clickListener = clickListener;

    }

    @Override
    public int getItemCount() {
        if (mArrayList == null || mArrayList.size() <= 0) {
            return 0;
        } else {
            return mArrayList.size();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChapterViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ChapterViewHolder instances.
        bindChapter(((ChapterViewHolder) holder), position);

    }

    /**
     * position is final so the checkbox listener below can capture it; it is the position at bind
     * time, not at click time.
     */
    public void bindChapter(ChapterViewHolder holder, final int position) {
        holder.indicator.setText("C");
        holder.indicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_transprent_curruculam_dark));
        holder.indicator.setTextColor(mContext.getResources().getColor(R.color.curriculam_tree_text_dark_color));
        CommonUtils.setTypeface2(mContext, holder.title, mContext.getResources().getString(R.string.opensans_regular_2));
        holder.title.setText(mArrayList.get(position).getChapterDisplayName().toString());
        // Checkbox state and row highlight both come from the inherited sparse selection, not from
        // selectedChapters.
        holder.checkBox.setChecked(isSelected(position));
        holder.container.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(mContext, isSelected(position) ? R.color.all_selection_color : R.color.transparent_bg));
        // A click on the checkbox is handled by the checkbox, so it reports the position here
        // instead of through the holder's row click.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onChapterClick(position);
            }
        });


        // Example: position 3 is selected with chapter code "ch1" and selectedChapters already
        // holds a chapter coded "CH1"; equalsIgnoreCase matches, so nothing is added and rebinding
        // never duplicates an entry.
        if(isSelected(position)){
            boolean isAlreadyPresent = false;
            if(selectedChapters.size()>0){
             for(int i=0; i<selectedChapters.size();i++){
                 if(selectedChapters.get(i).getChapterCode().equalsIgnoreCase(mArrayList.get(position).getChapterCode())){
                     isAlreadyPresent = true;
                 }
             }
             if(!isAlreadyPresent){
                 selectedChapters.add(mArrayList.get(position));
             }

            }else{
                selectedChapters.add(mArrayList.get(position));
            }

        }else {
            // Row not selected: every entry with the same chapter code is taken out of
            // selectedChapters.
            if(selectedChapters.size()>0){
          for(int j=0;j< selectedChapters.size();j++){
              if(selectedChapters.get(j).getChapterCode().equalsIgnoreCase(mArrayList.get(position).getChapterCode())){
                  selectedChapters.remove(j);
              }


          }
            }
        }

    }

    /**
     * Keeps the caller's list reference and notifies nothing; refresh or a notify call is needed
     * to redraw.
     */
    public void setChapters(ArrayList<Chapter> arrayList){
        mArrayList = arrayList;
    }

    public ChapterViewHolder createChapterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_testo_chapter_list, parent, false);

        ChapterViewHolder holder = new ChapterViewHolder(view, clickListener);
        return holder;
    }

    /**
     * Clearing the selected positions first means the full redraw rebinds every row as unselected,
     * which drops bound rows' chapters from selectedChapters.
     */
    public void refresh()
    {
        clearSelections();
        notifyDataSetChanged();

    }

    /**
     * Forwards whole-row clicks and long clicks with getAdapterPosition, the row's position when
     * the tap happens.
     */
    public  class  ChapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        private ChapterSelectionListener listener ;
        public  RelativeLayout container ;
        public TextView title  ;
        public TextView indicator  ;
        public CheckBox checkBox ;

        public ChapterViewHolder(View itemView,ChapterSelectionListener listener) {
            super(itemView);
            this.listener=listener;
            container = (RelativeLayout) itemView.findViewById(R.id.testo_chapter_list_container);
            title = (TextView) itemView.findViewById(R.id.txtTestoChapter);
            indicator = (TextView) itemView.findViewById(R.id.txtTestoIndicator);
            checkBox = (CheckBox) itemView.findViewById(R.id.chkEnable);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (listener != null) listener.onChapterClick(getAdapterPosition());

        }

        @Override
        public boolean onLongClick(View v) {
            // The listener's answer is returned, so it decides whether the long click is consumed;
            // with no listener it is not.
            if (listener != null) return listener.onChapterLongClick(getAdapterPosition());
            return false;
        }
    }
}
