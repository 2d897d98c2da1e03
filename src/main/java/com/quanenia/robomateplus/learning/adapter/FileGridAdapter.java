/*
 * Fills cells of a BaseDynamicGridAdapter grid with answer sheets, each showing the sheet name,
 * the size of its local image file and a thumbnail loaded with Glide. getView reuses cells through
 * a holder kept in the view tag, and bind resets every field so a reused cell never shows the
 * previous sheet.
 */
package com.quanenia.robomateplus.learning.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanenia.model.AnswerSheet;
import com.robomateplus.holyheart.R;
import lorritra.dynamicGrid.BaseDynamicGridAdapter;

import java.io.File;
import java.util.ArrayList;

public class FileGridAdapter extends BaseDynamicGridAdapter {

    Context mContext;
    int mColumns;
    /**
     * getView indexes this list by position to pick the sheet for each cell.
     */
    ArrayList<AnswerSheet> mItems;

    public FileGridAdapter(Context context, ArrayList<AnswerSheet> items, int columns) {
        super(context, items, columns);
        mContext = context;
        mColumns = columns;
        mItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;
        // A holder is created and stored in the tag only for a new cell; reused cells fetch it
        // back, so findViewById runs once per cell.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_dynamic_grid_subj_ans, null);
            holder = new FileViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }
        holder.bind(mItems.get(position));
        return convertView;
    }

    private class FileViewHolder {
        private TextView titleText;
        private ImageView image;
        private TextView tvFileSize;

        private FileViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.item_title);
            image = (ImageView) view.findViewById(R.id.item_img);
            tvFileSize = (TextView) view.findViewById(R.id.tv_file_size);
        }

        void bind(AnswerSheet item) {

            if (!TextUtils.isEmpty(item.getAnswersheetImagePath())){
                File lossImage = new File(item.getAnswersheetImagePath());
                // File.length returns 0 for a missing file, so a bad path shows a zero size rather
                // than failing. The thumbnail below skips Glide's disk cache, so every bind reads
                // the image straight from the file.
                tvFileSize.setText(Formatter.formatShortFileSize(mContext, lossImage.length()));
                // Load the local image file into the thumbnail with Glide
                com.bumptech.glide.Glide.with(getContext()).load(item.getAnswersheetImagePath())
                        .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .into(image);
            } else {
                // Clearing the size text, cancelling Glide's request for this view and removing
                // the drawable stops a reused cell from keeping, or later receiving, the previous
                // sheet's image.
                tvFileSize.setText("");
                com.bumptech.glide.Glide.with(getContext()).clear(image);
                image.setImageDrawable(null);
            }

            // The title is set in both branches, even when the sheet has no image path.
            titleText.setText(item.getAnswersheetImageName());
        }
    }

}
