/*
 * Displays course products in a RecyclerView, one row per Product, showing its name, its
 * subscription type and a reformatted validity end date. The owner passes a flag to the
 * constructor and the list to setProducts. The flag chooses both the row layout inflated in
 * createProductHolder and the styling applied in bindProduct. Tapping a row's header passes that
 * row's Product to the completion callback.
 */
package com.quanenia.roboassessment.dynamicTest.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenia.model.Product;
import com.quanenia.roboassessment.R2;
import com.quanenia.roboassessment.callback.CompletionCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import lorritra.lorritra.CommonUtils;

public class CourseProductAdapter extends RecyclerView.Adapter {

    /**
     * Holds the list passed to setProducts. It stays null until then, and getItemCount reports 0
     * for null.
     */
    ArrayList<Product> courseProducts;
    Context context;
    CompletionCallback listener;
    /**
     * Set only in the constructor, so every row of one adapter shares the same layout and styling
     * branch.
     */
    Boolean isRoboCourse;
    /**
     * Validity end dates arrive in the API pattern below and are printed again in this day, short
     * month, year pattern. The English locale keeps month names and parsing the same whatever the
     * device language.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

    public CourseProductAdapter(Context context, CompletionCallback listener, boolean showRobox) {
        this.context = context;
        this.listener = listener;
        isRoboCourse = showRobox;
    }

    @Override
    public int getItemCount() {
        return (courseProducts != null) ? courseProducts.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProduct((CourseProductHolder) holder, position);
    }

    public void bindProduct(CourseProductHolder holder, final int position) {

        // Typefaces are applied on every bind because RecyclerView reuses holders across
        // positions.
        CommonUtils.setTypeface2(context, holder.productType, context.getString(R2.StringKeys.opensans_regular_2));
        CommonUtils.setTypeface2(context, holder.validityDate, context.getString(R2.StringKeys.opensans_regular_2));

        holder.productName.setText(courseProducts.get(position).getProductName());
        holder.productType.setText(courseProducts.get(position).getSubscriptionType());
        // When the end date does not match the API pattern, the exception is only printed and the
        // date text is left unchanged, so binding still finishes and the click listener is still
        // attached.
        try {
            Date date = apiDateFormat.parse(courseProducts.get(position).getValidityEndDate());
            holder.validityDate.setText("Validity " + displayDateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Robo rows get a bold name and a header background built from the landing header and
        // pressed colors. Other rows use the regular font and hide the renew button.
        if (isRoboCourse) {
            CommonUtils.setTypeface2(context, holder.productName, context.getString(R2.StringKeys.opensans_bold_3));
            CommonUtils.setPressableBackground(context, holder.headerContainer, 0, R2.color.landing_header_color, R2.color.landing_header_pressed, R2.color.landing_header_color, R2.color.landing_header_pressed);
        } else {
            CommonUtils.setTypeface2(context, holder.productName, context.getString(R2.StringKeys.opensans_regular_2));
            holder.renewButton.setVisibility(View.GONE);
        }

        holder.headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onComplete(courseProducts.get(position));
            }
        });
    }

    /**
     * Only stores the reference and does not notify the adapter, so the caller must trigger a
     * refresh for the rows to change.
     */
    public void setProducts(ArrayList<Product> courseProducts) {
        this.courseProducts = courseProducts;
    }

    public CourseProductHolder createProductHolder(ViewGroup parent, int viewType) {
        View view;
        // The two layouts must both provide the ids that CourseProductHolder looks up, because
        // bindProduct uses each of those views whichever layout was inflated.
        if (isRoboCourse) {
            view = LayoutInflater.from(parent.getContext()).inflate(R2.layout.list_item_products_in_robocourse, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R2.layout.list_item_products_in_user_profile, parent, false);
        }
        return new CourseProductHolder(view);
    }

    public static class CourseProductHolder extends RecyclerView.ViewHolder {

        TextView productName;
        TextView productType;
        TextView validityDate;
        LinearLayout headerContainer;
        Button renewButton;

        /**
         * Each child view is looked up once here, so every later bind reuses the references
         * instead of searching the view tree.
         */
        public CourseProductHolder(View itemView) {
            super(itemView);
            productName = (TextView) itemView.findViewById(R2.id.txtCourseProductName);
            productType = (TextView) itemView.findViewById(R2.id.txtCourseProductType);
            validityDate = (TextView) itemView.findViewById(R2.id.tvCourseValidityDate);
            headerContainer = (LinearLayout) itemView.findViewById(R2.id.course_header_container);
            renewButton = (Button) itemView.findViewById(R2.id.btnUserProf_renew);
        }
    }

}
