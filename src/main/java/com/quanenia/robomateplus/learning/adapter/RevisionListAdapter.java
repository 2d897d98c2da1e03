/*
 * Fills a dynamic grid with revision video cards from a list of VideoContent. Each card shows a
 * title, two dimension readings, a view count, a thumbnail and a download-state indicator. getView
 * reuses the RevisionHolder stored in a recycled view's tag and binds only positions inside the
 * list. The ImageLoaderCallback loads thumbnails and receives both kinds of tap. A card tap is
 * forwarded only when the download status is 2, and a menu-icon tap is forwarded with the icon
 * view.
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

import com.quanenia.model.VideoContent;
import com.quanenia.robomateplus.listener.ImageLoaderCallback;
import com.robomateplus.holyheart.R;
import lorritra.dynamicGrid.BaseDynamicGridAdapter;
import lorritra.lorritra.CommonUtils;

import java.util.ArrayList;

public class RevisionListAdapter extends BaseDynamicGridAdapter{


    Context context;

    /**
     * The same list that is passed to the base class; getView reads rows from this reference.
     */
    ArrayList<VideoContent> items;

    public RevisionListAdapter(Context context, ArrayList<VideoContent> items, int columnCount, ImageLoaderCallback listener) {
        super(context, items, columnCount);
        this.context = context;
        columns = columnCount;
        this.items = items;
        this.listener = listener;
    }

    int columns;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RevisionListAdapter.RevisionHolder holder;
        // Only a new view is inflated and given a holder in its tag; a recycled view reuses its
        // tag, so the findViewById lookups run once per view.
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_revision_list,null);
            holder = new RevisionHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (RevisionListAdapter.RevisionHolder) convertView.getTag();
        }
        // For an empty list or an out-of-range position nothing is bound, and the view keeps
        // whatever it last showed.
        if (items != null && items.size() > 0) {
            if (position < items.size()) {
                holder.bind(items.get(position));
            }
        }
        return convertView;
    }
    ImageLoaderCallback listener;
    private class RevisionHolder {
        private TextView titleText;
        private TextView txtDuration;
        private TextView txtOfflineIndicator;
        private ImageView image;
        private CardView mMainContainer;
        private TextView txtMenuIcon;

        private RevisionHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.item_title);
            txtDuration = (TextView) view.findViewById(R.id.item_duration);
            image = (ImageView) view.findViewById(R.id.item_img);
            mMainContainer =(CardView) view.findViewById(R.id.revision_card);
            txtMenuIcon = (TextView) view.findViewById(R.id.txt_revision_menu);
            txtOfflineIndicator = (TextView) view.findViewById(R.id.txt_revision_offline_indicator);
        }

        void bind(final VideoContent videoContent) {

            // Status 1 and status 2 each show the indicator with their own glyph and colour. Any
            // other value hides it, which clears a previous item's indicator from a recycled view.
            if(videoContent.getVidDownloadStatus() == 1){
                txtOfflineIndicator.setVisibility(View.VISIBLE);
                CommonUtils.setTextViewStyle(context,txtOfflineIndicator,"\u01a3",context.getResources().getColor(R.color.video_download_resume_color),0,-1.0f);

            }else if(videoContent.getVidDownloadStatus() == 2){
                txtOfflineIndicator.setVisibility(View.VISIBLE);
                CommonUtils.setTextViewStyle(context,txtOfflineIndicator,"Ơ",context.getResources().getColor(R.color.video_download_compeleted_color),0,-1.0f);

            } else{
                txtOfflineIndicator.setVisibility(View.GONE);
            }

            CommonUtils.setTextViewStyle(context,txtMenuIcon,"į",Color.BLACK,0,-1.0f);
            listener.loadImage(image, videoContent.getThumbPath());

            titleText.setText(videoContent.getSavedVideoName());
            // Builds "name: value unit | name: value unit | count" from the two dimension triples
            // and the view-count string resource. An empty access count is formatted as "0".
            txtDuration.setText(videoContent.getDimension2()+": "+videoContent.getDimension2Value()+" "+videoContent.getDimension2Unit()+
                    " | "+videoContent.getDimension3()+": "+videoContent.getDimension3Value()+" "+videoContent.getDimension3Unit()+
                    " | "+String.format(context.getResources().getString(R.string.video_view_count_label),TextUtils.isEmpty(videoContent.getAccessCount())?"0":videoContent.getAccessCount()));




            mMainContainer.setClickable(true);
            txtMenuIcon.setClickable(true);

            // Listeners are replaced on every bind and capture this item, so a recycled card
            // reports the content it now shows. Taps on a card whose status is not 2 do nothing.
            mMainContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(videoContent.getVidDownloadStatus()==2) {
                        listener.onObject(videoContent);
                    }
                }
            });

            // Passes the icon view together with the item to onObjectPair.
            txtMenuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onObjectPair(txtMenuIcon,videoContent);
                }
            });

        }
    }


}
