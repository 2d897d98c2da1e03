/*
 * Lists modules, each row showing the display name and an "M" indicator that turns to a filled
 * green circle with white text when the module is completed. A single selected position gets a
 * light blue row background. A tap records the new selection and passes the module to the
 * OnItemClickListener. When CommonUtils.isMobileUserAgent returns false, a tap on the row that is
 * already selected does nothing. setItems and setOnItemClickListener must both be called before
 * rows can be shown and tapped.
 */
package com.quanenia.robomateplus.learning.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenia.model.ModuleContent;
import com.robomateplus.holyheart.R;
import lorritra.lorritra.CommonUtils;

import java.util.ArrayList;

public class ModuleListAdapter extends RecyclerView.Adapter<ModuleListAdapter.ModuleViewHolder> {

    ArrayList<ModuleContent> mItems=null;
    /**
     * -1 matches no row. Both the click handler and setSelectedPosition write it without
     * notifying, so the highlight moves only when rows are bound again.
     */
    private int mSelectedItemPosition = -1;
    OnItemClickListener mListener;
        private final Context mContext;

    public ModuleListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {

        // A list that was never set counts as empty.
        if (mItems != null)
            return mItems.size();

        return 0;
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ModuleViewHolder holder, int position) {

        bindItem(holder, position);
    }

    public interface OnItemClickListener {

        void onItemClick(ModuleContent item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {

        this.mListener = listener;
    }

    /**
     * Every bind restyles the row from scratch because holders are recycled between modules.
     */
    public void bindItem(ModuleViewHolder holder, final int position) {

        holder.titleText.setMaxLines(2);
        holder.titleText.setTextColor(mContext.getResources().getColor(R.color.course_structure_list_sub_topic_color));
        holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
        holder.titleText.setText(mItems.get(position).getModuleDisplayName());
        holder.titleText.setTextSize(15);
        holder.indicator.setText("M");
        // The plain indicator look is applied on every bind, so a recycled holder that last showed
        // a completed module starts plain again; the completed branch below overrides it.
        holder.indicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_transparent_curriculam));
        holder.indicator.setTextColor(mContext.getResources().getColor(R.color.curriculam_tree_text_color));
        CommonUtils.setTypeface2(mContext, holder.titleText, mContext.getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(mContext, holder.indicator, mContext.getString(R.string.opensans_regular_2));

        // 0 is the fully transparent color, so rows that are not selected show whatever lies
        // behind them.
        if (mSelectedItemPosition == position)
            holder.container.setBackgroundColor(Color.parseColor("#b6d8f2"));
        else
            holder.container.setBackgroundColor(0);
        if(mItems.get(position).isCompleted()){
            holder.indicator.setBackground(mContext.getResources().getDrawable(R.drawable.circle_green_curriculam));
            holder.indicator.setTextColor(Color.WHITE);
        }

        // position is captured when the row is bound, so the row reports the index it had at its
        // last bind.
        holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: with row 3 selected, tapping row 3 again calls the listener
                            // when isMobileUserAgent returns true and is ignored when it returns
                            // false; tapping row 5 calls it in both cases.
                            if (CommonUtils.isMobileUserAgent(mContext)){
                                mSelectedItemPosition = position;
                                mListener.onItemClick(mItems.get(position));
                            }else{
                                if (mSelectedItemPosition != position){
                                    mSelectedItemPosition = position;
                                    mListener.onItemClick(mItems.get(position));
                                }
                            }
                        }
                    }

        );
    }

    public class ModuleViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView indicator;
        RelativeLayout container;

        public ModuleViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.txtItem);
            container = (RelativeLayout) view.findViewById(R.id.module_list_container);
            indicator = (TextView) view.findViewById(R.id.txtIndicator);
        }
    }

    public void setItems(ArrayList<ModuleContent> moduleItems) {

        mItems = moduleItems;
    }

    public ModuleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.module_list, parent, false);
        return new ModuleViewHolder(view);
    }

    /**
     * Only stores the index; the caller must refresh the list to redraw the highlight.
     */
    public void setSelectedPosition(int selectedItemPosition) {
        mSelectedItemPosition = selectedItemPosition ;
    }
}
