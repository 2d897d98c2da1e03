/*
 * Fills cells of a BaseDynamicGridAdapter grid with revision items, each showing a title, a
 * thumbnail, a download status icon and a summary line built from two dimension triples and a view
 * count. The ImageLoader2 listener does three jobs: it loads thumbnails, receives card taps
 * through onObject, and receives menu icon taps through onObjectPair. mClickable is fixed when the
 * adapter is built and decides whether taps are wired at all.
 */
package com.quanenia.robomateplus.learning.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanenia.model.RevisionContent;
import com.quanenia.robomateplus.listener.ImageLoader2;
import com.robomateplus.holyheart.R;
import lorritra.dynamicGrid.BaseDynamicGridAdapter;
import lorritra.lorritra.CommonUtils;

import java.util.ArrayList;

public class RevisionGridAdapter extends BaseDynamicGridAdapter {

    Context mContext;
    int mColumns;
    ArrayList<RevisionContent> mItems;
    ImageLoader2 mListener;
    /**
     * Set once in the constructor and read on every bind.
     */
    boolean mClickable;

    public RevisionGridAdapter(Context context, ArrayList<RevisionContent> items, int columns, ImageLoader2 listener, boolean clickbale) {
        super(context, items, columns);
        mContext = context;
        mColumns = columns;
        mItems = items;
        mListener = listener;
        mClickable = clickbale;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RevisionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_revision_list, null);
            holder = new RevisionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RevisionViewHolder) convertView.getTag();
        }
        // A position outside the list returns the cell without binding it.
        if (mItems.size() > 0 && position < mItems.size()){
            holder.bind(mItems.get(position));
        }

        return convertView;
    }

    private class RevisionViewHolder {
        private TextView titleText;
        private TextView txtMenuIcon;
        private TextView txtOfflineIndicatotIcon;
        private TextView txtDuration;
        private CardView mMainContainer;
        private ImageView image;

        private RevisionViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.item_title);
            txtDuration = (TextView) view.findViewById(R.id.item_duration);
            image = (ImageView) view.findViewById(R.id.item_img);
            mMainContainer = (CardView) view.findViewById(R.id.revision_card);
            txtMenuIcon = (TextView) view.findViewById(R.id.txt_revision_menu);
            txtOfflineIndicatotIcon = (TextView) view.findViewById(R.id.txt_revision_offline_indicator);
        }

        void bind(final RevisionContent content) {
            // The menu glyph is styled in black through CommonUtils.setTextViewStyle.
            CommonUtils.setTextViewStyle(mContext, txtMenuIcon, "\u012f", Color.BLACK, 0, -1);

            // Download status: 1 shows the resume icon, 2 the completed icon
            if (content.getVidDownloadStatus() == 1){
                txtOfflineIndicatotIcon.setVisibility(View.VISIBLE);
                CommonUtils.setTextViewStyle(mContext, txtOfflineIndicatotIcon, "\u01a3", mContext.getResources().getColor(R.color.video_download_resume_color), 0, -1);
            }else if (content.getVidDownloadStatus() == 2){
                txtOfflineIndicatotIcon.setVisibility(View.VISIBLE);
                CommonUtils.setTextViewStyle(mContext, txtOfflineIndicatotIcon, "\u01a0", mContext.getResources().getColor(R.color.video_download_compeleted_color), 0, -1);
            }else{
                // Any status other than 1 or 2 hides the indicator, so a recycled cell does not
                // keep the previous item's icon.
                txtOfflineIndicatotIcon.setVisibility(View.GONE);
            }

            CommonUtils.setTextViewStyle(mContext, txtMenuIcon, "\u012f", Color.BLACK, 0, -1);

            // Thumbnail loading is left to the listener, which receives the target view and the
            // thumbnail path.
            mListener.loadImage(image, content.getThumbPath());
            titleText.setText(content.getRevisionName());
            // Example: dimension2 "Length" with value "12" and unit "min" and dimension3 "Pages"
            // with "4" and "pp" give "Length: 12 min | Pages: 4 pp | " followed by the view count
            // label formatted with the access count, or with "0" when the count is empty.
            txtDuration.setText(
                    content.getDimension2() + ": " +
                    content.getDimension2Value() + " " +
                    content.getDimension2Unit() + " | " +
                    content.getDimension3() + ": " +
                    content.getDimension3Value() + " " +
                    content.getDimension3Unit() + " | " +
                            String.format(
                                    mContext.getResources().getString(R.string.video_view_count_label),
                                    TextUtils.isEmpty(content.getAccessCount()) ? "0" : content.getAccessCount()) );

            // The listeners are replaced on every bind, so a recycled cell reports the content it
            // currently shows.
            if (mClickable){
                mMainContainer.setClickable(true);
                txtMenuIcon.setClickable(true);
                mMainContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onObject(content);
                    }
                });
                txtMenuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback receives the icon view itself together with the content.
                        mListener.onObjectPair(txtMenuIcon, content);
                    }
                });
            }else{
                // mClickable never changes for an adapter, so in this branch no listener is
                // attached and the views are only marked not clickable.
                mMainContainer.setClickable(false);
                txtMenuIcon.setClickable(false);
            }

        }
    }
}
