/*
 * Shows the category list held by AppDataProvider in a RecyclerView. Each row is inflated from a
 * layout, filled with a category's name in a set font, given a pressed-state background, and
 * reports taps to the OnItemClickListener passed to the constructor. The adapter keeps no copy of
 * the list: item count and row text are both read from the shared provider on each call, so the
 * two stay in step only while that list does.
 */
package com.quanenia.robomateplus;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenia.core.session.AppDataProvider;
import com.quanenia.model.Category;
import com.quanenia.robomateplus.listener.OnItemClickListener;
import com.robomateplus.holyheart.R;

import lorritra.lorritra.CommonUtils;

/**
 * Adapter for managing category list.
 */

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    Context context;
    OnItemClickListener clickListener;

    public CategoryAdapter(Context context, OnItemClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // Reads the count from the provider on each call; if the provider's list changes,
        // RecyclerView still has to be notified before the rows match it.
        return AppDataProvider.getInstance(context).getCategories().size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindCategory(holder, position);
    }

    public void bindCategory(CategoryAdapter.CategoryViewHolder holder, final int position) {
        // The element is cast to Category, so each entry the provider returns must be a Category,
        // and position must be below getItemCount().
        holder.categoryName.setText(((Category) AppDataProvider.getInstance(context).getCategories().get(position)).getCategoryName());
        CommonUtils.setTypeface2(context, holder.categoryName, context.getString(R.string.opensans_regular_2));
        CommonUtils.setPressableBackground(context, holder.container, 0, R.color.transparent_bg, R.color.category_list_pressed, R.color.transparent_bg, R.color.transparent_bg);
        // A new listener is set on each bind so the captured position is the one just bound; it
        // reports the tapped container view and that position, not the Category itself.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
               clickListener.onItemClick(clickedView,position);
            }
        });
    }

    public CategoryAdapter.CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lms_list_item_category, parent, false);
        return new CategoryAdapter.CategoryViewHolder(view);
    }


    /**
     * Holds the row's name view and tappable container so binding does not search the view tree
     * again.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
        RelativeLayout container;

        public CategoryViewHolder(View view) {
            super(view);
            categoryName = (TextView) view.findViewById(R.id.txtCategory);
            container = (RelativeLayout) view.findViewById(R.id.container);
        }
    }


}
