/*
 * Shows a list of boards, each row holding the board name and one generated TextView per product
 * in that board. The caller hands over the boards with setDataSet, and getItemCount reports zero
 * until then. Every bind rebuilds a row's product views, and the adapter itself is the click
 * listener for all of them. A click rebuilds a Product from the tapped view's hint and text alone
 * and passes it to the ResultCallback, so those two view properties are the only link between a
 * product view and its data.
 */
package com.quanenia.robomateplus.learning.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.quanenia.robomateplus.listener.ResultCallback;
import com.robomateplus.holyheart.R;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;

import java.util.ArrayList;

public class CourseBoardAdapter extends RecyclerView.Adapter<CourseBoardAdapter.CourseBoardViewHolder> implements View.OnClickListener {

    ResultCallback mListener;
    Context mContext;
    private ArrayList<Board> mDataSet;

    /**
     * Index of the highlighted board row; -1 matches no adapter position, so with that value every
     * row binds with the unselected colors.
     */
    int mSelectedPosition = -1;

    public CourseBoardAdapter(Context context, ResultCallback listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {

        // A data set that was never set counts as empty, so the adapter can be attached before
        // setDataSet is called.
        if (mDataSet != null)
        return mDataSet.size();

        return 0;
    }

    @Override
    public CourseBoardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CourseBoardViewHolder holder, int position) {

        bindItem(holder, position);
    }

    /**
     * Sets the board label, clears and refills the product container from the board's product
     * list, then colors the row by comparing position with mSelectedPosition.
     */
    public void bindItem(final CourseBoardViewHolder holder, final int position) {

        holder.getBoardText().setText(mDataSet.get(position).getBoardName());
        CommonUtils.setTypeface2(mContext, holder.getBoardText(), mContext.getString(R.string.opensans_regular_2));

        // Holders are recycled, so the container may still hold another board's product views;
        // without clearing it, each rebind would append a second set.
        holder.getRecyclerContainer().removeAllViews();
                for (int index = 0; index < mDataSet.get(position).getProductList().size(); index++) {
                    TextView textView = new TextView(mContext);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setPadding(20, 20, 20, 20);
                    textView.setAllCaps(false);
                    textView.setTextColor(Color.BLACK);
                    // The id is the product's index within its own board, so the same ids repeat
                    // in every row; onClick never reads it.
                    textView.setId(index);
                    // onClick reads the product code back from the hint and the name from the
                    // text, so whatever is stored here is exactly what the callback receives.
                    textView.setHint(((Product) mDataSet.get(position).getProductList().get(index)).getProductCode());
                    textView.setText(((Product) mDataSet.get(position).getProductList().get(index)).getProductName());
                    textView.setOnClickListener(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.course_std_list_textbox_height));
                    textView.setLayoutParams(params);
                    // This call replaces the padding set a few lines above, so the view ends with
                    // 25 left, 0 top and right, and 5 bottom.
                    textView.setPadding(25,0,0,5);
                    textView.setEllipsize(TextUtils.TruncateAt.END);

                    // Small text is used when CommonUtils.isMobileUserAgent returns true, Medium
                    // otherwise; API 23 and later take the style-only overload, and older releases
                    // need the overload that also takes a Context.
                    if (CommonUtils.isMobileUserAgent(mContext)) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            textView.setTextAppearance(android.R.style.TextAppearance_Small);
                        } else {
                            textView.setTextAppearance(mContext, android.R.style.TextAppearance_Small);
                        }
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            textView.setTextAppearance(android.R.style.TextAppearance_Medium);
                        } else {
                            textView.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
                        }
                    }
                    CommonUtils.setTypeface2(mContext, textView, mContext.getString(R.string.opensans_regular_2));
                    // The text color is set again here, after setTextAppearance, because applying
                    // a text appearance can replace the black color set earlier.
                    if (mSelectedPosition == position) {
                        CommonUtils.setPressableBackground(mContext, textView, 1, R.color.transparent_bg, R.color.gray, R.color.white, R.color.gray);
                        textView.setTextColor(Color.WHITE);
                    } else {
                        CommonUtils.setPressableBackground(mContext, textView, 1, R.color.transparent_bg, R.color.all_selection_color, R.color.gray, R.color.white);
                        textView.setTextColor(Color.BLACK);
                    }
                    holder.getRecyclerContainer().addView(textView);
                }
                // The row background and the board label color follow the same selection test as
                // the product views.
                if (mSelectedPosition == position) {
                    holder.mainContainer.setBackgroundColor(mContext.getResources().getColor(R.color.all_selection_color));
                    holder.txtBoard.setTextColor(Color.WHITE);
                } else {
                    holder.mainContainer.setBackgroundColor(Color.WHITE);
                    holder.txtBoard.setTextColor(Color.BLACK);
                }

    }

    /**
     * Caches the board label, the outer row layout and the layout that receives the generated
     * product views.
     */
    public static class CourseBoardViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtBoard;
        LinearLayout mainContainer;
        LinearLayout recyclerContainer;

        public CourseBoardViewHolder(View itemView) {
            super(itemView);
            txtBoard = (TextView) itemView.findViewById(R.id.txtBoard);
            mainContainer = (LinearLayout) itemView.findViewById(R.id.mainContainer);
            recyclerContainer = (LinearLayout) itemView.findViewById(R.id.recyclerContainer);
        }

        public TextView getBoardText() {
            return txtBoard;
        }

        public LinearLayout getRecyclerContainer() {
            return recyclerContainer;
        }
    }

    /**
     * Keeps the caller's list by reference and does not notify, so the caller must trigger a
     * refresh after replacing the data.
     */
    public void setDataSet(ArrayList<Board> data) {
        mDataSet = data;
    }

    public CourseBoardViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_robo_course, parent, false);
        return new CourseBoardViewHolder(view);
    }

    /**
     * Only TextViews are handled. The hint supplies both the product code and the course code, and
     * the trimmed text supplies the product name, course name and display name, so any change to
     * how bindItem fills these fields changes the Product delivered here.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            // The product code is kept in the hint, the product name in the text
            Product product = new Product();
            product.setOnline(true);
            // The subscription type is stored as the string form of the enum constant, not the
            // constant itself.
            product.setSubscriptionType(AppScreen.SubscriptionType.PRIMIUM.toString());
            product.setProductCode(((TextView) v).getHint().toString().trim());
            product.setProductName(((TextView) v).getText().toString().trim());
            product.setCourseCode(((TextView) v).getHint().toString().trim());
            product.setCourseName(((TextView) v).getText().toString().trim());
            product.setCourseDisplayName(((TextView) v).getText().toString().trim());
            mListener.onResult(product);
        }

    }
}
