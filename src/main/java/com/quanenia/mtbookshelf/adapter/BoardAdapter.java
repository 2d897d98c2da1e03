/*
 * Shows a list of boards, each row holding the board name above one generated text row for every
 * product of that board. setData stores the board list, and each bind rebuilds the row's product
 * views from scratch. Each product row keeps the product code in its hint and the product name in
 * its text, and the adapter itself listens for clicks on those rows. onClick reads the two values
 * back into a new online, premium Product and passes it to the BookSelectListener. When
 * selectedPosition matches a board's position, that board and its product rows are drawn in
 * selected colors.
 */
package com.quanenia.mtbookshelf.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenia.model.Board;
import com.quanenia.model.Product;
import com.quanenia.mtbookshelf.AppResources;
import com.quanenia.mtbookshelf.listeners.BookSelectListener;

import java.util.ArrayList;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;

public class BoardAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    Context context;
    BookSelectListener listener;
    private ArrayList<Board> mDataSet;
    /**
     * Position of the board drawn in selected colors; -1 matches no adapter position, so with this
     * value every board is drawn unselected.
     */
    int selectedPosition = -1;

    public BoardAdapter(Context context, BookSelectListener listener)
    {

        this.context = context;
        this.listener = listener;
    }

    public static class BoardViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView txtBoard;
        LinearLayout mainContainer;
        LinearLayout recyclerContainer;

        public BoardViewHolder(View v)
        {
            super(v);
            txtBoard = v.findViewById(AppResources.Id.txtBoard);
            mainContainer =v.findViewById(AppResources.Id.mainContainer);
            recyclerContainer =v.findViewById(AppResources.Id.recyclerContainer);
        }

        public TextView getTxtBoard()
        {
            return txtBoard;
        }

        public LinearLayout getRecyclerContainer()
        {
            return recyclerContainer;
        }
    }

    @Override
    public int getItemCount()
    {
        // Before setData is called, or after it is given null, the list counts as empty instead of
        // throwing.
        if (mDataSet != null)
            return mDataSet.size();
        else
            return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createBoardViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bind((BoardViewHolder) holder, position);

    }


    public void bind(BoardViewHolder holder, final int position)
    {
        holder.getTxtBoard().setText(mDataSet.get(position).getBoardName());
        CommonUtils.setTypeface2(context, holder.getTxtBoard(), context.getString(AppResources.AppStrings.opensans_regular_2));
        // Holders are recycled, so product rows left by the previously bound board are removed
        // first; otherwise rows from several boards would pile up in one container.
        holder.getRecyclerContainer().removeAllViews();

        for (int i = 0; i < mDataSet.get(position).getProductList().size(); i++){
            TextView textView=new TextView(context);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(20,20,20,20);
            textView.setAllCaps(false);
            textView.setTextColor(Color.BLACK);
            // The view id is the product's index within its own board, so the same ids repeat in
            // every board row.
            textView.setId(i);

            // The product code is stored in the hint, which is only shown when the text is empty;
            // onClick reads it back as both product and course code.
            textView.setHint(mDataSet.get(position).getProductList().get(i).getProductCode());
            textView.setText(mDataSet.get(position).getProductList().get(i).getProductName());
            textView.setOnClickListener(this);
            LinearLayout.LayoutParams textViewParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) context.getResources().getDimension(AppResources.Dimen.course_std_list_textbox_height));
            textView.setLayoutParams(textViewParams);
            textView.setPadding(25,0,0,5);

            textView.setEllipsize(TextUtils.TruncateAt.END);

            // Mobile user agents get the small text appearance and others the medium one; API 23
            // and up use the one-argument setTextAppearance, older releases the form that takes a
            // Context.
            if (CommonUtils.isMobileUserAgent(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textView.setTextAppearance(android.R.style.TextAppearance_Small);
                } else {
                    textView.setTextAppearance(context, android.R.style.TextAppearance_Small);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textView.setTextAppearance(android.R.style.TextAppearance_Medium);
                } else {
                    textView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                }
            }
            // The font is applied after the text appearance so that the style's own typeface
            // settings do not replace it.
            CommonUtils.setTypeface2(context, textView, context.getString(AppResources.AppStrings.opensans_regular_2));
            // Text color is set again in both branches because setTextAppearance above can replace
            // the black set earlier. Rows under the selected board get white text on the gray and
            // white colors; other rows get black text.
            if (selectedPosition == position) {
                CommonUtils.setPressableBackground(context,
                        textView,
                        1,
                        AppResources.Color2.transparent_bg,
                        AppResources.Color2.gray,
                        AppResources.Color2.white,
                        AppResources.Color2.gray);
                textView.setTextColor(Color.WHITE);

            } else {
                CommonUtils.setPressableBackground(context,
                        textView,
                        1,
                        AppResources.Color2.transparent_bg,
                        AppResources.Color2.all_selection_color,
                        AppResources.Color2.gray,
                        AppResources.Color2.white);
                textView.setTextColor(Color.BLACK);

            }

            holder.getRecyclerContainer().addView(textView);
        }

        // The board header follows the same selection rule: selection color with white text when
        // selected, otherwise white with black text.
        if (selectedPosition == position) {
            holder.mainContainer.setBackgroundColor(context.getResources().getColor(AppResources.Color2.all_selection_color));
            holder.txtBoard.setTextColor(Color.WHITE);
        }
        else{
            holder.mainContainer.setBackgroundColor(Color.WHITE);
            holder.txtBoard.setTextColor(Color.BLACK);
        }

    }


    /**
     * Only swaps the reference; the adapter is not notified here, so the caller must notify it for
     * the list to redraw.
     */
    public void setData(ArrayList<Board> productList)
    {
        mDataSet = productList;
    }




    public BoardViewHolder createBoardViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.Layout.list_item_robo_course, parent, false);
        return new BoardViewHolder(view);
    }


    @Override
    public void onClick(View v)
    {
        // Only TextView clicks are handled, and the product rows built in bind are the views given
        // this listener.
        if(v instanceof TextView){

            // A fresh Product is built from the clicked row alone: the trimmed hint gives product
            // and course code, the trimmed text gives product, course and display name, and it is
            // always marked online and premium.
            Product product=new Product();
            product.setOnline(true);
            product.setSubscriptionType(AppScreen.SubscriptionType.PRIMIUM.toString());
            product.setProductCode(((TextView)v).getHint().toString().trim());
            product.setProductName(((TextView)v).getText().toString().trim());
            product.setCourseCode(((TextView)v).getHint().toString().trim());
            product.setCourseName(((TextView)v).getText().toString().trim());
            product.setCourseDisplayName(((TextView)v).getText().toString().trim());


            listener.onBookSelected(product);
        }
    }
}
