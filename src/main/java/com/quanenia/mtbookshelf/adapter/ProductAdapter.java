/*
 * Lists products with name, subscription type and validity end date, in one of two layouts chosen
 * by the isRobocourse flag given at construction. setProducts stores the list, and each bind
 * formats its row and routes header taps to the OnItemClickListener with the row position. The
 * validity date is parsed from a yyyy-MM-dd'T'HH:mm:ss timestamp and shown as day, short month and
 * year, or left blank when parsing fails. The flag also decides the name font, the header
 * background and whether the renew button is hidden.
 */
package com.quanenia.mtbookshelf.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenia.model.Product;
import com.quanenia.mtbookshelf.AppResources;
import com.quanenia.robomateplus.listener.OnItemClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import lorritra.lorritra.CommonUtils;

public class ProductAdapter extends RecyclerView.Adapter {

    /**
     * Both formats use English so month names and parsing do not depend on the device locale.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    SimpleDateFormat parseDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    ArrayList<Product> products;
    Context context;
    OnItemClickListener listener;
    /**
     * Fixed for the adapter's lifetime, so every holder is inflated and bound through the same
     * branch.
     */
    Boolean isRobocourse;
    public ProductAdapter(Context context, OnItemClickListener listener,boolean isRobocourse){

        this.context = context;
        this.listener = listener;
        this.isRobocourse=isRobocourse;
    }
    @Override
    public int getItemCount() {
        // Returns 0 until setProducts is given a non-null list.
        if (products!=null)
            return products.size();
        else
            return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((ProductViewHolder) holder, position);
    }

    public void bind(ProductViewHolder holder, final int position){
        CommonUtils.setTypeface2(context,holder.typeText, context.getString(AppResources.AppStrings.opensans_regular_2));
        CommonUtils.setTypeface2(context,holder.validityText, context.getString(AppResources.AppStrings.opensans_regular_2));

        String productNm="";
        productNm=products.get(position).getProductName();
        // Underscores become spaces, so MATHS_PART_1 is shown as MATHS PART 1; a null or empty
        // name skips this step.
        if(!TextUtils.isEmpty(productNm)){
            if(productNm.contains("_"))
                productNm=productNm.replace("_", " ");

        }

        holder.nameText.setText(productNm);
        holder.typeText.setText(CommonUtils.getSubscriptionName(products.get(position).getSubscriptionType(), context));
        // A value that does not match the parse pattern leaves the validity text empty, which also
        // clears text left behind by a recycled row.
        try {
            Date date = parseDateFormat.parse(products.get(position).getValidityEndDate());
            holder.validityText.setText("Validity "+displayDateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.validityText.setText("");
        }

            // Robocourse rows get a bold name and a pressable header background; other rows get a
            // regular font and a hidden renew button. Because the flag never changes, a hidden
            // button never has to be shown again on a recycled row.
            if(isRobocourse){
                CommonUtils.setTypeface2(context,holder.nameText, context.getString(AppResources.AppStrings.opensans_bold_3));
                CommonUtils.setPressableBackground(context, holder.headerContainer,
                        0,
                        AppResources.Color2.landing_header_color,
                        AppResources.Color2.landing_header_pressed,
                        AppResources.Color2.landing_header_color,
                        AppResources.Color2.landing_header_pressed);
            }
            else {
                CommonUtils.setTypeface2(context, holder.nameText, context.getString(AppResources.AppStrings.opensans_regular_2));
                holder.renewButton.setVisibility(View.GONE);
            }

        // The click target is the header container, not the whole row, and the listener captures
        // the position from this bind; each bind replaces the previous listener.
        holder.headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v,position);
            }
        });
    }

    /**
     * Only stores the reference; notifying the adapter of the change is left to the caller.
     */
    public void setProducts(ArrayList<Product> products){
        this.products=products;
    }

    public ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType){
        View view;
        // The flag picks the layout, and the chosen layout must contain the views
        // ProductViewHolder looks up, since bind uses them in either mode.
        if(isRobocourse)
            view= LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.list_item_products_in_robocourse, parent, false);
        else
            view= LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.list_item_products_in_user_profile, parent, false);
        return new ProductViewHolder(view);
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView typeText,validityText;
        Button renewButton;
        LinearLayout headerContainer;
        public ProductViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(AppResources.Id.txtCourseProductName);
            typeText = (TextView) itemView.findViewById(AppResources.Id.txtCourseProductType);
            validityText=(TextView) itemView.findViewById(AppResources.Id.tvCourseValidityDate);
            headerContainer=itemView.findViewById(AppResources.Id.course_header_container);
            renewButton=itemView.findViewById(AppResources.Id.btnUserProf_renew);

        }
    }

}
