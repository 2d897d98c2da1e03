/*
 * Feeds a ViewPager one page per AnswerSheet. Each page shows the sheet's image scaled to fit, its
 * image name as a footer, and the sheet's correction details drawn on an AnnotationLayout sized to
 * the scaled image. The scale ratios are shared by all pages of one adapter: the first page
 * measures them after layout through a pre-draw listener, and later pages reuse them. A new
 * adapter is therefore what makes the ratios get measured again, which is what the activity does
 * after an image changes.
 */
package com.quanenia.robomateplus.learning.subjectiveanswer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenia.model.AnswerSheet;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;

public class AnswerPagerAdapter extends PagerAdapter {
    ArrayList<AnswerSheet> items;
    boolean showAnnotations = false;
    Context context = null;
    /**
     * -1 marks a ratio as not yet measured; instantiatePage tests both ratios against -1 to choose
     * between measuring and reusing.
     */
    float scaleWidthRatio = -1;
    float scaleHeightRatio = -1;

    public AnswerPagerAdapter(Context context, ArrayList<AnswerSheet> items, boolean showAnnotations) {
        this.context = context;
        this.items = items;
        this.showAnnotations = showAnnotations;
    }

    @Override
    public Object instantiateItem(View container, int position) {

        // Delegates so that the page view itself is the key object, which isViewFromObject
        // compares by identity and destroyItem removes.
        return instantiatePage(container, position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);

        // Requests a garbage collection after the page and its bitmaps are detached from the
        // pager.
        System.gc();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == ((View) o);
    }

    /**
     * @return the number of pages to display
     */
    @Override
    public int getCount() {
        // A null list throws here; an empty list gives the pager no pages.
        return items.size();
    }

    public View instantiatePage(View container, final int position) {
        View view = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the view is attached to the pager only at the end,
            // through addView at index 0.
            view = inflater.inflate(R.layout.subjtest_slideshow_item, null);
            final ImageView imageLayout = (ImageView) view.findViewById(R.id.imagelayout);
            final TextView tvFooter = (TextView) view.findViewById(R.id.tvFooter);
            final AnnotationLayout annotationLayout = (AnnotationLayout) view.findViewById(R.id.annotationLayout);
            tvFooter.setText(items.get(position).getAnswersheetImageName());
            // annotationLayout has no size until it has been laid out, so when no page has
            // measured yet the scaling waits for the pre-draw pass.
            if (scaleWidthRatio == -1 && scaleHeightRatio == -1) {
                annotationLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        float scaleRatio = 0;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Options keep their defaults, so the full image is decoded. A null result
                        // removes the listener and leaves the ratios at -1: this page gets no
                        // image or annotations, and the next page created tries to measure again.
                        Bitmap totalImage = BitmapFactory.decodeFile(items.get(position).getAnswersheetImagePath(), options);
                        if (totalImage == null) {
                            annotationLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }

                        final int totalWidth = totalImage.getWidth(), totalHeight = totalImage.getHeight();

                        final int width = annotationLayout.getWidth(), height = annotationLayout.getHeight();
                        // Layout size divided by image size on each axis, keeping the smaller so
                        // the whole image fits. Example: a 1000x2000 image in a 500x800 layout
                        // gives 0.5 and 0.4, so the scale is 0.4 and the bitmap is 400x800.
                        scaleWidthRatio = width * 1f / totalWidth * 1f;
                        scaleHeightRatio = height * 1f / totalHeight * 1f;
                        if (context.getResources().getBoolean(R.bool.is_debug_enabled))
                            Log.d("SAN", "totalWidth-->" + totalWidth + "totalheight-->" + totalHeight + "width-->" + width + "height-->" + height + "scaleWidthRatio-->" + scaleWidthRatio+ "scaleHeightRatio-->" + scaleHeightRatio);

                        if (scaleWidthRatio < scaleHeightRatio)
                            scaleRatio = scaleWidthRatio;
                        else
                            scaleRatio = scaleHeightRatio;
                        int scaledWidth = (int) (totalWidth * scaleRatio);
                        int scaledHeight = (int) (totalHeight * scaleRatio);
                        try {
                            Bitmap scaledMainImage = Bitmap.createScaledBitmap(totalImage, (int) (scaledWidth), (int) (scaledHeight), false);
                            imageLayout.setImageBitmap(scaledMainImage);
                            // The annotation layout takes exactly the scaled bitmap's size, so
                            // annotation coordinates scaled by the same ratio line up with the
                            // image.
                            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(scaledMainImage.getWidth(), scaledMainImage.getHeight());
                            relativeParams.addRule(RelativeLayout.ALIGN_START, R.id.imagelayout);
                            relativeParams.addRule(RelativeLayout.BELOW, R.id.tvheader);
                            relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            annotationLayout.setLayoutParams(relativeParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Removed before loading so the setup runs once, even though the new
                        // layout params cause another layout and draw; returning true lets the
                        // current draw go ahead.
                        annotationLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Runs even when scaling threw above, using the ratio already computed.
                        annotationLayout.loadAnnotations(items.get(position).getCorrectionDetails(), scaleRatio);
                        return true;
                    }
                });
            } else {
                // Reuses ratios measured on an earlier page's image, so this image is scaled by
                // the same factor. A null decode throws on getWidth and is caught, leaving the
                // page without image or annotations.
                try {
                    float scaleRatio;
                    if (scaleWidthRatio < scaleHeightRatio)
                        scaleRatio = scaleWidthRatio;
                    else
                        scaleRatio = scaleHeightRatio;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap totalImage = BitmapFactory.decodeFile(items.get(position).getAnswersheetImagePath(), options);

                    Bitmap scaledMainImage = Bitmap.createScaledBitmap(totalImage, (int) (totalImage.getWidth() * scaleRatio), (int) (totalImage.getHeight() * scaleRatio), false);
                    imageLayout.setImageBitmap(scaledMainImage);
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(scaledMainImage.getWidth(), scaledMainImage.getHeight());
                    relativeParams.addRule(RelativeLayout.BELOW, R.id.tvheader);
                    relativeParams.addRule(RelativeLayout.ALIGN_START, R.id.imagelayout);
                    relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    annotationLayout.setLayoutParams(relativeParams);
                    annotationLayout.loadAnnotations(items.get(position).getCorrectionDetails(), scaleRatio);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ((ViewPager) container).addView(view, 0);

            return view;
        } catch (IndexOutOfBoundsException e) {

            return view;
        }
    }
}
