/*
 * Draws one book page. setupPage records the page index, size and count, makes sure the item layer
 * is attached, runs the subclass's onLayoutReset and then prepareHelper, and asks for a redraw.
 * onDraw scales the page size by one factor to fit the view, paints a white sheet centred in the
 * view, and maps each link rectangle from getLinkInfo from page units onto that sheet.
 * releaseResources and cleanUp undo this; while no page size is set, the view draws only its
 * background.
 */
package bookreader.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.artifex.mupdfdemo.LinkInfo;

import bookreader.listener.ViewActionListener;
import bookreader.views.AssetsViewGroup;

/**
 * One book page on screen: a sheet of the page's size fitted into the view, the page's links
 * outlined on it, and the layer of the page's items over it. Subclasses load the items and give
 * the links.
 */
public abstract class BasePageView extends FrameLayout {

    /**
     * Created on first use by setupPage and kept across pages. cleanUp removes it from this view
     * but keeps the object.
     */
    protected AssetsViewGroup assetsViewGroup;
    /**
     * -1 means no page is bound; cleanUp sets it back to -1.
     */
    protected int pageIndex = -1;
    /**
     * Page size in page units. It is null before setupPage and after releaseResources, and onDraw
     * then skips the sheet and links.
     */
    private PointF mPageSize;
    private int mPageCount;
    private float mScale = 1f;
    private Rect mHQ;
    private ViewActionListener mPageLoadListener;
    private final Paint mSheet = new Paint();
    private final Paint mLink = new Paint();

    public BasePageView(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default; without this line neither the sheet nor the link
        // outlines would be painted.
        setWillNotDraw(false);
        mSheet.setColor(Color.WHITE);
        // The top byte 0x33 is the alpha, so links show as a light translucent tint over the white
        // sheet.
        mLink.setColor(0x332196F3);
    }

    public void setPage(int page) {
        pageIndex = page;
    }

    public int getPage() {
        return pageIndex;
    }

    /** The page's size is known: lay out the sheet and load the page's items. */
    public void setupPage(int page, PointF size, int pageCount, boolean reuseBitmap, Bitmap bitmap) {
        pageIndex = page;
        mPageSize = size;
        mPageCount = pageCount;
        if (assetsViewGroup == null) {
            assetsViewGroup = new AssetsViewGroup(getContext());
        }
        // This is checked apart from creation because cleanUp's removeAllViews detaches a layer
        // that still exists, and the next setupPage must add it back.
        if (assetsViewGroup.getParent() == null) {
            addView(assetsViewGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The subclass hooks run only after the layer is attached, with onLayoutReset before
        // prepareHelper.
        onLayoutReset();
        prepareHelper();
        // The text counts from 1: page index 0 of 12 reads "Page 1 of 12".
        setContentDescription("Page " + (page + 1) + " of " + pageCount);
        // This pairs with onViewHidden in releaseResources.
        if (mPageLoadListener != null) mPageLoadListener.onViewShown();
        invalidate();
    }

    public void setHQ(Rect area) {
        mHQ = area;
    }

    public void setScaleInfo(float scale) {
        mScale = scale;
    }

    public void setPageLoadListener(ViewActionListener listener) {
        mPageLoadListener = listener;
    }

    /** Where the sheet lies in the view: the page's size fitted and centred. */
    private RectF sheet() {
        float w = getWidth(), h = getHeight();
        // Returns null until there is a positive page size and the view has been laid out with a
        // non-zero size.
        if (mPageSize == null || mPageSize.x <= 0 || mPageSize.y <= 0 || w == 0 || h == 0) return null;
        // Example: a 1080x1920 view and a 600x800 page give fit = min(1.8, 2.4) = 1.8. The sheet
        // is then 1080x1440, from top 240 to bottom 1680.
        float fit = Math.min(w / mPageSize.x, h / mPageSize.y);
        float sw = mPageSize.x * fit, sh = mPageSize.y * fit;
        return new RectF((w - sw) / 2, (h - sh) / 2, (w + sw) / 2, (h + sh) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF sheet = sheet();
        if (sheet == null) return;
        canvas.drawRect(sheet, mSheet);
        LinkInfo[] links = getLinkInfo();
        // This is the same factor sheet() used, taken back from the sheet width. In the example
        // above, a link whose left edge is at 100 is drawn from x = 0 + 100 * 1.8 = 180.
        float fit = sheet.width() / mPageSize.x;
        // If the subclass returns a null array, no links are drawn.
        for (int i = 0; links != null && i < links.length; i++) {
            RectF r = links[i].rect;
            canvas.drawRect(sheet.left + r.left * fit, sheet.top + r.top * fit, sheet.left + r.right * fit, sheet.top + r.bottom * fit, mLink);
        }
    }

    public void releaseResources() {
        if (mPageLoadListener != null) mPageLoadListener.onViewHidden();
        mPageSize = null;
    }

    public void cleanUp() {
        // Besides hiding the page, this drops every child view, the item layer included, and
        // unbinds the page index.
        releaseResources();
        removeAllViews();
        pageIndex = -1;
    }

    protected abstract void onLayoutReset();

    protected abstract void prepareHelper();

    protected abstract LinkInfo[] getLinkInfo();
}
