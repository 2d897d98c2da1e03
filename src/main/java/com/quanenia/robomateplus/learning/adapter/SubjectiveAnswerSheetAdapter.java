/*
 * Lists answer sheets as rows that show the sheet's image name, the size of its image file on disk
 * and a thumbnail loaded with Glide. A tap hands the bound position and AnswerSheet to
 * OnResponseListener.onResponse. A long press sends the sheet sequence number as text, together
 * with the image name, to onMessage. A null list counts as zero rows, so the adapter can be
 * attached before setItems is called. setItems stores the list by reference and does not notify.
 */
package com.quanenia.robomateplus.learning.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.quanenia.model.AnswerSheet;
import com.quanenia.robomateplus.listener.OnResponseListener;
import com.robomateplus.holyheart.R;

import java.io.File;
import java.util.ArrayList;

public class SubjectiveAnswerSheetAdapter extends RecyclerView.Adapter {

    ArrayList<AnswerSheet> items;
    /**
     * Public and static, so all instances share it and each constructor call replaces it;
     * inflation, binding and Glide all read it.
     */
    public static Context appContext;
    OnResponseListener listener;
    public SubjectiveAnswerSheetAdapter(Context context,OnResponseListener listener) {
        appContext = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setItems supplies a list, so the RecyclerView can query the count before
        // data arrives.
        if(items!=null)
          return items.size();
        else
            return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        SubjectiveAnswerSheetHolder holder = createHolder(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SubjectiveAnswerSheetHolder menuItemHolder = (SubjectiveAnswerSheetHolder) holder;
        bindItem(menuItemHolder, position);
    }

    public void bindItem(SubjectiveAnswerSheetHolder holder, final int position) {
        holder.getNameText().setText(items.get(position).getAnswersheetImageName());

        // With an empty path, the size and image are cleared, so a recycled row does not keep the
        // previous sheet's size and picture.
        if(!TextUtils.isEmpty(items.get(position).getAnswersheetImagePath())) {

            File imgFile = new File(items.get(position).getAnswersheetImagePath());

            // File.length() returns 0 for a missing file, so a path that does not exist shows a
            // zero size rather than failing.
            holder.getFileSizeText().setText(Formatter.formatShortFileSize(appContext, imgFile.length()));

            // a fresh signature on every bind keeps Glide from showing a stale cached image
            Glide.with(appContext).load(items.get(position).getAnswersheetImagePath()).transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.signatureOf(new ObjectKey(String.valueOf(System.currentTimeMillis())))).into(holder.getImage());
        } else {
            holder.getFileSizeText().setText("");
            // Clearing the Glide request first stops a pending load for the old sheet from filling
            // this recycled view later.
            Glide.with(appContext).clear(holder.getImage());
            holder.getImage().setImageDrawable(null);
        }


        holder.getContainer().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                listener.onMessage(""+items.get(position).getSheetSequenceNo(),
                        items.get(position).getAnswersheetImageName());
                // Returning true consumes the long press, so the click listener below does not
                // also fire for the same gesture.
                return true;
            }
        });

        holder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time; the listener receives that index and the item
                // currently at it.
                listener.onResponse(position,items.get(position));
            }
        });



    }

    public void setItems(ArrayList<AnswerSheet> data) {
        items = data;
    }

    /**
     * Inflates with appContext rather than the parent's context; attachToRoot is false because
     * RecyclerView adds the row itself.
     */
    public SubjectiveAnswerSheetHolder createHolder(ViewGroup parent, int position) {
        View inflate = LayoutInflater.from(appContext).inflate(
                R.layout.list_item_subjective_answersheet, parent, false);
        SubjectiveAnswerSheetHolder holder = new SubjectiveAnswerSheetHolder(inflate);
        return holder;
    }


    /**
     * Looks up the four row views once per holder. Its private getters are still reachable from
     * the enclosing adapter.
     */
    public static class SubjectiveAnswerSheetHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView fileSizeText;
        ImageView image;
        LinearLayout container;
        public SubjectiveAnswerSheetHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txtSubAnsName);

            image =(ImageView) itemView.findViewById(R.id.imgSubAns);
            container = (LinearLayout)itemView.findViewById(R.id.subj_list_answersheet_container);

            fileSizeText = (TextView)itemView.findViewById(R.id.tv_file_size);
        }

        private TextView getNameText() {
            return nameText;
        }

        private ImageView getImage() {
            return image;
        }

        private LinearLayout getContainer() {
            return container;
        } private TextView getFileSizeText() {
            return fileSizeText;
        }

    }
}
