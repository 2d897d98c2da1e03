/*
 * Pager adapter that turns each comma-separated content entry into one page showing either an
 * image or an inline video player. instantiateItem hands off to createItemView, which inflates the
 * page, parses the entry, shows one of the two views and adds the page to the pager; destroyItem
 * removes it again. For video entries setupPlayer applies the shared listeners and banner settings
 * and, when online, registers the player in the BookState singleton's inline player list. The
 * context must be an Activity, because setupPlayer casts it.
 */
package com.quanenia.robomateplus.circularslider;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;

import bookreader.state.BookState;
import lorritra.lorritra.CommonUtils;
import lorritra.videoview.RoboExoPlayerView;
import lorritra.videoview.VideoEventListener;

public class BannerSlideshowAdapter extends PagerAdapter {
    Context mContext;
    /**
     * One entry per page; getCount returns its length.
     */
    private String[] mContent;
    VideoEventListener playerListener;
    com.google.android.exoplayer2.ui.PlaybackControlView.VisibilityListener controlVisibilityListener;

    public BannerSlideshowAdapter(Context context, String[] content, VideoEventListener listener, com.google.android.exoplayer2.ui.PlaybackControlView.VisibilityListener controlVisibility) {
        super();
        this.mContext = context;
        this.mContent = content;
        this.playerListener = listener;
        this.controlVisibilityListener = controlVisibility;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because createItemView returns the page view itself as the key
        // object.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        return createItemView(container, position);
    }

    private void setupPlayer(RoboExoPlayerView mRoboExoPlayerView, String title, String thumbnailUrl, String subtitleUrl) {
        // general default config
        mRoboExoPlayerView.setControllerVisibilityListener(controlVisibilityListener);
        mRoboExoPlayerView.setSubTitleUrl(subtitleUrl);
        mRoboExoPlayerView.requestFocus();
        // The cast needs an Activity context; a ClassCastException here is caught in
        // createItemView, and the page is still added.
        mRoboExoPlayerView.setActivity((Activity) mContext);
        mRoboExoPlayerView.setFullscreenMode(false);
        // The title passed in is the entry's second field, so players are matched by that field
        // below.
        mRoboExoPlayerView.setRevisionState(false, title);
        mRoboExoPlayerView.startWatermark();
        mRoboExoPlayerView.setListener(playerListener);

        // banner specific properties
        mRoboExoPlayerView.setIsRevisionVisible(false);
        mRoboExoPlayerView.setIsVnoteVisible(false);
        mRoboExoPlayerView.setIsSpeedContainerVisible(false);
        mRoboExoPlayerView.setSeekbarAndFullscreenVisible(true, true);
        mRoboExoPlayerView.setVideoTumbnail(thumbnailUrl);
        // The player starts paused; playback waits for the user.
        mRoboExoPlayerView.updatePlayState(false);

        // When offline the player is not registered and shows only the no-video message.
        if (CommonUtils.isNetworkConnected(mContext)) {
            // replace any inline player already registered for the same title
            ArrayList<RoboExoPlayerView> tempPlayerView = BookState.getInstance().getInlinePlayerViewList();
            if (tempPlayerView.size() > 0) {
                // Breaking right after the remove ends the for-each before it steps over the
                // changed list, so at most one earlier player with this title is dropped before
                // the new one is added.
                for (RoboExoPlayerView mInlinePlayerView : tempPlayerView) {
                    if (mInlinePlayerView.getTitle().equalsIgnoreCase(title)) {
                        BookState.getInstance().getInlinePlayerViewList().remove(mInlinePlayerView);
                        break;
                    }
                }
            }
            BookState.getInstance().addInlinePlayerView(mRoboExoPlayerView);

        } else {
            mRoboExoPlayerView.showError(mContext.getResources().getString(R.string.al_no_video_avl));
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
        System.gc();
    }

    @Override
    public int getCount() {
        return mContent.length;
    }

    public View createItemView(View container, int position) {
        View itemView = null;
        try {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; the page is attached to the pager only by the addView at
            // the end.
            itemView = inflater.inflate(R.layout.banner_slideshow_item, null);

            ImageView mImageView = (ImageView) itemView.findViewById(R.id.bannerimagelayout);
            RoboExoPlayerView mRoboExoPlayerView = (RoboExoPlayerView) itemView.findViewById(R.id.banner_player_view);

            try {
                String tempStr = "";
                String tempThumUrl = "";
                String tempSubTitleUrl = "";
                // A null or empty entry leaves both views at their layout defaults, but the page
                // is still added.
                if (!TextUtils.isEmpty(mContent[position])) {
                    // entry format: _,url,type[,thumbnail[,subtitle]]
                    String[] tempAry = mContent[position].split(",");
                    tempStr = tempAry[1];
                    String tempType = tempAry[2];
                    if (tempAry.length > 3)
                        tempThumUrl = tempAry[3];
                    if (tempAry.length > 4)
                        tempSubTitleUrl = tempAry[4];
                    if (!TextUtils.isEmpty(tempType)) {
                        // Only "image" (any case) shows the ImageView; every other non-empty type
                        // is set up as video.
                        if (tempType.equalsIgnoreCase("image")) {
                            mImageView.setVisibility(View.VISIBLE);
                            mRoboExoPlayerView.setVisibility(View.GONE);
                            // No disk cache is used, so each image is fetched again when its page
                            // is rebuilt.
                            com.bumptech.glide.Glide.with(mContext).load(tempStr).apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).fitCenter())
                                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(mImageView);

                        } else {
                            mImageView.setVisibility(View.GONE);
                            mRoboExoPlayerView.setVisibility(View.VISIBLE);
                            setupPlayer(mRoboExoPlayerView, tempStr, tempThumUrl, tempSubTitleUrl);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((ViewPager) container).addView(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null if inflation failed, which isViewFromObject will never match.
        return itemView;
    }
}
