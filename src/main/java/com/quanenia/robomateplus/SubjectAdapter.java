/*
 * Shows subjects as rows with a coloured icon glyph, an optional new marker, an animated
 * percentage bar and a display name. The list arrives through the constructor or setItems, and
 * setItems does not notify the adapter, so the caller has to trigger a redraw. bindItem takes the
 * glyph and colour from each subject, falling back to defaults. Tapping a row stores the subject
 * name in preferences and then gives the subject code, display name, icon view, colour and glyph
 * to the listener.
 */
package com.quanenia.robomateplus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenia.model.Subject;
import com.quanenia.robomateplus.listener.OnTextBindListener;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;
import java.util.Locale;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder>{

    Context context;
    ArrayList<Subject> items;
    OnTextBindListener listener;

    public SubjectAdapter(Context context,ArrayList<Subject> items,OnTextBindListener listener) {
        this.context=context;
        this.items=items;
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, int position) {
        bindItem(holder,position);
    }

    public void bindItem(final SubjectViewHolder holder,final int position){
        CommonUtils.setTypeface2(context,holder.subject,context.getString(R.string.opensans_regular_2));
        // These defaults apply when the subject has no icon text.
        String  subjectIcon = "\u00B1";
        String  iconTextColor = context.getResources().getString(R.string.generic_subject_color);

        if(!TextUtils.isEmpty(items.get(position).getSubjectIconText()))
            subjectIcon=items.get(position).getSubjectIconText();

        // The subject's colour replaces the default only when the subject also has icon text.
        if(!TextUtils.isEmpty(items.get(position).getSubjectIconText()))
            iconTextColor=items.get(position).getSubjectTextColor().toString().trim();

        // Whitespace is stripped before parsing. If the colour string cannot be parsed,
        // Color.parseColor throws and the icon falls back to #478fcc.
        try {
            CommonUtils.setTextViewStyle(context, holder.icon, subjectIcon, Color.parseColor(iconTextColor.replaceAll("\\s", "")), 0, -1);
        }catch (Exception ex){
            CommonUtils.setTextViewStyle(context, holder.icon, subjectIcon, Color.parseColor("#478fcc"), 0, -1);
        }

        // The new marker appears only when isNew is exactly "1"; otherwise it is hidden, which
        // resets any recycled row.
        if (!TextUtils.isEmpty(items.get(position).getIsNew()) && items.get(position).getIsNew().equals("1")) {
            holder.newIcon.setVisibility(View.VISIBLE);
            CommonUtils.setTextViewStyle(context,holder.newIcon,"\u00F8", Color.parseColor("#f42c44"), 0, -1);
        }else {
            holder.newIcon.setVisibility(View.GONE);
        }

        // The bar's progress drawable must be a LayerDrawable with at least three layers. Layer 2
        // takes the subject colour, and layers 0 and 1 take the shared background colour.
        LayerDrawable layerDrawable = (LayerDrawable) holder.progressBar.getProgressDrawable();
        Drawable coverDrawable = layerDrawable.getDrawable(0);
        Drawable progressDrawable = layerDrawable.getDrawable(1);
        Drawable shaderDrawable = layerDrawable.getDrawable(2);
        try {
            shaderDrawable.setColorFilter(Color.parseColor(iconTextColor.replaceAll("\\s","")), PorterDuff.Mode.SRC_IN);
        }catch (Exception ex){
            shaderDrawable.setColorFilter(Color.parseColor("#478fcc"), PorterDuff.Mode.SRC_IN);
        }
        progressDrawable.setColorFilter(context.getResources().getColor(R.color.robo_connect_progress_back_colo), PorterDuff.Mode.SRC_IN);
        coverDrawable.setColorFilter(context.getResources().getColor(R.color.robo_connect_progress_back_colo), PorterDuff.Mode.SRC_IN);

        // Fixed locale so the decimal separator is always "."
        String valueStr = String.format(Locale.ENGLISH, "%.1f", items.get(position).getPercentage());
        // A trailing ".0" is dropped, so 72.0 shows as "72" while 72.5 stays "72.5". The bar
        // position is rounded separately, so 72.5 moves it to 73.
        String subStr = valueStr.substring(valueStr.lastIndexOf(".") + 1, valueStr.length());
        if(subStr.equalsIgnoreCase("0"))
            valueStr = valueStr.substring(0, valueStr.lastIndexOf("."));

        CommonUtils.animateProgressFloat(holder.progressBar, Math.round(items.get(position).getPercentage()), holder.progressText, Float.parseFloat(valueStr));

        String subjectDisplayName = items.get(position).getSubjectDisplayName();

        // Underscores become spaces for display, so "A_B" shows as "A B". The click handler still
        // passes the unchanged name.
        if(items.get(position).getSubjectDisplayName().contains("_")){
            subjectDisplayName = items.get(position).getSubjectDisplayName().replace("_"," ");
        }else {
            subjectDisplayName = items.get(position).getSubjectDisplayName();
        }

        holder.subject.setText(subjectDisplayName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d("SAN", "Subject(" + position + ")->" + items.get(position).getSubjectCode());
            // From API 21 each icon gets the subject code as its transition name, so the listener
            // can animate it as a shared element.
            holder.icon.setTransitionName(items.get(position).getSubjectCode() + "");
        }
        final String iconColor = iconTextColor;
        final String iconText = subjectIcon;
        // The click reads items at the captured position when the tap happens, so it sees whatever
        // list is current at that time.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefUtils.setPref("pref_key_course_structure_subject_name",items.get(position).getSubjectName(),context);
                listener.onBindText(items.get(position).getSubjectCode(), items.get(position).getSubjectDisplayName(), holder.icon, iconColor, iconText);
            }
        });
    }

    public static class SubjectViewHolder extends RecyclerView.ViewHolder{
        TextView subject;
        TextView icon;
        TextView newIcon;
        LinearLayout container;
        ProgressBar progressBar;
        TextView progressText;
        RelativeLayout progressContainer;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            icon=(TextView)itemView.findViewById(R.id.txtIcon);
            newIcon=(TextView)itemView.findViewById(R.id.txtNewIcon);
            subject=(TextView)itemView.findViewById(R.id.txtSubject);
            container=(LinearLayout)itemView.findViewById(R.id.container);
            progressBar=(ProgressBar)itemView.findViewById(R.id.progressbar);
            progressText=(TextView)itemView.findViewById(R.id.progresstext);
            progressContainer=(RelativeLayout)itemView.findViewById(R.id.progress_container);
        }
    }

    /**
     * Only swaps the list reference. Rows already shown keep their old content until the adapter
     * is notified.
     */
    public void setItems(ArrayList<Subject> items){
        this.items=items;
    }

    /**
     * Every row uses the same subject layout whatever the view type.
     */
    public SubjectViewHolder createHolder(ViewGroup parent,int viewType){
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_subject_list,parent,false);
        return new SubjectViewHolder(view);
    }

}
