/*
 * Supplies ViewPager pages from an array of "@"-separated strings, one page per string, in one of
 * two layouts chosen at construction. In image-only mode each entry is title@imageUrl@link: the
 * title and a network image are shown, and a tap opens the link. Otherwise each entry is
 * assetImage@header@footer, and the image is decoded from the app's assets. createPage inflates
 * and fills the view, adds it to the pager and returns that same view, which isViewFromObject then
 * matches by identity and destroyItem removes.
 */
package com.quanenia.robomateplus.circularslider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.robomateplus.holyheart.R;

import java.io.IOException;
import java.io.InputStream;

import lorritra.lorritra.CommonUtils;

public class SlideShowPagerAdapter extends PagerAdapter {

    Context context;
    /**
     * Set once in the constructor; it selects the layout and entry format for every page.
     */
    private boolean mIsOnlyImage;

    public SlideShowPagerAdapter(Context context, String[] content, boolean isOnlyImage) {
        this.context = context;
        mContent = content;
        mIsOnlyImage = isOnlyImage;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        return createPage(container, position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
        // After each page removal the VM is also asked to run a collection, which the runtime may
        // ignore.
        System.gc();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // createPage returns the page view itself as the key object, so an identity comparison is
        // enough.
        return view == object;
    }

    /**
     * Holds one string per page; its length is the page count.
     */
    private String mContent[];

    @Override
    public int getCount() {
        return mContent.length;
    }

    public View createPage(View container, final int index) {
        View linearlayout = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (mIsOnlyImage) {
                // The view is inflated with a null parent, so the layout root's XML layout params
                // are not applied, and the pager supplies defaults when the view is added.
                linearlayout = inflater.inflate(R.layout.slide_image_item, null);
                try {
                    ImageView imageView = (ImageView) linearlayout.findViewById(R.id.imagelayout);
                    TextView titleView = (TextView) linearlayout.findViewById(com.lanvizo.videosdk.R.id.title);
                    // title@imageUrl@link, where "NA" marks a missing part
                    final String[] part1 = mContent[index].split("@");
                    // A part equal to "NA" counts as absent: a missing title or image hides its
                    // view.
                    if (!part1[0].equals("NA")) {
                        titleView.setText(part1[0]);
                    } else {
                        titleView.setVisibility(View.GONE);
                    }
                    if (!part1[1].equals("NA")) {
                        // Loaded with no disk cache, scaled with fitCenter and cross-faded in.
                        com.bumptech.glide.Glide.with(context).load(part1[1]).apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).fitCenter())
                                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(imageView);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap hands the link to whatever app handles ACTION_VIEW for that
                            // URI; with "NA" the tap does nothing.
                            if (!part1[2].equals("NA")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(part1[2]));
                                context.startActivity(intent);
                            }
                        }
                    });

                } catch (IndexOutOfBoundsException e) {
                    // An entry with too few parts ends setup here, and the view is returned before
                    // the addView below runs.
                    return linearlayout;
                }

            } else {
                linearlayout = inflater.inflate(R.layout.slideshow_item, null);
                try {
                    ImageView imageView = (ImageView) linearlayout.findViewById(R.id.imagelayout);
                    TextView textView = (TextView) linearlayout.findViewById(R.id.tvheader);
                    CommonUtils.setTypeface2(context, textView, context.getResources().getString(R.string.opensans_regular_2));
                    TextView textFooter = (TextView) linearlayout.findViewById(R.id.tvFooter);
                    CommonUtils.setTypeface2(context, textFooter, context.getResources().getString(R.string.opensans_regular_2));

                    // assetImage@header@footer
                    String[] part1 = mContent[index].split("@", -1);
                    // Example: the -1 limit in the split keeps trailing empty parts, so
                    // "a.png@Head@" gives an empty footer instead of a two-part array.
                    textView.setText(part1[1]);
                    textFooter.setText(part1[2]);

                    try {
                        // get input stream
                        InputStream ims = context.getResources().getAssets().open(part1[0]);
                        // decode the asset into a bitmap
                        Bitmap d = BitmapFactory.decodeStream(ims);
                        // The stream is closed right after decoding, because decodeStream has
                        // already read it into the Bitmap.
                        ims.close();

                        // decodeStream returns null for data it cannot decode, which leaves the
                        // image view empty.
                        imageView.setImageBitmap(d);
                    } catch (IOException ex) {
                        // A missing asset is only logged, and the page still shows its header and
                        // footer.
                        ex.printStackTrace();
                    }

                } catch (IndexOutOfBoundsException e) {
                    return linearlayout;
                }
            }
            ((ViewPager) container).addView(linearlayout, 0);
        } catch (IndexOutOfBoundsException e) {
            return linearlayout;
        }
        return linearlayout;
    }

}
