/*
 * Lists possible recipients (RoleInfo) with a radio button for picking one. setItems keeps the
 * caller's list as the displayed list plus a full copy. filter narrows the displayed list by name
 * prefix and clears the selection, and bindRecipient draws each row. A click reports the displayed
 * position, the RoleInfo and its index in the full list to the IndexedCallback, then toggles that
 * row's radio button. On bind, selectedPosition alone decides which radio is checked, so
 * setSelectedPosition redraws every row.
 */
package com.quanenia.messages.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenia.session.AppResources;
import com.quanenia.callback.IndexedCallback;
import com.quanenia.model.RoleInfo;

import java.util.ArrayList;

import lorritra.lorritra.CommonUtils;

public class RecipientAdapter extends RecyclerView.Adapter<RecipientAdapter.RecipientViewHolder> {

    static Context context;
    /**
     * -1 means no row is checked.
     */
    int selectedPosition = -1;
    IndexedCallback listener;
    private ArrayList<RoleInfo> mList;
    private ArrayList<RoleInfo> mFullList;

    public RecipientAdapter(Context context, IndexedCallback listener) {
        RecipientAdapter.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (mList != null && mList.size() > 0) ? mList.size() : 0;
    }

    @Override
    public RecipientViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecipientViewHolder holder = inflateViewHolder(viewGroup, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecipientViewHolder holder, final int position) {
        bindRecipient(holder, position);
    }

    public void bindRecipient(final RecipientViewHolder holder, final int position) {
        holder.nameView.setText(mList.get(position).getName());
        holder.ruleNameView.setText(mList.get(position).getRoleName());
        // Small text on mobile user agents, medium otherwise, applied to both name and role name.
        int textAppearance = CommonUtils.isMobileUserAgent(context)
                ? android.R.style.TextAppearance_Small : android.R.style.TextAppearance_Medium;
        holder.nameView.setTextAppearance(context, textAppearance);
        holder.ruleNameView.setTextAppearance(context, textAppearance);
        CommonUtils.setPressableBackground(context, holder.containerLayout, 0, AppResources.ColorRes.transparent_bg, AppResources.ColorRes.all_selection_color, AppResources.ColorRes.transparent_bg, AppResources.ColorRes.all_selection_color);
        // Only the row at selectedPosition is checked, so rebinding undoes any toggle made by a
        // click.
        holder.radioButton.setChecked(((this.selectedPosition == position)) ? true : false);
        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position of the clicked item in the unfiltered list, -1 if absent
                int fullIndex = -1;
                // Linear scan matching codes ignoring case; with full codes [a, B, c] and the list
                // filtered to [c], a click on position 0 reports full index 2.
                for (int index = 0; index < mFullList.size(); index++) {
                    if (mFullList.get(index).getCode().equalsIgnoreCase(mList.get(position).getCode())) {
                        fullIndex = index;
                        break;
                    }
                }
                listener.onIndexedResult(position, mList.get(position), fullIndex);
                // The toggle is visual only and leaves selectedPosition unchanged, so the next
                // bind shows the state that selectedPosition dictates.
                if (holder.radioButton.isChecked()) {
                    holder.radioButton.setChecked(false);
                } else {
                    holder.radioButton.setChecked(true);
                }
            }
        });
    }

    /**
     * Prefix match on lowercased names with the lowercased query. setItems must have been called
     * first.
     */
    public void filter(String str) {
        // Positions change once the list is narrowed, so the earlier selection would point at the
        // wrong row.
        selectedPosition = -1;
        if (!android.text.TextUtils.isEmpty(str)) {
            mList.clear();
            for (Object obj : mFullList) {
                if (obj instanceof RoleInfo) {
                    RoleInfo item = (RoleInfo) obj;
                    String description = item.getName();
                    // Matches from the start of the name only: query "an" keeps "Anna" but drops
                    // "Dana".
                    if (description.toLowerCase().startsWith(str.toLowerCase())) {
                        mList.add(item);
                    }
                }
            }
        } else {
            // An empty or null query restores every recipient from the full copy.
            mList.clear();
            mList.addAll(mFullList);
        }
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<RoleInfo> list) {
        // Keeps the caller's list itself, so filter later clears and refills that same list.
        this.mList = list;
        this.mFullList = new ArrayList<>();
        // The copy is made before any filtering, so it always holds every recipient, which both
        // filter and the click index lookup rely on.
        mFullList.addAll(mList);
        notifyDataSetChanged();
    }

    public RecipientViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.LayoutRes.list_item_recipient, parent, false);
        RecipientViewHolder viewHolder = new RecipientViewHolder(v);
        return viewHolder;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public static class RecipientViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView ruleNameView;
        RadioButton radioButton;
        RelativeLayout containerLayout;

        public RecipientViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(AppResources.IdRes.recipient_name);
            ruleNameView = (TextView) view.findViewById(AppResources.IdRes.recipient_rule_name);
            radioButton = (RadioButton) view.findViewById(AppResources.IdRes.rdb_recipient);
            containerLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.recipient_list_container);
        }
    }
}
