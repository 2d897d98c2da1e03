/*
 * Shows a RecyclerView list of RunningAppInfo entries, one row each with the app's icon, label,
 * package name and size. The caller hands over the list through setItems, which replaces it and
 * redraws every row. Until then getItemCount reports 0, so no row is bound. onCreateViewHolder
 * inflates the row layout, and the holder looks up its three views once. onBindViewHolder passes
 * to bindAppInfo, which asks the context's PackageManager for the icon and label of each entry.
 */
package com.quanenia.roboassessment.test.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanenia.model.RunningAppInfo;
import com.quanenia.roboassessment.R2;

import java.util.ArrayList;

import lorritra.lorritra.CommonUtils;

/**
 * show Background app Information.
 */
public class AppInfoAdapter extends RecyclerView.Adapter<AppInfoAdapter.AppInfoViewHolder> {
    /**
     * Null until setItems is called; the list passed in is stored as given.
     */
    ArrayList<RunningAppInfo> mItems;
    Context mContext;

    public AppInfoAdapter(Context mContext) {
        this.mContext = mContext;
    }

    static class AppInfoViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTitleTextView;
        private final TextView mSubTtileTextView;
        private final ImageView mIv;

        /**
         * Looks up the title, subtitle and icon views once per row so that each bind reuses them.
         */
        public AppInfoViewHolder(View itemView) {
            super(itemView);
            mTitleTextView = (TextView) itemView.findViewById(R2.id.title);
            mSubTtileTextView = (TextView) itemView.findViewById(R2.id.subtitle);
            mIv = (ImageView) itemView.findViewById(R2.id.iv_icon);
        }
    }

    @Override
    public void onBindViewHolder(AppInfoViewHolder holder, int position) {
        bindAppInfo(holder, position);
    }

    /**
     * bind the Background app Information.
     */
    public void bindAppInfo(AppInfoViewHolder holder, int position) {
        // The position lies within 0..size-1 because RecyclerView only binds positions below
        // getItemCount.
        RunningAppInfo appInfo = mItems.get(position);
        // The title style is chosen on every bind: small when CommonUtils.isMobileUserAgent
        // returns true, medium otherwise.
        if (CommonUtils.isMobileUserAgent(mContext)) {
            CommonUtils.setTextAppearanceCompat(mContext, holder.mTitleTextView, android.R.style.TextAppearance_Small);
        } else {
            CommonUtils.setTextAppearanceCompat(mContext, holder.mTitleTextView, android.R.style.TextAppearance_Medium);
        }
        Drawable icon = mContext.getPackageManager().getApplicationIcon(mItems.get(position).getAppInfo());
        // Sets the icon as the view's background drawable, so it is scaled to the view's bounds.
        holder.mIv.setBackgroundDrawable(icon);
        holder.mTitleTextView.setText(mContext.getPackageManager().getApplicationLabel(mItems.get(position).getAppInfo()));
        // Joins package name and size with " | ", for example package "a.b" with size 42 gives
        // "a.b | 42".
        holder.mSubTtileTextView.setText(mItems.get(position).getAppInfo().packageName + " | " + mItems.get(position).getSize());
    }

    public void setItems(ArrayList<RunningAppInfo> items) {
        // notifyDataSetChanged rebinds every visible row, with no per-item diffing.
        this.mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public AppInfoViewHolder createAppInfoHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R2.layout.background_appinfo_item, parent, false);
        return new AppInfoViewHolder(itemView);
    }

    @Override
    public AppInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppInfoHolder(parent, viewType);
    }
}
