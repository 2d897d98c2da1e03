/*
 * Renders one Annotation as a small tappable text view and acts on taps according to the
 * annotation's type. setData must be called before the view can be tapped: it stores the
 * annotation, styles the view by type, and installs the click listener, which reads the same
 * stored annotation. A video tap starts VideoViewActivity with a resolved file path, and an image
 * tap shows the file in a bare dialog. A weblink tap hands the URL to the system, while shape,
 * review and unrecognised types show the annotation's comment as a toast.
 */
package com.quanenia.robomateplus.learning.subjectiveanswer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.robomateplus.holyheart.R;

import java.io.File;

import bookreader.state.BookState;
import lorritra.lorritra.CommonUtils;
import lorritra.videoview.VideoViewActivity;

public class AnnotationView extends AppCompatTextView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private final static String TAG = "a";
    /**
     * Assigned only by setData; the styling and every click action read it, so it must be set
     * before the view is clicked.
     */
    private Annotation mVo;
    private Context mContext;
    private String mBookFolderPath;
    private final String weblink = "Weblink",
            image = "Image",
            video = "Video",
            audio = "Audio",
            jumpToPage = "JumpToPage",
            rectangle = "Rectangle",
            circle = "Circle",
            review = "Review",
            pencil = "Pencil",
            line = "Line",
            comment = "Comment";

    public AnnotationView(Context c) {
        super(c);
        mContext = c;
    }

    /*
     * This Method innitiates the playing of video
     */
    private void playVideo() {
        Intent intent = new Intent(mContext, VideoViewActivity.class);
        // The first candidate joins the book folder path directly to the URL with no separator. If
        // no file exists there, the path is rebuilt from the current BookState base path and
        // folder name with separators, and that path is sent without checking that it exists.
        String filepath = mBookFolderPath + mVo.getUrl();
        File videofile = new File(filepath);
        if (!videofile.exists()) {
            filepath = BookState.getInstance().getBookInfo()
                    .getBasePath()
                    + File.separator
                    + BookState.getInstance().getBookInfo().getFolderName()
                    + File.separator + mVo.getUrl();

            Log.d("SAn", "filepath-->" + filepath);
        }
        intent.putExtra("path", filepath);
        intent.putExtra("isSoln", "false");
        intent.putExtra("isEncrypted", false);
        mContext.startActivity(intent);
    }

    /* func for showing image using url specified in annotation */
    protected void showImage() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        ImageView image = new ImageView(mContext);

        // Requested before show so the dialog has no title bar above the image.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        String lsImagePath = mBookFolderPath + mVo.getUrl();

        File file = new File(lsImagePath);

        Log.i(TAG, "Image file exist = " + file.exists());
        // When the file is missing the dialog still opens, showing an empty image view.
        if (file.exists()) {
            Bitmap bmimage = BitmapFactory.decodeFile(file.getAbsolutePath());
            image.setImageBitmap(bmimage);
        }
        // FIT_XY stretches the bitmap to the view bounds without keeping its aspect ratio, and the
        // zero spacing in setView lets the image fill the dialog.
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        alertDialog.setView(image, 0, 0, 0, 0);
        alertDialog.show();
    }

    /* func for opening url specified in annotation */
    protected void openUrl(String urltoopen) {
        // Uri.parse accepts any string; if no installed app handles ACTION_VIEW for it,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urltoopen));
        mContext.startActivity(intent);
    }

    /* jump to page is not handled by this view */
    private void openJumpToPage() {
    }

    public Annotation getData() {
        return mVo;
    }

    public void setData(Annotation data) {
        mVo = data;

        // Type matching here ignores case, and a null type throws. Review annotations show their
        // icon text in white over the icon's background color, or over red when that string is
        // empty. Color.parseColor throws on a non-empty string it cannot parse.
        if (mVo.getType().equalsIgnoreCase(review)) {
            setText(mVo.getIcon().getIconText());
            setTextColor(Color.WHITE);
            setPadding(5, 0, 0, 0);
            setBackgroundColor(!TextUtils.isEmpty(mVo.getIcon().getIconColor().getBackground())
                    ? Color.parseColor(mVo.getIcon().getIconColor().getBackground())
                    : Color.RED);

        } else if (mVo.getType().equalsIgnoreCase(rectangle) || mVo.getType().equalsIgnoreCase(circle) || mVo.getType().equalsIgnoreCase(pencil)
                || mVo.getType().equalsIgnoreCase(line) || mVo.getType().equalsIgnoreCase(comment)) {
            // Shape and comment types get a marker only when they carry a comment; without one the
            // view keeps its default look but still gets the click listener below.
            if (!TextUtils.isEmpty(mVo.getComment())) {
                CommonUtils.setTextViewStyle(mContext, this, "Š", Color.YELLOW, Color.TRANSPARENT, -1);
                setBackground(getResources().getDrawable(com.robomateplus.holyheart.R.drawable.annotation_comment_background_circle));
                // The cast relies on the drawable resource being a shape drawable; its fill is set
                // transparent so the marker text draws over no fill color.
                GradientDrawable shape = (GradientDrawable) getBackground();
                shape.setColor(Color.TRANSPARENT);
                // Alpha is scaled to the drawable's 0 to 255 range and truncated: 0.5 becomes 127
                // and 1.0 becomes 255.
                float alpha = mVo.getAlpha();
                int newalpha = (int) (alpha * 255);
                shape.setAlpha(newalpha);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.robomateplus.holyheart.R.dimen.markup_icon_size));

            }
        } else {
            // Every other type, media and links included, gets a white marker on a black circle
            // with the same alpha scaling.
            CommonUtils.setTextViewStyle(mContext, this, "Š", Color.WHITE, Color.TRANSPARENT, -1);
            setBackground(getResources().getDrawable(com.robomateplus.holyheart.R.drawable.markup_background_circle));
            GradientDrawable shape = (GradientDrawable) getBackground();
            shape.setColor(Color.BLACK);
            float alpha = mVo.getAlpha();
            int newalpha = (int) (alpha * 255);
            shape.setAlpha(newalpha);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike setData, this switch compares case-sensitively, so a type such as "video"
                // reaches default and shows the comment toast instead of playing. A null type
                // throws here.
                switch (mVo.getType()) {
                    case "Video":
                        playVideo();
                        break;
                    case "Audio":
                        break;
                    case "Weblink":
                        openUrl(mVo.getUrl());
                        break;
                    case "Image":
                        showImage();
                        break;
                    case "JumpToPage":
                        openJumpToPage();
                        break;
                    case "Rectangle":
                    case "Circle":
                    case "Comment":
                    case "Review":
                    case "Pencil":
                    case "Line":
                        if (!TextUtils.isEmpty(mVo.getComment()))
                            CommonUtils.showToast(mContext, mVo.getComment(), Toast.LENGTH_LONG, Gravity.CENTER);
                        break;
                    default:
                        if (!TextUtils.isEmpty(mVo.getComment()))
                            CommonUtils.showToast(mContext, mVo.getComment(), Toast.LENGTH_LONG, Gravity.CENTER);
                        break;

                }

            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    public void setZoomScale(float scale) {


    }

    public void setZoomable(boolean arg) {

    }

}
