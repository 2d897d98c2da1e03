/*
 * Supplies the cells of a drag-reorderable grid from a list of strings. getView inflates a cell
 * layout only when no recycled view is given, caches the cell's two text views in a holder stored
 * as the view's tag, and then sets the title from the string at the requested position. Titles are
 * read from the list reference kept in items, the same reference that is handed to the base grid
 * adapter.
 */
package com.quanenia.roboassessment.test.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanenia.roboassessment.R;

import java.util.ArrayList;

import lorritra.dynamicGrid.BaseDynamicGridAdapter;
import lorritra.lorritra.CommonUtils;

public class ReorderGridAdapter extends BaseDynamicGridAdapter {
    ArrayList<String> items;
    int columns;
    Context context;

    public ReorderGridAdapter(Context context, ArrayList<String> items, int columns) {
        super(context, items, columns);
        this.context=context;
        this.columns=columns;
        this.items=items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReorderViewHolder holder;
        // A null convertView means nothing can be reused, so the layout is inflated and its holder
        // saved as the tag. Otherwise the holder is taken from the tag, which skips the view
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).
                    inflate(R.layout.list_item_dynamic_grid_test_reorder, null);
            holder = new ReorderViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ReorderViewHolder) convertView.getTag();
        }

        holder.setTitle(items.get(position));
        return convertView;

    }


    private class ReorderViewHolder {
        private TextView titleText;
        private TextView tvIndicator;

        private ReorderViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.item_title);
            tvIndicator = (TextView) view.findViewById(R.id.item_indicator);
            // This runs in the holder constructor, so the indicator is styled once per inflated
            // cell and not on every rebind.
            CommonUtils.setTextViewStyle(context, tvIndicator, "\u012f", context.getResources().getColor(R.color.test_order_handle_color), 0, -1);
        }

        void setTitle(String title) {
            titleText.setText(title);
        }
    }
}
