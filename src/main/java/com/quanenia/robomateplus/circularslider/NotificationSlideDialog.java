/*
 * Shows one notification as a full-width dialog with a transparent background, holding a title, an
 * optional image and an OK button. The constructor builds the window, and showContent must be
 * called after it because it looks up views in the layout set there. showContent reads only the
 * first string, split on "@" into title, image URL and link. Both the image and the OK button
 * dismiss the dialog and then open the link when it is not "NA". The sync callbacks do nothing.
 */
package com.quanenia.robomateplus.circularslider;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.robomateplus.holyheart.R;

import lorritra.lorritra.CommonUtils;

public class NotificationSlideDialog extends Dialog implements SyncListener {

    private Context mContext;
    TextView titleView;
    ImageView imageView;
    Button okButton;

    public NotificationSlideDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;

        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notification_slide_show);
        // Full width with wrap-content height, so the dialog spans the screen horizontally and
        // sizes vertically to its content.
        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent window background lets the layout's own background show in place of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

        setCancelable(true);
    }

    @Override
    public void onSyncStart(SyncItem item) {
    }

    public void showContent(final String contents[]) {

        imageView = (ImageView) findViewById(R.id.imagelayout);

        titleView = (TextView) findViewById(com.lanvizo.videosdk.R.id.title);
        okButton = (Button) findViewById(R.id.bottom_button_ok);
        CommonUtils.setTypeface2(mContext, okButton, mContext.getResources().getString(R.string.opensans_regular_2));
        CommonUtils.setRoundedBackground(mContext, okButton, 2, R.color.transparent_bg, R.color.notificatin_btn_color_pressed, R.color.notificatin_btn_color_pressed, R.color.notificatin_btn_color_pressed, 5);
        // With an empty array the views are styled but get no click listeners, so the OK button
        // then does nothing.
        if (contents.length > 0) {
            // title@imageUrl@link, where "NA" marks a missing part
            final String[] part1 = contents[0].split("@");
            // Example: "Tips@NA@NA" shows the title "Tips", hides the image, and both clicks only
            // dismiss the dialog.
            if (!part1[0].equals("NA")) {
                titleView.setText(part1[0]);
            } else {
                titleView.setVisibility(View.GONE);
            }
            if (!part1[1].equals("NA")) {
                // Disk caching is off, so the image is fetched again on each show; fitCenter
                // scales it to fit the view without cropping, and it cross-fades in.
                com.bumptech.glide.Glide.with(mContext).load(part1[1])
                        .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).fitCenter())
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the link's activity is started.
                    dismiss();
                    if (!part1[2].equals("NA")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(part1[2]));
                        mContext.startActivity(intent);
                    }
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (!part1[2].equals("NA")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(part1[2]));
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void onSyncEnd(SyncItem item) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
