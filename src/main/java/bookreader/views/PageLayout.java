/*
 * Lays out a set of book pages side by side inside one horizontal LinearLayout, which becomes the
 * single child that the inherited zoom layout scales and pans. Each page is a PdfPageView whose
 * real size comes from the shared BookState core and is cached per page index, so a background
 * size lookup is needed only for pages not yet in the cache. When the zoom layout lays out or
 * settles that container, the current scale and the container's on-screen rectangle are pushed
 * down to every page view.
 */
package bookreader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import bookreader.listener.PlayerStateListener;
import bookreader.listener.ViewActionListener;
import bookreader.model.PageData;
import bookreader.page.PdfPageView;
import bookreader.page.SafeAsyncTask;
import bookreader.state.BookState;
import bookreader.executor.TaskExecutors;

/**
 * @description
 * 		假设一页就是一个{@link PdfPageView},添加多页就是将{@link PdfPageView}添加到该{@link PageLayout}中。
 */
public class PageLayout extends PageZoomLayout implements ViewActionListener, PlayerStateListener {

	/**
	 * 按页码缓存的真实页面大小
	 */
	private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();
	
    public PageLayout(Context inContext) {
		super(inContext);
	}


	/**
	 * 创建每一页实际添加到{@link LinearLayout}中的View
	 * @param inContext
	 * @param pageIndex 需要添加的页面索引
	 * @param pageCount 页面总数
	 * @param reuseBitmap 是否复用Bitmap
	 * @param reuseBitmap2 复用的Bitmap
	 */
	private PdfPageView createPageView(final Context inContext, final int pageIndex, final int pageCount,final boolean reuseBitmap, final Bitmap reuseBitmap2) {
		// Returns the view at once. If the page size is already cached, the view is set up
		// synchronously; otherwise a background task measures the page and sets the view up later,
		// so callers may get a view that is not set up yet.
		final PdfPageView view = new PdfPageView(inContext, BookState.getInstance().getCore());
		/** 缓存中获取页码的大小*/
		final PointF pageSize = mPageSizes.get(pageIndex);

		// Set before the task starts so that onPostExecute can tell whether this view still shows
		// the same page.
		view.setPage(pageIndex);
		if (pageSize != null) {
			// We already know the page size. Set it up
			// immediately
			view.setupPage(pageIndex, pageSize, pageCount, reuseBitmap, reuseBitmap2);
		} else {
			// We know nothing

			/** 对页码的大小的采集是一个耗时操作,在后台线程中进行(AsyncTask) */
			final SafeAsyncTask<Void, Void, PointF> sizingTask = new SafeAsyncTask<Void, Void, PointF>() {
				@Override
				public int getPriority() {
					return 3;
				}

				@Override
				protected PointF doInBackground(final Void... params) {
					try {
						return BookState.getInstance().getCore().getPageSize(pageIndex);
					} catch (final Exception e) {
						// proceed with an empty page size
					}
					// A failed size lookup yields a 0x0 size. It is still cached in onPostExecute,
					// so that page is not measured again.
					return new PointF();
				}

				
				protected void onPostExecute(final PointF result) {
					super.onPostExecute(result);
					// We now know the page size
					mPageSizes.put(pageIndex, result);
					
					/** 该控件未被回收时,将其载入到view中 */
					if (view.getPage() == pageIndex) {
						// This view hasn't been reused for another page we
						// can update it.
						view.setupPage(pageIndex, result, pageCount, reuseBitmap, reuseBitmap2);
					}
				}
			};

			view.setSizingTask(sizingTask);

			// Before Honeycomb no executor is passed. From Honeycomb on, sizing runs on the shared
			// background executor.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				sizingTask.executeSafely(null, (Void) null);
			} else {
				sizingTask.executeSafely(TaskExecutors.BACKGROUND_EXECUTOR, (Void) null);
			}
		}
		return view;
	}

	@Override
	public void onViewShown() {
		
	}

	/**
	 * 添加多页view到此{@link LinearLayout} 
	 */
	public void addPages(Context context,PageData[] datas,boolean isCopy,int height){
		// The container must be this layout's first child, because getAllViews and the zoom logic
		// only look at child 0.
		LinearLayout container = new LinearLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(params);
		addView(container);
		this.setBackgroundColor(Color.parseColor("#e8e8e7"));
        Bitmap[] mBitmapCache = new Bitmap[datas.length];
        PdfPageView pageView;
		for(int index = 0;index < datas.length;index ++ ){
			try{
				// PageData sequence numbers start at 1, so sequence 5 becomes page index 4. Every
				// page is given the batch length as its page count.
				pageView = createPageView(context, datas[index].getPageSequence() - 1, datas.length,  isCopy && (mBitmapCache[index] != null), mBitmapCache[index]);
				
				pageView.setData(datas[index]);
				pageView.setPageLoadListener(this);
				// An equal weight of 1 gives every page the same share of the container's width.
				LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1.0F);
				pageView.setLayoutParams(pageParams);
				container.addView(pageView);
				
			}catch(Exception e){
				// A failure on one page is only logged, so the remaining pages are still added.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onChildSettled(final View child) {
		// A settle ends any zoom, so the shared flag is cleared before the pages are refreshed.
		BookState.getInstance().setZoomInProgress(false);
		// child is the container from addPages. Only direct children whose class is exactly
		// PdfPageView are updated; subclasses are skipped.
		ViewGroup parent = (ViewGroup) child;
		for (int ind = 0; parent != null && ind < parent.getChildCount(); ind++) {
			if (parent.getChildAt(ind).getClass() == PdfPageView.class) {
				PdfPageView pageView = (PdfPageView) parent.getChildAt(ind);
				if (pageView != null) {
					// Each page gets the container's whole laid-out rectangle in this layout's
					// coordinates, not the page's own bounds.
					pageView.setHQ(new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
					pageView.postInvalidate();
				}
			}
		}
	}

	@Override
	public void onViewHidden() {
		
	}

	@Override
	public void onPlayerStateChanged() {
		
	}
	
	/**
	 * 在放大或缩小页面时，调用该函数设置用户的实时缩放等级(getmScale)
	 */
	@Override
	protected void onChildLaidOut(View child){
		ViewGroup page = (ViewGroup) child;
		for(int index = 0;index < page.getChildCount();index ++){
			if (page.getChildAt(index).getClass() == PdfPageView.class) {
				PdfPageView pageView = (PdfPageView) page.getChildAt(index);
				if (pageView != null) {
					// Runs after every layout pass, so each page sees the scale the container was
					// just measured with.
					pageView.setScaleInfo(getmScale());
				}
			}
		}
	}

	/**
	 * 获取所有的view
	 * @return
	 */
	public ArrayList<PdfPageView> getAllViews(){
		// Collects only the direct children of the first child whose class is exactly PdfPageView,
		// in the order they were added.
		ArrayList<PdfPageView> pageViews = new ArrayList<PdfPageView>();
		// 获取{@link LinearLayout}
		ViewGroup page = (ViewGroup) getChildAt(0);
		for(int index = 0;index < page.getChildCount();index ++){
			if(page.getChildAt(index).getClass() == PdfPageView.class){
				pageViews.add((PdfPageView)page.getChildAt(index));
			}
		}
		return pageViews;
	}
	
}
