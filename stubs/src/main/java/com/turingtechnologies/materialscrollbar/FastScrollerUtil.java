/*
 * Stand-in for MaterialScrollBar's FastScrollerUtil (the library is not served): lists with header
 * rows. initHeaderScroller hands the list's span count to an IHeaderAdapter, and a
 * HeaderScrollManager works out the depth of each item from the header and row heights.
 */
package com.turingtechnologies.materialscrollbar;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class FastScrollerUtil {

    public interface IHeaderAdapter {
        boolean isHeader(int index);

        int getItemCount();

        void initScrollManager(int span);

        int getHeaderHeight();

        int getRowHeight();
    }

    public static void initHeaderScroller(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter instanceof IHeaderAdapter) {
            RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
            int span = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
            ((IHeaderAdapter) adapter).initScrollManager(span);
        }
    }

    public static class HeaderScrollManager {
        private final int span;
        private int[] depths = new int[0];
        private int totalDepth;

        public HeaderScrollManager(int span) {
            this.span = Math.max(1, span);
        }

        /** A header takes a row of its own; other items fill rows of span items. */
        public void calcData(IHeaderAdapter adapter) {
            int count = adapter.getItemCount();
            depths = new int[count];
            int depth = 0;
            int inRow = 0;
            for (int i = 0; i < count; i++) {
                if (adapter.isHeader(i)) {
                    if (inRow > 0) {
                        depth += adapter.getRowHeight();
                        inRow = 0;
                    }
                    depths[i] = depth;
                    depth += adapter.getHeaderHeight();
                } else {
                    depths[i] = depth;
                    if (++inRow == span) {
                        depth += adapter.getRowHeight();
                        inRow = 0;
                    }
                }
            }
            totalDepth = inRow > 0 ? depth + adapter.getRowHeight() : depth;
        }

        public int getTotalDepth() {
            return totalDepth;
        }

        public int getDepthForItem(int index) {
            return index >= 0 && index < depths.length ? depths[index] : totalDepth;
        }

        public int getItemIndexForScroll(float progress) {
            float target = Math.max(0f, Math.min(1f, progress)) * totalDepth;
            int index = 0;
            for (int i = 0; i < depths.length && depths[i] <= target; i++) {
                index = i;
            }
            return index;
        }
    }
}
