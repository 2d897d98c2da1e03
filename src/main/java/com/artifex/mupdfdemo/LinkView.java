/*
 * Renders one link or annotation from a LinkInfo as a small styled text view on a page, and acts
 * on it when tapped. setData must be called first: it stores the LinkInfo, chooses text and
 * background from its type, comment, alpha and annotation style, and installs the click handler.
 * On a tap the handler dispatches on the type string to open a web address, an image popup, an
 * audio dialog, a page jump, a video activity or a glossary file, or to show the comment as a
 * toast. It then pauses every inline video player held by BookState. Media files are looked up
 * under the session base path first, then under the book folder.
 */
package com.artifex.mupdfdemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import bookreader.MTEBookReader;
import bookreader.model.PageItem;
import bookreader.state.BookState;
import bookreader.display.DisplayConstants;

import com.artifex.ZoomableItem;
import com.artifex.core.LinkInfo;
import com.artifex.core.ReaderSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quanenia.mtbookshelf.R;

import java.io.File;
import java.util.ArrayList;

import media.audio.player.AudioPlayer;
import lorritra.FontIconDrawable;
import lorritra.lorritra.CommonUtils;
import lorritra.videoview.RoboExoPlayerView;
import lorritra.videoview.VideoViewActivity;

/**
 * ZoomableItem is implemented only nominally: the view reports itself as not zoomable and ignores
 * zoom calls, and both MediaPlayer callbacks are empty.
 */
public class LinkView extends AppCompatTextView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, ZoomableItem {
    private static final String TAG = "LinkView";
    private final String weblink = "Weblink";
    private final String image = "Image";
    private final String video = "Video";
    private final String audio = "Audio";
    private final String jumpToPage = "JumpToPage";
    private final String rectangle = "Rectangle";
    private final String circle = "Circle";
    private final String review = "Review";
    private final String pencil = "Pencil";
    private final String line = "Line";
    private final String comment = "Comment";
    private final String glossary = "Glossary";
    private Context mContext;
    /**
     * Holds the LinkInfo last passed to setData and is null before that; the click actions read it
     * at tap time, so they always act on the most recently bound link.
     */
    private LinkInfo mVo;

    public LinkView(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public LinkInfo getData() {
        return this.mVo;
    }

    @Override
    public void setData(LinkInfo vo) {
        this.mVo = vo;
        // linkType comes from the same object as vo; the media branches below compare it
        // case-insensitively with the PageItem.LinkType names.
        String linkType = mVo.getType();
        // Review annotations show the annotation's own text on a solid background in the style
        // colour, or red when that colour is empty; Color.parseColor accepts forms such as
        // #RRGGBB.
        if (vo.getType().equalsIgnoreCase("Review")) {
            setText(vo.getAnnotation().getText());
            setTextColor(-1);
            setPadding(5, 0, 0, 0);
            setBackgroundColor(!TextUtils.isEmpty(vo.getAnnotation().getStyle().getColor()) ? Color.parseColor(vo.getAnnotation().getStyle().getColor()) : Color.RED);

        } else {
            // The shape types Rectangle, Circle, Pencil, Line and Comment get a badge only when a
            // comment exists: text styled through CommonUtils over a transparent circular drawable
            // whose opacity follows the link alpha, e.g. alpha 0.4 gives (int)(255 * 0.4) = 102.
            // With no comment these branches leave text and background unchanged.
            if (vo.getType().equalsIgnoreCase("Rectangle")) {
                if (!TextUtils.isEmpty(vo.getComment())) {
                    CommonUtils.setTextViewStyle(mContext, this, "\u0160", -256, 0, -1);
                    setBackground(getResources().getDrawable(R.drawable.annotation_comment_background_circle));
                    // The cast requires the comment background resource to inflate to a
                    // GradientDrawable; setColor then sets only its fill to transparent.
                    GradientDrawable bgShape = (GradientDrawable) getBackground();
                    bgShape.setColor(Color.TRANSPARENT);
                    bgShape.setAlpha((int) (255 * vo.getAlpha()));
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.markup_icon_size));

                }
            } else {
                // Circle, Pencil, Line and Comment repeat the Rectangle styling line for line, so
                // a change to the badge has to be made in every branch to keep them alike.
                if (vo.getType().equalsIgnoreCase("Circle")) {
                    if (!TextUtils.isEmpty(vo.getComment())) {
                        CommonUtils.setTextViewStyle(mContext, this, "\u0160", -256, 0, -1);
                        setBackground(getResources().getDrawable(R.drawable.annotation_comment_background_circle));
                        GradientDrawable bgShape = (GradientDrawable) getBackground();
                        bgShape.setColor(Color.TRANSPARENT);
                        bgShape.setAlpha((int) (255 * vo.getAlpha()));
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.markup_icon_size));

                    }

                } else if (vo.getType().equalsIgnoreCase("Pencil")) {
                    if (!TextUtils.isEmpty(vo.getComment())) {
                        CommonUtils.setTextViewStyle(mContext, this, "\u0160", -256, 0, -1);
                        setBackground(getResources().getDrawable(R.drawable.annotation_comment_background_circle));
                        GradientDrawable bgShape = (GradientDrawable) getBackground();
                        bgShape.setColor(Color.TRANSPARENT);
                        bgShape.setAlpha((int) (255 * vo.getAlpha()));
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.markup_icon_size));

                    }

                } else if (vo.getType().equalsIgnoreCase("Line")) {
                    if (!TextUtils.isEmpty(vo.getComment())) {
                        CommonUtils.setTextViewStyle(mContext, this, "\u0160", -256, 0, -1);
                        setBackground(getResources().getDrawable(R.drawable.annotation_comment_background_circle));
                        GradientDrawable bgShape = (GradientDrawable) getBackground();
                        bgShape.setColor(Color.TRANSPARENT);
                        bgShape.setAlpha((int) (255 * vo.getAlpha()));
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.markup_icon_size));

                    }

                } else if (vo.getType().equalsIgnoreCase("Comment")) {
                    if (!TextUtils.isEmpty(vo.getComment())) {
                        CommonUtils.setTextViewStyle(mContext, this, "\u0160", -256, 0, -1);
                        setBackground(getResources().getDrawable(R.drawable.annotation_comment_background_circle));
                        GradientDrawable bgShape = (GradientDrawable) getBackground();
                        bgShape.setColor(Color.TRANSPARENT);
                        bgShape.setAlpha((int) (255 * vo.getAlpha()));
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.markup_icon_size));

                    }
                } else if(linkType.toString().equalsIgnoreCase(PageItem.LinkType.AUDIO.toString()))
                {
                    // Media and navigation link types get a FontIconDrawable background built from
                    // a DisplayConstants icon and the font file named by robomate_ttf_file_name;
                    // calling toString() on linkType returns the same String.
                    setBackground(new FontIconDrawable(mContext,
                            DisplayConstants.AUDIO_ICON, getResources().getString(R.string.robomate_ttf_file_name)));

                }else if(linkType.toString().equalsIgnoreCase(PageItem.LinkType.VIDEO.toString()))
                {
                    setBackground(new FontIconDrawable(mContext,
                            DisplayConstants.VIDEO_ICON, getResources().getString(R.string.robomate_ttf_file_name)));

                }else if(linkType.toString().equalsIgnoreCase(PageItem.LinkType.WEB_ADDRESSES.toString()))
                {
                    setBackground(new FontIconDrawable(mContext,
                            DisplayConstants.WEB_ADDRESS_ICON, getResources().getString(R.string.robomate_ttf_file_name)));

                }else if(linkType.toString().equalsIgnoreCase(PageItem.LinkType.HTML_WRAP.toString()))
                {
                    setBackground(new FontIconDrawable(mContext,
                            DisplayConstants.HTML_WRAP_ICON, getResources().getString(R.string.robomate_ttf_file_name)));

                }else if(linkType.toString().equalsIgnoreCase(PageItem.LinkType.IMAGE.toString()))
                {
                    setBackground(new FontIconDrawable(mContext,
                            DisplayConstants.IMAGE_ICON, getResources().getString(R.string.robomate_ttf_file_name)));

                }else if(linkType.toString().equalsIgnoreCase(PageItem.LinkType.JUMP_TO_BOOK.toString()))
                {
                    setBackground(new FontIconDrawable(mContext,
                            DisplayConstants.JUMP_TO_BOOK_ICON, getResources().getString(R.string.robomate_ttf_file_name)));

                }else if(linkType.toString().equalsIgnoreCase(PageItem.LinkType.GLOSSARY.toString()))
                {
                    setBackground(new FontIconDrawable(mContext,
                            DisplayConstants.GLOSSARY_ICON, getResources().getString(R.string.robomate_ttf_file_name)));

                } else {
                    // Any type not matched above gets the markup style: text set through
                    // CommonUtils in white over a black circle whose opacity follows the link
                    // alpha.
                    CommonUtils.setTextViewStyle(mContext, this, "Š", Color.WHITE, 0, -1);
                    setBackground(getResources().getDrawable(R.drawable.markup_background_circle));
                    GradientDrawable bgShape = (GradientDrawable) getBackground();
                    bgShape.setColor(Color.BLACK);
                    bgShape.setAlpha((int) (255 * vo.getAlpha()));
                }
            }
        }
        // Runs after the type styling, so a resizable annotation replaces any text and background
        // chosen above with the resizable frame drawable.
        if (mVo.getAnnotation() != null && mVo.getAnnotation().isResizable()) {
            setText("");
            setBackground(null);
            setBackground(getResources().getDrawable(R.drawable.markup_background_resizable));
            GradientDrawable bgShape = (GradientDrawable) getBackground();

            // The fill falls back to transparent when any step from vo to the style colour is null
            // or the colour is empty.
            if (vo == null || vo.getAnnotation() == null || vo.getAnnotation().getStyle() == null || vo.getAnnotation().getStyle().getColor() == null ||
                    TextUtils.isEmpty(vo.getAnnotation().getStyle().getColor()))
                bgShape.setColor(Color.TRANSPARENT);
            else
                bgShape.setColor(Color.parseColor(vo.getAnnotation().getStyle().getColor()));
            // Alpha above 1 is replaced by 0.5: alpha 2 gives (int)(255.0 * 0.5) = 127, while
            // alpha 0.8 stays and gives 204.
            double alpha = vo.getAlpha() > 1 ? 0.5 : vo.getAlpha();
            bgShape.setAlpha((int) (255.0 * alpha));
        }

        // A new listener replaces the old one on each setData call.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the styling above, a String switch matches exactly, case included, so a
                // type differing only in case from these labels takes the default branch.
                switch (mVo.getType()) {
                    case "Weblink":
                        openWebLink(mVo.getLinkValue());
                        break;
                    case "Image":
                        openImagePopup();
                        break;
                    case "Audio":
                        openAudioFile();
                        break;
                    case "JumpToPage":
                        openJumpPage();
                        break;
                    case "Video":
                        openVideo();
                        break;
                    case "Glossary":
                        MTEBookReader.openFile(String.valueOf(mVo.getLinkValue()));
                        break;
                    case "Rectangle":
                    case "Circle":
                    case "Pencil":
                    case "Review":
                    case "Line":
                        if (!TextUtils.isEmpty(mVo.getComment()))
                            CommonUtils.showToast(mContext, mVo.getComment(), Toast.LENGTH_LONG, Gravity.CENTER);
                        break;
                    // Comment and any unlisted type end here, which acts the same as the shape
                    // cases: a long centred toast, shown only when a comment is present.
                    default:
                        if (!TextUtils.isEmpty(mVo.getComment()))
                            CommonUtils.showToast(mContext, mVo.getComment(), Toast.LENGTH_LONG, Gravity.CENTER);
                        break;
                }
                // Pause any inline video players when a link is tapped
                if (BookState.getInstance().getInlinePlayerViewList().size() > 0) {
                    for (RoboExoPlayerView player : BookState.getInstance().getInlinePlayerViewList()) {
                        // Views without a player are skipped; each player is paused by clearing
                        // play-when-ready, and its view is switched to the play icon.
                        if (player != null && player.getPlayer() != null) {
                            player.getPlayer().setPlayWhenReady(false);
                            player.showPlayIcon();

                        }
                    }
                }
            }
        });
    }

    /**
     * Link views never take part in zooming, and the two setters below ignore their arguments.
     */
    @Override
    public boolean isZoomable() {
        return false;
    }

    @Override
    public void setZoomable(boolean zoomable) {

    }

    @Override
    public void setZoomScale(float zoomScale, boolean isZoomEnabled) {

    }

    /**
     * Both MediaPlayer callbacks do nothing; audio playback in openAudioFile goes through
     * AudioPlayer rather than these callbacks.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    protected void openAudioFile() {
        // The session base path is tried first; only if no file exists there is the path rebuilt
        // from the book's base path and folder name, e.g. base /books/, folder b1 and value a.mp3
        // give /books/b1/a.mp3. No separator is inserted before the folder name, so the book base
        // path must end with one, and the rebuilt path is used without an existence check.
        String filepath = ReaderSession.getInstance().getBasePath() + this.mVo.getLinkValue();
        File file = new File(filepath);
        if (!file.exists()) {
            BookState bookState = BookState.getInstance();

            filepath = bookState.getBookInfo().getBasePath() + bookState.getBookInfo().getFolderName() + File.separator + this.mVo.getLinkValue();
            Log.d("San", "filepath-->" + filepath);
        }
        Log.i(TAG, "audio file path = " + filepath);
        // Parsing a plain file path yields a URI without a scheme, and AudioPlayer receives it as
        // it is.
        Uri uri = Uri.parse(new File(filepath).toString());
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        LayoutInflater mInflater = alertDialog.getLayoutInflater();
        LinearLayout audioPlayerLayout = (LinearLayout) mInflater.inflate(R.layout.audio_player, null);
        View playButton = audioPlayerLayout.findViewById(R.id.play);
        View pausebuttons = audioPlayerLayout.findViewById(R.id.pause);
        SeekBar seekBar = (SeekBar) audioPlayerLayout.findViewById(R.id.media_seekbar);
        TextView runTime = (TextView) audioPlayerLayout.findViewById(R.id.run_time);
        TextView totalTime = (TextView) audioPlayerLayout.findViewById(R.id.total_time);

        // AudioPlayer is a shared instance; this call binds it to the controls of this dialog's
        // inflated layout, and the dismiss listener below releases it when the dialog closes.
        AudioPlayer.getInstance().with(mContext, uri)
                .setPlayButton(playButton)
                .setPauseButton(pausebuttons)
                .setSeekBar(seekBar)
                .setRunTimeView(runTime)
                .setTotalTimeView(totalTime);

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                AudioPlayer.getInstance().release();
            }
        });
        alertDialog.setView(audioPlayerLayout);
        alertDialog.show();
        // The dialog is recorded in ReaderSession as the current dialog only after it has been
        // shown.
        ReaderSession.getInstance().setCurrentDialog(alertDialog);

    }

    protected void openImagePopup() {

        AlertDialog imageDialog = new AlertDialog.Builder(mContext).create();
        ImageView image = new ImageView(mContext);

        // The title bar is removed here, before the dialog is shown, which requestWindowFeature
        // requires.
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        String filepath = ReaderSession.getInstance().getBasePath() + this.mVo.getLinkValue();
        File file = new File(filepath);
        Log.i(TAG, "Image file exist = " + file.exists());
        // A file found under the session base path is decoded at full size on the calling thread
        // and stretched with FIT_XY; otherwise Glide loads the image from the book folder
        // asynchronously.
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            image.setImageBitmap(bitmap);
            image.setScaleType(ImageView.ScaleType.FIT_XY);


            imageDialog.setView(image, 0, 0, 0, 0);

        } else {

            // The view size and the Glide override below are both 500 by 350 pixels, so they
            // should be changed together.
            image.setLayoutParams(new ViewGroup.LayoutParams(
                    500,
                    350));

            final BookState mBookUtil = BookState.getInstance();
            String baseFilePath = mBookUtil.getBookInfo().getBasePath();
            String folderName = mBookUtil.getBookInfo().getFolderName();
            // Unlike the audio and video fallbacks, this one inserts a separator between the base
            // path and the folder name.
            String imagePath = baseFilePath + File.separator + folderName + File.separator + this.mVo.getLinkValue();
            Log.d("San", "filepath-->" + imagePath);
            imageDialog.setView(image, 0, 0, 0, 0);

            Glide.with(mContext).load(imagePath)
                    .apply(RequestOptions.overrideOf(500, 350))
                    .into(image);

        }

        imageDialog.show();

    }

    protected void openWebLink(String filepath) {

        // The link value is used directly as the URI; the app that handles ACTION_VIEW for it
        // opens it, and startActivity throws ActivityNotFoundException if no app does.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(filepath));
        mContext.startActivity(browser);
    }

    private void openJumpPage() {
        // Navigation is handed to BookState with the link value as the page name and two fixed
        // boolean flags.
        BookState.getInstance().gotoPageByName(this.mVo.getLinkValue(), true, false);
    }

    private void openVideo() {
        Intent videoIntent = new Intent(mContext, VideoViewActivity.class);

        // Uses the same two-step lookup as openAudioFile, with the same rule that the book base
        // path must end with its own separator.
        String filepath = ReaderSession.getInstance().getBasePath() + this.mVo.getLinkValue();
        File file = new File(filepath);
        if (!file.exists()) {
            BookState mBookUtil = BookState.getInstance();

            String baseFilePath = mBookUtil.getBookInfo().getBasePath();
            String folderName = mBookUtil.getBookInfo().getFolderName();
            filepath = baseFilePath + folderName + File.separator + this.mVo.getLinkValue();
            Log.d("San", "filepath-->" + filepath);
        }

        // Only path depends on the link; every other extra is a constant sent for every video
        // link, including an empty vnotedata list.
        videoIntent.putExtra("path", filepath);


        videoIntent.putExtra("shouldAutoStart", true);
        videoIntent.putExtra("resumeWindow", 0);
        videoIntent.putExtra("resumePosition", 0);
        videoIntent.putExtra("backEnabled", false);
        videoIntent.putExtra("isOnline", true);
        videoIntent.putExtra("isrevisionvisible", false);
        videoIntent.putExtra("authtoken", "");
        videoIntent.putExtra("isEncrypted", false);
        videoIntent.putExtra("productContentCode", "");
        videoIntent.putExtra("videospeed", "1");

        videoIntent.putParcelableArrayListExtra("vnotedata", new ArrayList<>());
        videoIntent.putExtra("isfullscreen", true);
        videoIntent.putExtra("isvideoresize", false);
        videoIntent.putExtra("isvnotevisible", false);
        videoIntent.putExtra("isLocked", true);

        mContext.startActivity(videoIntent);
    }

}
