/*
 * Shows one received message with its own attachments and stored replies, lets the user write a
 * reply with picked files, and sends it in a chain of network callbacks. onCreateView binds views,
 * fills them from the "message_detail" argument and marks the message read. The reply text comes
 * from a dialog, and each picked file becomes a chip whose tag holds a small JSON object. Sending
 * builds replyMessage, posts it, uploads each attachment, counts finished uploads down in
 * mListSizeVariable, posts a completed status, then fetches and stores the message list and
 * reloads the replies. The network steps report back through onSyncStart/onSyncEnd and run their
 * follow-up work in AsyncTasks.
 */
package com.quanenia.messages.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.core.R;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.callback.ViewUpdateListener;
import com.quanenia.model.Attachment;
import com.quanenia.model.Message2;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.messages.MessageColors;
import com.quanenia.messages.MessageListActivity;
import com.quanenia.messages.adapter.AssignmentAdapter;
import com.quanenia.messages.adapter.MessageReplyAdapter;

import lorritra.customdialog.DialogListener;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import java.io.File;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click handler for its own views, the listener for ApiManager sync results,
 * the ViewUpdateListener given to both adapters and the DialogListener for its help tips.
 */
public class MessageDetailFragment extends Fragment implements View.OnClickListener, ViewUpdateListener, SyncListener, DialogListener
{

    /**
     * View fields are assigned only in bindViews, so every method that touches them depends on
     * onCreateView having run first.
     */
    TextView noDetailMessage, backButton, headerText, sendButton, userPicText, detailTitle, detailDate, detailSubtitle, ruleName, replyInput, attachmentIcon, galleryIcon, docIcon;
    TextView charLimitText;
    LinearLayout galleryContainer, docContainer, attachmentContainer, allAttachmentContainer, replyContainer, replyDisplayContainer;
    RelativeLayout replyMainContainer;
    RecyclerView replyList, assignmentList;
    /**
     * The two request codes are compared in onActivityResult to decide between the image-extension
     * check and the document-extension check.
     */
    int galleryRequestCode = 0;
    int docRequestCode = 1;


    /**
     * Number of attachment uploads not yet reported. USER_SEND_MESSAGE sets it to the attachment
     * count, and each USER_SEND_MESSAGE_ATTACHMENTS callback subtracts one. When it reaches zero
     * the completed status is sent.
     */
    private int mListSizeVariable = 0;
    /**
     * Attachment total for the progress text. With 3 attachments, the first upload callback leaves
     * mListSizeVariable at 2, which reads as "1 of 3 Attachments uploaded."
     */
    private int mTotalListSizeFixed = 0;

    TextView detailContent, infoButton;
    /**
     * Taken from the "message_detail" argument. A null value switches the screen to the no-data
     * state.
     */
    Message2 message;
    NestedScrollView mainScroller;
    MessageReplyAdapter replyAdapter;
    AssignmentAdapter assignmentAdapter;

    /**
     * Current help tour step, from 1 to 3. It is public so the tour can be restarted from step 1,
     * and onHelpNext advances it.
     */
    public int helpStep = 1;
    /**
     * Fixed step numbers that showHelpTip compares with helpStep to choose the view each tip
     * points at.
     */
    int helpStepSend = 1, helpStepAttachment = 2, helpStepReply = 3;
    /**
     * The reply being sent. sendReply builds it, and the MessageSendTask callbacks read its id,
     * user and attachment JSON and finally save it.
     */
    Message2 replyMessage;
    /**
     * firstKeyPart and secondKeyPart are the first two dash-separated numbers of the message date.
     * With the yyyy-MM-dd form parsed below these are the year and month. They build the
     * last-download preference key and are passed to fetchMessageList.
     */
    int messagePosition, firstKeyPart, secondKeyPart;


    /**
     * Reads the message argument, finds every view, styles the icon and header views, then fills
     * the screen through bindMessageDetail. The findViewById calls must come first because each
     * later step dereferences these fields.
     */
    @SuppressLint("StringFormatInvalid")
    private void bindViews(View v)
    {
        message = (Message2) getArguments().getSerializable("message_detail");
        detailContent = v.findViewById(R.id.msg_detail_content);
        backButton = v.findViewById(R.id.msg_detail_backbutton);
        headerText = v.findViewById(R.id.txt_msg_detail_header);
        sendButton = v.findViewById(R.id.txt_msg_send);
        userPicText = v.findViewById(R.id.msg_detail_user_pic_text);
        detailTitle = v.findViewById(R.id.msg_detail_title);
        detailDate = v.findViewById(R.id.msg_detail_date);
        detailSubtitle = v.findViewById(R.id.msg_detail_subtitle);
        ruleName = v.findViewById(R.id.msg_detail_rule_name);
        replyInput = v.findViewById(R.id.txt_enter_reply);
        attachmentIcon = v.findViewById(R.id.tv_attachment_icon);
        galleryIcon = v.findViewById(R.id.tv_gallary_icon);
        charLimitText = v.findViewById(R.id.txt_char_limittext);
        attachmentContainer = v.findViewById(R.id.attachment_container);
        galleryContainer = v.findViewById(R.id.gallery_container);
        docIcon = v.findViewById(R.id.tv_doc_icon);
        docContainer = v.findViewById(R.id.doc_container);
        allAttachmentContainer = v.findViewById(R.id.all_attachment_container);
        mainScroller = v.findViewById(R.id.mainScroller);
        infoButton = v.findViewById(R.id.info_button);
        noDetailMessage = v.findViewById(R.id.no_detail_message_data);
        replyContainer = v.findViewById(R.id.reply_container);
        replyDisplayContainer = v.findViewById(R.id.reply_display_container);
        replyList = v.findViewById(R.id.message_reply_list);
        assignmentList = v.findViewById(R.id.message_assignment_list);
        replyMainContainer = v.findViewById(R.id.reply_main_container);

        // Runs before setTextViewStyle, because setTextAppearance also sets text colour and size
        // and would otherwise replace the colours given to the icon views below.
        applyTextAppearance();

        // Each icon view gets a single-character label and a colour from
        // CommonUtils.setTextViewStyle. The characters are shown as they stand.
        CommonUtils.setTextViewStyle(getActivity(), backButton, "~", Color.WHITE, 0, -1.0f);
        CommonUtils.setTextViewStyle(getActivity(), sendButton, "\u01b2", Color.WHITE, 0, -1.0f);
        CommonUtils.setTextViewStyle(getActivity(), attachmentIcon, "\u017a", getResources().getColor(R.color.attachment_icon_color), 0, -1.0f);
        CommonUtils.setTextViewStyle(getActivity(), galleryIcon, "\u01a1", Color.WHITE, 0, -1.0f);
        CommonUtils.setTextViewStyle(getActivity(), docIcon, "\u017f", Color.WHITE, 0, -1.0f);
        CommonUtils.setTextViewStyle(getActivity(), infoButton, "\u0169", Color.WHITE, 0, -1.0f);

        // Gives the three header buttons and the attachment icon a transparent normal state and a
        // coloured pressed state.
        CommonUtils.setPressableBackground(getActivity(), backButton, 0,
                R.color.transparent_bg, R.color.message_header_pressed_color,
                R.color.transparent_bg,  R.color.message_header_pressed_color);
        CommonUtils.setPressableBackground(getActivity(), sendButton, 0,
                R.color.transparent_bg, R.color.message_header_pressed_color,
                R.color.transparent_bg,  R.color.message_header_pressed_color);
        CommonUtils.setPressableBackground(getActivity(), infoButton, 0,
                R.color.transparent_bg, R.color.message_header_pressed_color,
                R.color.transparent_bg,  R.color.message_header_pressed_color);
        CommonUtils.setPressableBackground(getActivity(), attachmentIcon, 0,
                R.color.transparent_bg, R.color.all_selection_color,
                R.color.transparent_bg,  R.color.all_selection_color);


        headerText.setText(getResources().getString(R.string.read_message));
        headerText.setTextColor(Color.WHITE);


        // Called last because it needs both the message and all bound views.
        bindMessageDetail();
    }

    /**
     * Adds one removable chip for a picked file to allAttachmentContainer. The chip's tag holds
     * the JSON built by buildAttachmentJson. collectAttachmentTags later concatenates the tags of
     * every child of that container, so each child must carry such a JSON object string.
     */
    private void addAttachmentView(String path, final String json, final Uri uri)
    {
        final LinearLayout attachmentChip = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 20);
        attachmentChip.setLayoutParams(params);
        attachmentChip.setOrientation(LinearLayout.HORIZONTAL);
        attachmentChip.setPadding(5, 5, 5, 5);
        attachmentChip.setBackground(CommonUtils.createRoundedDrawable(0, new float[]{0, 0, 0, 0, 0, 0, 0, 0}, 1, Color.GRAY));
        attachmentChip.setTag(json);

        TextView pathText = new TextView(getActivity());
        pathText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        pathText.setText(path);
        // The length filter limits the shown name to 50 characters, and the middle is ellipsized
        // when it does not fit.
        pathText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        pathText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        pathText.setPadding(10, 10, 30, 10);
        attachmentChip.addView(pathText);

        TextView closeIcon = new TextView(getActivity());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.RIGHT;
        iconParams.setMargins(10, 0, 10, 0);
        closeIcon.setLayoutParams(iconParams);
        closeIcon.setPadding(10, 10, 10, 10);
        closeIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);

        CommonUtils.setTextViewStyle(getActivity(), closeIcon, "x", getResources().getColor(R.color.message_assignment_color), 0, -1.0f);
        closeIcon.setBackground(CommonUtils.createOvalDrawable(0, getResources().getColor(R.color.message_assignment_color), 1));

        attachmentChip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(uri, "*/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Removing the chip is what drops the file from the next send, because
                // saveAttachments reads only the chips that remain.
                allAttachmentContainer.removeView(attachmentChip);
            }
        });
        attachmentChip.addView(closeIcon);
        allAttachmentContainer.addView(attachmentChip);
    }

    /**
     * Opens a dialog to edit the reply text. If text equals the hint string, the field is treated
     * as empty and only the hint is shown. Otherwise the existing reply is prefilled and its
     * length is shown out of 250.
     */
    private void showReplyDialog(String text)
    {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reply_input_dialog);
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.show();

        final EditText input = dialog.findViewById(R.id.edt_reply_input);

        // Copy and paste are turned off in the reply field through CommonUtils.disableCopyPaste.
        CommonUtils.disableCopyPaste(input, getActivity());
        final TextView limitText = dialog.findViewById(R.id.text_limit);
        Button dialogCancelButton = dialog.findViewById(R.id.btnCancel);
        Button dialogOkButton = dialog.findViewById(R.id.btnOk);
        RelativeLayout replyInputContainer = dialog.findViewById(R.id.reply_input_container);
        replyInputContainer.setBackground(CommonUtils.createRoundedDrawable(Color.parseColor("#ffffff"), new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, Color.parseColor("#ffffff")));

        if (text.equals(getResources().getString(R.string.hint_enter_reply)))
        {
            input.setHint(text);
        }
        else
        {
            input.setText(text);
            limitText.setText(String.valueOf(input.getText().length()) + "/250");
        }
        // Maximum number of visible lines the reply may take up in the dialog.
        final int mAXLINE = 6;
        input.addTextChangedListener(new TextWatcher()
        {
            // The caret and the last accepted text are kept between callbacks so that an edit that
            // makes the text too tall can be undone.
            int cursorPosition = 0;
            String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Records the caret before the change, so a rejected edit puts the caret back
                // where the user was.
                cursorPosition = input.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Updates the counter on every change. A 12-character text shows "12/250".
                limitText.setText(String.valueOf(input.getText().length()) + "/250");
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // The listener is removed while the text may be reset, because setText would
                // otherwise call this same watcher again.
                input.removeTextChangedListener(this);

                // Typing a seventh line puts back the text from before that keystroke. Any
                // accepted edit becomes the new fallback text.
                if (input.getLineCount() > mAXLINE)
                {
                    input.setText(lastText);
                    input.setSelection(cursorPosition);
                }
                else
                {
                    lastText = input.getText().toString();
                }

                input.addTextChangedListener(this);
            }
        });


        dialogCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });


        dialogOkButton.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onClick(View view)
            {
                // Leading and trailing spaces are trimmed. A blank result shows a toast and leaves
                // the dialog open.
                String messageText = input.getText().toString().trim();

                if (TextUtils.isEmpty(messageText))
                {
                    CommonUtils.showToast(getActivity(), getString(R.string.msg_text_not_empty), 0, Gravity.CENTER);
                }
                else
                {
                    // The accepted text moves into replyInput, which sendReply reads. The counter
                    // below and the send button are updated to match.
                    replyInput.setText(messageText);
                    charLimitText.setText(String.format(getResources().getString(R.string.reply_char_limit), String.valueOf(messageText.length())));
                    dialog.dismiss();
                    sendButton.setEnabled(true);
                }
            }
        });

    }


    /**
     * Checks the local student table for msgid. If the id is already stored, msgid is replaced
     * with "replymsgid_", seven random alphanumerics, "_" and the current epoch milliseconds, and
     * that replacement is returned. Otherwise the id is returned unchanged.
     */
    private String uniqueMessageId(String msgid)
    {
        String dbName = getResources().getString(R.string.student_db_name);
        if (DataManager.getInstance(getActivity()).getTable(dbName).messageExists(msgid))
        {
            msgid = "replymsgid_" + CommonUtils.randomAlphanumeric(7) + "_" + new Date().getTime();
            uniqueMessageId(msgid);
        }
        return msgid;
    }


    /**
     * used to set text-appearance
     */
    private void applyTextAppearance()
    {

        CommonUtils.isMobileUserAgent(getActivity());
        // Sets medium text for the send, info and title views and small text for the counter, role
        // name and content.
        sendButton.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        infoButton.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        detailTitle.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        charLimitText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
        ruleName.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);
        detailContent.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small);

    }

    /**
     * Builds one attachment entry as a JSON object string, with "url" holding the file path and
     * "size" holding a readable size from commons-io. For example, a 2048-byte file gives "2 KB".
     * Both keys are read back in saveAttachments and when uploads start.
     */
    private String buildAttachmentJson(String path)
    {
        return "{\"url\": \"" + path + "\"," +
                "\"size\": \"" + org.apache.commons.io.FileUtils.byteCountToDisplaySize(new File(path).length()) + "\"}";
    }

    /**
     * Fills the screen from message. Sending stays disabled until the reply dialog or a picked
     * file enables it. A null message shows the empty state and returns before the message is
     * marked read.
     */
    private void bindMessageDetail()
    {
        sendButton.setEnabled(false);
        // The back button is hidden only when the client is not a mobile user agent and portrait
        // mode is not enabled.
        if (!CommonUtils.isMobileUserAgent(getActivity()))
        {
            if (!CommonUtils.isPortraitModeEnabled(getActivity()))
                backButton.setVisibility(View.INVISIBLE);
        }
        if (message == null)
        {
            noDetailMessage.setVisibility(View.VISIBLE);
            mainScroller.setVisibility(View.GONE);
            replyContainer.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
            return;
        }

        // Splits the date on "-" and parses the first two parts as integers, which
        // refreshMessageList and parseMessageList use for their preference key. A date with fewer
        // than two dash-separated numeric parts would throw here.
        if (!TextUtils.isEmpty(message.getDate()))
        {
            String date = message.getDate();
            String[] parts = date.split("-");
            firstKeyPart = Integer.parseInt(parts[0]);
            secondKeyPart = Integer.parseInt(parts[1]);
        }

        // The list position selects the avatar colour through MessageColors.PALETTE, so the same
        // position gets the same colour.
        messagePosition = getArguments().getInt("message_position");
        noDetailMessage.setVisibility(View.GONE);
        mainScroller.setVisibility(View.VISIBLE);
        replyContainer.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.VISIBLE);
        detailTitle.setText(message.getTitle());
        ruleName.setText(message.getRoleName());
        detailSubtitle.setText(TextUtils.isEmpty(message.getSubTitle()) ? getResources().getString(R.string.no_subject) : message.getSubTitle());

        // The avatar shows the upper-cased first character of the title. This requires a non-empty
        // title, because charAt(0) on an empty string throws.
        String name = String.valueOf(message.getTitle().charAt(0));
        int color = MessageColors.PALETTE.pickColor(messagePosition);

        userPicText.setText(name.toUpperCase());
        userPicText.setTextColor(Color.WHITE);
        userPicText.setBackground(CommonUtils.createOvalDrawable(color, color, 1));


        detailContent.setText(message.getContent());

        // Converts the stored form to a two-line display such as day, short month, year, then a
        // 12-hour time with AM/PM. If parsing fails, the error is logged and the date view keeps
        // its previous text.
        try
        {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat viewDateFormat = new SimpleDateFormat("dd MMM yyyy\nhh:mm aa");
            Date dt = dateFormatter.parse(message.getDate());
            String dateToString = viewDateFormat.format(dt);
            detailDate.setText(dateToString);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        // assignmentAdapter lists this message's own attachments, and replyAdapter lists the
        // replies. Both take this fragment as their listener.
        assignmentAdapter = new AssignmentAdapter(getActivity(), this, message.getMessageId());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        assignmentList.setLayoutManager(linearLayoutManager);
        assignmentList.setAdapter(assignmentAdapter);


        replyAdapter = new MessageReplyAdapter(getActivity(), this);
        LinearLayoutManager replyLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        replyList.setLayoutManager(replyLayoutManager);
        replyList.setAdapter(replyAdapter);

        // Without an attachment list, the attachment list view is hidden and its adapter stays
        // empty.
        if (message.getAttachmentList() != null)
        {
            assignmentAdapter.setItems(message.getAttachmentList());
        }
        else
        {
            assignmentList.setVisibility(View.GONE);
        }


        // Nested scrolling is turned off so the reply list scrolls with mainScroller instead of on
        // its own.
        replyList.setNestedScrollingEnabled(false);
        // The reply area appears only for messages flagged as replies. Its display part is hidden
        // again when the local table holds no replies for this message.
        if (message.isReply())
        {
            replyContainer.setVisibility(View.VISIBLE);
            replyDisplayContainer.setVisibility(View.VISIBLE);
            replyAdapter.setMessageList(loadReplyList());

            if (replyAdapter.getItemCount() == 0)
                replyDisplayContainer.setVisibility(View.GONE);
        }
        else
        {
            replyContainer.setVisibility(View.GONE);
            replyDisplayContainer.setVisibility(View.GONE);
        }
        replyMainContainer.setBackground(CommonUtils.createRoundedDrawable(0, new float[]{0, 0, 0, 0, 0, 0, 0, 0}, 1, Color.GRAY));
        // The character counter starts at 0 using the reply_char_limit format string.
        charLimitText.setText(String.format(getResources().getString(R.string.reply_char_limit), String.valueOf(0)));

        // Runs last, so only a message that was actually displayed is marked read.
        markMessageRead();
    }


    /**
     * Stores the read state in the local table. On a mobile user agent or in portrait mode it also
     * sets the pref_key_is_refresh_message_list flag.
     */
    private void markMessageRead()
    {
        String dbName = getResources().getString(R.string.student_db_name);
        DataManager.getInstance(getActivity()).getTable(dbName).updateReadState(message.getMessageId(), true);

        boolean isMobile = CommonUtils.isMobileUserAgent(getActivity());
        if (isMobile || CommonUtils.isPortraitModeEnabled(getActivity()))
        {
            PrefUtils.setBoolean("pref_key_is_refresh_message_list", true, getActivity());
        }
    }

    /**
     * Every interactive view is routed to this fragment's onClick, which tells them apart by
     * reference.
     */
    private void setClickListeners()
    {
        replyInput.setOnClickListener(this);
        attachmentIcon.setOnClickListener(this);
        galleryContainer.setOnClickListener(this);
        docContainer.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
    }

    /**
     * Returns the stored messages whose parent is the displayed message. It reads from the local
     * table only, so replies appear after parseMessageList has saved them.
     */
    private CopyOnWriteArrayList<Message2> loadReplyList()
    {
        String dbName = getResources().getString(R.string.student_db_name);
        CopyOnWriteArrayList<Message2> messageList = DataManager.getInstance(getActivity()).getTable(dbName).getReplies(message.getMessageId());

        return messageList;
    }

    /**
     * Builds replyMessage and starts the send chain. The id combines the stored device code with
     * the current milliseconds and is passed through uniqueMessageId. The content is empty when
     * replyInput still shows the hint. The date uses the same pattern bindMessageDetail parses.
     */
    private void sendReply()
    {
        replyMessage = new Message2();
        String userCode = PrefUtils.getString("pref_key_device_code", "", getActivity());
        String randomuniqueId = "replymsgid_" + userCode + "_" + new Date().getTime();
        String UniqueMessageId = uniqueMessageId(randomuniqueId);

        replyMessage.setMessageId(UniqueMessageId);
        replyMessage.setParentMessageId(message.getMessageId());
        replyMessage.setTitle("");
        replyMessage.setRoleName("");
        replyMessage.setSubTitle("");
        replyMessage.setContent(replyInput.getText().toString().equals(getResources().getString(R.string.hint_enter_reply)) ? "" : replyInput.getText().toString());
        replyMessage.setDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        replyMessage.setUserID(message.getUserID());
        replyMessage.setMessageUserId(message.getUserID());
        replyMessage.setSendStatus(getString(R.string.msg_sending_status));

        // saveAttachments copies the picked files and fills the attachment list and count. The
        // JSON array string it returns is stored as the attachment URL, and the USER_SEND_MESSAGE
        // callback later iterates it to upload each file.
        String url = saveAttachments();
        replyMessage.setAttachmentUrl(url);

        // Only the online path posts the message. The progress dialog shown here stays open until
        // onSyncEnd, a send error, or the final list refresh dismisses it. Offline, a toast is
        // shown and nothing is sent.
        if (CommonUtils.isNetworkConnected(getActivity()))
        {
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), getActivity());
            CommonUtils.updateProgressMessage(getString(R.string.msg_start_sending_msg));

            ApiManager.getInstance(getActivity()).getService().sendMessage(replyMessage, AppScreen.RequestType.USER_SEND_MESSAGE, this);
        }
        else
            CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_no_internet_msg), 0, Gravity.CENTER);
    }

    /**
     * Requests messages newer than the stored last-download value. With firstKeyPart 12,
     * secondKeyPart 7 and user code "u1", the key is "12_7_u1_pref_message_last_downloaddate". A
     * missing value is sent as an empty string.
     */
    private void refreshMessageList()
    {
        String defaultDate = String.format("%1$s_%2$s_%3$s_pref_message_last_downloaddate", String.valueOf(firstKeyPart), String.valueOf(secondKeyPart),
                CommonUtils.getUserCode(getActivity()));
        String lastDownloadDate = PrefUtils.getString(defaultDate, "", getActivity());


        if (CommonUtils.isNetworkConnected(getActivity()))
            ApiManager.getInstance(getActivity()).getService().fetchMessageList(CommonUtils.getUserCode(getActivity()), String.valueOf(secondKeyPart),
                    String.valueOf(firstKeyPart), lastDownloadDate, AppScreen.RequestType.USER_GET_MESSAGE_LIST, this);
        else
        {
            // The offline branch also dismisses the progress dialog that sendReply opened, because
            // no sync callback will arrive to close it.
            CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_no_internet_msg), 0, Gravity.CENTER);
            CommonUtils.dismissProgressDialog();
        }
    }

    /**
     * Turns the chip tags into attachments on replyMessage. Each entry whose url has a "/" is
     * copied by file name into a folder under the app's external files dir named "Attachments", a
     * ddMMyyhhmm_ stamp and the parent message id. Any exception is caught silently.
     */
    private String saveAttachments()
    {
        String jsonString = collectAttachmentTags();
        JSONArray jsonArray = null;
        try
        {
            // With no chips the tag string is empty, no array is built, and "" is returned. The
            // upload step treats "" as a reply without attachments.
            if (!TextUtils.isEmpty(jsonString))
            {
                jsonArray = new JSONArray(jsonString);
                try
                {
                    // The count is set from the JSON array, so entries that are skipped below
                    // still count toward it.
                    replyMessage.setAttachmentCount(jsonArray.length());

                    String destinationFolder = getActivity().getExternalFilesDir(null) + File.separator + "Attachments" + File.separator +
                            new SimpleDateFormat("ddMMyyhhmm_").format(new Date()) + message.getMessageId();

                    ArrayList<Attachment> attachmentList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        Attachment attachment = new Attachment();

                        if (CommonUtils.hasJsonKey(obj, "url"))
                        {
                            String url = obj.getString("url");
                            int index = url.lastIndexOf("/");
                            if (index != -1)
                            {
                                String fileName = url.substring(index + 1, url.length());
                                CommonUtils.copyFile(url, destinationFolder + File.separator + fileName, false);
                                attachment.setLocalPath(destinationFolder + File.separator + fileName);
                                attachment.setSize(obj.getString("size"));
                                // Attachments are tagged with the parent message id, not the reply
                                // id.
                                attachment.setMessageId(message.getMessageId());
                                attachmentList.add(attachment);
                            }
                        }
                    }
                    replyMessage.setAttachmentList(attachmentList);
                }
                catch (Exception e)
                {
                }
            }
        }
        catch (Exception e)
        {
        }
        // Returns the parsed array re-serialised. If parsing itself failed, it returns "".
        return jsonArray == null ? "" : jsonArray.toString();
    }

    /**
     * Joins the chip tags into a JSON array string. For example, two chips give "[{...},{...}]",
     * and no chips give "". A chip without a tag would make toString throw.
     */
    private String collectAttachmentTags()
    {
        StringBuilder builder = new StringBuilder();
        if (allAttachmentContainer.getChildCount() > 0)
        {
            builder.append("[");
            for (int i = 0; i < allAttachmentContainer.getChildCount(); i++)
            {
                builder.append(allAttachmentContainer.getChildAt(i).getTag().toString());
                if (i != allAttachmentContainer.getChildCount() - 1)
                    builder.append(",");
            }

            builder.append("]");
        }
        return builder.toString();
    }

    /**
     * Handles all clicks by comparing the clicked view with each field in turn.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void onClick(View view)
    {
        if (view == replyInput)
        {
            // Opens the reply dialog with the current text. If the attachment panel is open it is
            // closed, so the character counter shows again.
            showReplyDialog(replyInput.getText().toString());

            if (attachmentContainer.getVisibility() == View.VISIBLE)
            {
                attachmentContainer.setVisibility(View.GONE);
                charLimitText.setVisibility(View.VISIBLE);
            }
        }
        else if (view == attachmentIcon)
        {
            // The attachment panel and the character counter share space: showing one hides the
            // other.
            if (attachmentContainer.getVisibility() == View.VISIBLE)
            {
                attachmentContainer.setVisibility(View.GONE);
                charLimitText.setVisibility(View.VISIBLE);
            }
            else
            {
                attachmentContainer.setVisibility(View.VISIBLE);
                charLimitText.setVisibility(View.GONE);
            }
        }
        else if (view == galleryContainer)
        {
            // Picks an image from external media. The result arrives in onActivityResult with
            // galleryRequestCode, which selects the image-extension check.
            Intent cameraIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(cameraIntent, galleryRequestCode);
        }
        else if (view == docContainer)
        {
            // Accept only certain file types

            String[] mimeTypes =
                    {
                            "application/msword",
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                            "application/pdf",
                            "application/mp4"
                    };
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            String mimeTypesStr = "";
            for (String mimeType : mimeTypes)
            {
                mimeTypesStr += mimeType + "|";
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                intent.setType("*/*");
                if (mimeTypes.length > 0)
                {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                }
            }
            else
            {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            Intent chooser = Intent.createChooser(intent, getString(R.string.message_select_file));
            // The chooser result comes back under docRequestCode, which selects the
            // document-extension check.
            startActivityForResult(chooser, docRequestCode);


        }
        else if (view == sendButton)
        {
            // sendReply enforces nothing about empty input. The send button is enabled only after
            // reply text or an attachment is accepted.
            sendReply();
        }
        else if (view == backButton)
        {
            getActivity().onBackPressed();
        }
        else if (view == infoButton)
        {
            // On a mobile user agent or in portrait mode this fragment runs its own tour from step
            // 1. Otherwise the host activity is cast to MessageListActivity and its tour runs
            // instead, so in that layout the host must be that activity.
            boolean isMobile = CommonUtils.isMobileUserAgent(getActivity());

            if (isMobile || CommonUtils.isPortraitModeEnabled(getActivity()))
            {
                helpStep = 1;
                showHelpTip();
            }
            else
            {
                ((MessageListActivity) getActivity()).helpStep = 1;
                ((MessageListActivity) getActivity()).showHelpTips();
            }
        }
    }


    /**
     * Shows the tip for helpStep, anchored to the send button, attachment icon or reply field.
     * Step 3 changes the button to the got-it text, passes otherClosedrops true, doNotShow false
     * and arrow 1. Any other step value leaves the anchor null and the texts empty. This fragment
     * is passed as the DialogListener, so the next button comes back to onHelpNext.
     */
    public void showHelpTip()
    {
        String url = "";
        boolean otherClosedrops = false;
        int arrow = 0;
        TextView referenceView = null;
        String msgHeader = "";
        // Defaults: the show flag counts as true and the skip flag as false until onHelpNext,
        // onHelpDismissed or onHelpShowToggled store a value.
        boolean doNotShow = PrefUtils.getBoolean("pref_key_is_help_show_message", true, getActivity());
        boolean doNotShowHelp = PrefUtils.getBoolean("pref_key_is_help_skip_show_message", false, getActivity());
        String nextText = getResources().getString(R.string.next);
        if (helpStep == helpStepSend)
        {
            referenceView = sendButton;
            msgHeader = getResources().getString(R.string.msg_send);
            url = getResources().getString(R.string.msg_send_desc);

        }
        else if (helpStep == helpStepAttachment)
        {
            referenceView = attachmentIcon;
            msgHeader = getResources().getString(R.string.msg_attachment);
            url = getResources().getString(R.string.msg_attchment_desc);
        }
        else if (helpStep == helpStepReply)
        {
            // last step of the help tour
            referenceView = replyInput;
            msgHeader = getResources().getString(R.string.msg_enter_reply);
            url = getResources().getString(R.string.msg_enter_reply_desc);
            nextText = getResources().getString(R.string.gotit);
            otherClosedrops = true;
            doNotShow = false;
            arrow = 1;
        }

        CommonUtils.showCustomDialog(getActivity(), referenceView,
                msgHeader, nextText,
                url, otherClosedrops, doNotShow, arrow, MessageDetailFragment.this, doNotShowHelp);

    }

    /**
     * Handles an attachment tapped in a list. A downloaded attachment opens from its local path,
     * or shows a toast if that path is empty. Otherwise a download starts with the server URL and
     * the list position as strings, and AttachmentDownloadTask parses the position back.
     */
    @Override
    public void onItemUpdate(int position, final Attachment attachment)
    {
        if (attachment.isDownloaded())
        {
            if (TextUtils.isEmpty(attachment.getLocalPath()))
            {
                CommonUtils.showToast(getActivity(), getString(R.string.local_file_path_not_found), 0, Gravity.CENTER);
                return;
            }
            CommonUtils.openFile(attachment.getLocalPath(), getActivity());
        }
        else
        {
            AttachmentDownloadTask attachmentDownloadTask = new AttachmentDownloadTask(attachment);
            attachmentDownloadTask.execute(new String[]{attachment.getServerUrl(), String.valueOf(position)});
        }
    }


    /**
     * Continues the send chain for each successful request type. USER_SEND_MESSAGE starts the
     * uploads, each attachment callback counts down, USER_SEND_MESSAGE_STATUS fetches the list,
     * and USER_GET_MESSAGE_LIST parses and stores it. An item with a null or empty name returns
     * without action, and types not listed are ignored.
     */
    @Override
    public void onSyncStart(SyncItem item)
    {
        AppScreen.RequestType requestType = item.getRequest();
        if (item == null || item.getName() == null || item.getName().equals(""))
            return;

        switch (requestType)
        {
            case USER_SEND_MESSAGE:
                MessageSendTask messageSendTask = new MessageSendTask(AppScreen.RequestType.USER_SEND_MESSAGE);
                messageSendTask.execute(item);
                break;

            case USER_SEND_MESSAGE_ATTACHMENTS:
                // Counts down before the progress text is built. With 3 uploads, the callbacks
                // show "1 of 3", "2 of 3", then "3 of 3", and the task started for the last one
                // sends the completed status.
                mListSizeVariable -= 1;
                CommonUtils.updateProgressMessage((mTotalListSizeFixed - mListSizeVariable) + " of " + mTotalListSizeFixed + " Attachments uploaded.");
                messageSendTask = new MessageSendTask(AppScreen.RequestType.USER_SEND_MESSAGE_ATTACHMENTS);
                messageSendTask.execute(item);
                break;

            case USER_GET_MESSAGE_LIST:
                messageSendTask = new MessageSendTask(AppScreen.RequestType.USER_GET_MESSAGE_LIST);
                messageSendTask.execute(item);
                break;

            case USER_SEND_MESSAGE_STATUS:
                refreshMessageList();
                break;


        }

    }


    /**
     * Every path dismisses the progress dialog. A missing or empty name shows the generic error.
     * Code 600 closes the dialog silently. Any other result shows the item's name as the toast
     * text.
     */
    @Override
    public void onSyncEnd(SyncItem item)
    {
        if (item == null || item.getName() == null || item.getName().equals(""))
        {
            CommonUtils.dismissProgressDialog();
            CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
            return;
        }
        if (item.getCode() == 600)
        {
            CommonUtils.dismissProgressDialog();
            return;
        }

        CommonUtils.dismissProgressDialog();
        CommonUtils.showToast(getActivity(), item.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    /**
     * Runs the follow-up for one sync step. The request type chosen at construction decides what
     * runs in the background and on the UI thread. doInBackground's return value is never read in
     * onPostExecute; the shared counter and replyMessage carry the state instead.
     */
    public class MessageSendTask extends AsyncTask<SyncItem, Void, Object>
    {
        AppScreen.RequestType requestType;

        public MessageSendTask(AppScreen.RequestType requestType)
        {
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();


        }

        @Override
        protected Object doInBackground(SyncItem... params)
        {
            Object response = null;
            switch (requestType)
            {
                // For the attachment step the decision about sending the final status is made in
                // onPostExecute from mListSizeVariable, not from this return value.
                case USER_SEND_MESSAGE_ATTACHMENTS:
                    if (mListSizeVariable > 0)
                    {

                    }
                    else
                    {
                        return true;
                    }
                    break;

                case USER_GET_MESSAGE_LIST:
                    // For the list request, the sync item's name carries the response JSON body.
                    SyncItem syncItem = (SyncItem) params[0];
                    String json = syncItem.getName();
                    parseMessageList(json);

                    // The list is stored by parseMessageList first, then replyMessage is saved on
                    // its own. Both writes happen off the UI thread, before onPostExecute reloads
                    // the replies.
                    String dbName = getResources().getString(R.string.student_db_name);
                    DataManager.getInstance(getActivity()).getTable(dbName).saveMessage(replyMessage);
                    break;

            }
            return response;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            switch (requestType)
            {
                // The reply was posted. If it has attachment JSON, both counters are set to the
                // array length and one upload is started per entry with a "url". Each upload
                // reports back through onSyncStart as USER_SEND_MESSAGE_ATTACHMENTS. With no
                // attachments the chain goes straight to refreshing the list.
                case USER_SEND_MESSAGE:
                    try
                    {
                        if (!TextUtils.isEmpty(replyMessage.getAttachmentUrl()))
                        {
                            JSONArray jsonArray = new JSONArray(replyMessage.getAttachmentUrl());
                            mTotalListSizeFixed = mListSizeVariable = jsonArray.length();

                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (CommonUtils.hasJsonKey(jsonObject, "url"))
                                {
                                    String attachmentUrl = jsonObject.getString("url");
                                    String sizeAttachment = jsonObject.getString("size");
                                    ApiManager.getInstance(getActivity()).getService().uploadMessageAttachment(attachmentUrl, sizeAttachment, replyMessage.getMessageId(),
                                            replyMessage.getUserID(), AppScreen.RequestType.USER_SEND_MESSAGE_ATTACHMENTS, MessageDetailFragment.this);

                                }
                            }
                        }
                        else
                        {
                            refreshMessageList();
                        }

                    }
                    catch (Exception e)
                    {
                        // A malformed attachment array or a failure starting an upload closes the
                        // progress dialog and stops the chain.
                        CommonUtils.dismissProgressDialog();
                        e.printStackTrace();
                    }
                    break;

                // Runs after every upload callback, but only the one that leaves mListSizeVariable
                // at zero sends the completed status. That status request's callback,
                // USER_SEND_MESSAGE_STATUS, then calls refreshMessageList.
                case USER_SEND_MESSAGE_ATTACHMENTS:
                    if (mListSizeVariable > 0)
                    {

                    }
                    else
                    {
                        CommonUtils.updateProgressMessage(getString(R.string.message_send));
                        ApiManager.getInstance(getActivity()).getService().sendMessageReply(replyMessage.getMessageId(), getString(R.string.message_completed_status), AppScreen.RequestType.USER_SEND_MESSAGE_STATUS, MessageDetailFragment.this);
                    }

                    break;

                // Final step: replies are reloaded from the local table, and the input goes back
                // to the hint text, which sendReply and showReplyDialog treat as empty. Then chips
                // are cleared, the view scrolls to the end, sending is disabled again, and the
                // dialog is closed.
                case USER_GET_MESSAGE_LIST:
                    replyAdapter.setMessageList(loadReplyList());

                    replyDisplayContainer.setVisibility(View.VISIBLE);
                    charLimitText.setText(String.format(getResources().getString(R.string.reply_char_limit), String.valueOf(0)));
                    replyInput.setText(getResources().getString(R.string.hint_enter_reply));
                    allAttachmentContainer.removeAllViews();
                    mainScroller.fullScroll(NestedScrollView.FOCUS_DOWN);
                    sendButton.setEnabled(false);
                    CommonUtils.dismissProgressDialog();
                    CommonUtils.showToast(getActivity(), getResources().getString(R.string.message_send_success), Toast.LENGTH_SHORT, Gravity.CENTER);
                    break;

            }
        }


    }

    /**
     * Parses a list response into Message2 objects, copying each field only when its key is
     * present. UserID goes into messageUserId, while userID is always set to the current user
     * code. IsReply and IsDeleted are read as ints and converted with CommonUtils.isEqualToOne.
     * Runs on MessageSendTask's background thread.
     */
    public void parseMessageList(String responseJson)
    {
        CopyOnWriteArrayList<Message2> messageList = new CopyOnWriteArrayList<>();
        try
        {
            JSONObject object = new JSONObject(responseJson);
            if (!object.isNull("MessageList"))
            {
                JSONArray messageArray = object.getJSONArray("MessageList");
                for (int i = 0; i < messageArray.length(); i++)
                {
                    Message2 messages = new Message2();
                    JSONObject innerObject = messageArray.getJSONObject(i);
                    if (CommonUtils.hasJsonKey(innerObject, "MessageID"))
                    {
                        messages.setMessageId(innerObject.getString("MessageID"));
                    }
                    if (CommonUtils.hasJsonKey(innerObject, "ParentMessageId"))
                    {
                        messages.setParentMessageId(innerObject.getString("ParentMessageId"));
                    }
                    if (CommonUtils.hasJsonKey(innerObject, "Title"))
                    {
                        messages.setTitle(innerObject.getString("Title"));
                    }
                    if (CommonUtils.hasJsonKey(innerObject, "SubTitle"))
                    {
                        messages.setSubTitle(innerObject.getString("SubTitle"));
                    }
                    if (CommonUtils.hasJsonKey(innerObject, "Content"))
                    {
                        messages.setContent(innerObject.getString("Content"));
                    }
                    if (CommonUtils.hasJsonKey(innerObject, "DateTime"))
                    {
                        messages.setDate(innerObject.getString("DateTime"));
                    }
                    if (CommonUtils.hasJsonKey(innerObject, "ModifiedTime"))
                    {
                        messages.setModifiedDate(innerObject.getString("ModifiedTime"));
                    }
                    if (CommonUtils.hasJsonKey(innerObject, "UserID"))
                    {
                        messages.setMessageUserId(innerObject.getString("UserID"));
                    }

                    messages.setUserID(CommonUtils.getUserCode(getActivity()));
                    if (CommonUtils.hasJsonKey(innerObject, "RoleName"))
                    {
                        messages.setRoleName(innerObject.getString("RoleName"));
                    }

                    if (CommonUtils.hasJsonKey(innerObject, "IsReply"))
                    {
                        messages.setReply(CommonUtils.isEqualToOne(innerObject.getInt("IsReply")));
                    }

                    if (CommonUtils.hasJsonKey(innerObject, "IsDeleted"))
                    {
                        messages.setDeleted(CommonUtils.isEqualToOne(innerObject.getInt("IsDeleted")));
                    }

                    // The raw attachment array is kept as a string and also expanded into
                    // Attachment objects that carry the parent message id.
                    if (!innerObject.isNull("AttachmentUrl"))
                    {
                        JSONArray attachmentUrlArray = innerObject.getJSONArray("AttachmentUrl");
                        messages.setAttachmentUrl(attachmentUrlArray.toString());

                        ArrayList<Attachment> attachmentUrlList = new ArrayList<>();

                        for (int j = 0; j < attachmentUrlArray.length(); j++)
                        {
                            Attachment attachment = new Attachment();
                            JSONObject jsonObject = attachmentUrlArray.getJSONObject(j);

                            if (CommonUtils.hasJsonKey(jsonObject, "url"))
                            {
                                // URLs are stored in decoded form, and that is the form
                                // AttachmentDownloadTask receives as the server URL.
                                String attachmentUrl = VolleyRequestFactory.urlDecode(jsonObject.getString("url"));
                                attachment.setServerUrl(attachmentUrl);
                            }
                            if (CommonUtils.hasJsonKey(jsonObject, "size"))
                            {
                                attachment.setSize(jsonObject.getString("size"));
                            }
                            attachment.setMessageId(messages.getMessageId());
                            attachmentUrlList.add(attachment);
                        }
                        messages.setAttachmentList(attachmentUrlList);
                    }
                    messageList.add(messages);
                }
            }
            // Only a non-empty list updates the stored "ludt" value and is saved, so an empty
            // response leaves the last-download key unchanged. A JSON error inside the loop jumps
            // past this block, so a partly parsed list is not stored.
            if (messageList != null && messageList.size() > 0)
            {
                if (!object.isNull("ludt"))
                {
                    String dateString = object.getString("ludt");
                    // Same key format as refreshMessageList, so the next fetch sends this "ludt"
                    // value as its last-download date.
                    String defaultDate = String.format("%1$s_%2$s_%3$s_pref_message_last_downloaddate", String.valueOf(firstKeyPart), String.valueOf(secondKeyPart),
                            CommonUtils.getUserCode(getActivity()));
                    PrefUtils.setString(defaultDate, dateString, getActivity());
                }
                String dbName = getResources().getString(R.string.student_db_name);
                DataManager.getInstance(getActivity()).getTable(dbName).saveMessages(messageList);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Downloads one attachment. The params are the server URL and the list position as strings. A
     * progress dialog is shown before the download starts and dismissed when it finishes.
     */
    private class AttachmentDownloadTask extends AsyncTask
    {
        Attachment attachment;
        int attachmentPosition;

        public AttachmentDownloadTask(Attachment attachment)
        {
            this.attachment = attachment;
        }

        protected String downloadAttachment(String... strings)
        {
            // The position is stored here, in the background, and read in onDownloadFinished.
            // AsyncTask runs onPostExecute only after doInBackground returns.
            attachmentPosition = Integer.parseInt(strings[1]);
            // Files go under the app's external files dir in "DownloadedMessage/<id of the
            // displayed message>/", also for attachments shown in the reply list.
            String destinationFolder = getActivity().getExternalFilesDir(null) + File.separator + "DownloadedMessage" + File.separator +
                    message.getMessageId() + File.separator;
            return CommonUtils.downloadFileFromUrl(strings[0], destinationFolder);
        }

        /**
         * A result of "fail" shows an error toast, so the download helper must return a non-null
         * string. Any other result is the local path: it is saved on the attachment, passed to
         * both non-empty adapters as the selected position, and the list refresh flag is set.
         */
        protected void onDownloadFinished(String result)
        {
            super.onPostExecute(result);
            CommonUtils.dismissProgressDialog();
            if (result.equals("fail"))
            {
                CommonUtils.showToast(getActivity(), getString(R.string.error_in_download_attachment), 0, Gravity.CENTER);
            }
            else
            {
                attachment.setLocalPath(result);
                String dbName = getResources().getString(R.string.student_db_name);
                DataManager.getInstance(getActivity()).getTable(dbName).saveMessageAttachment(attachment);
                CommonUtils.showToast(getActivity(), getString(R.string.msg_attachment_download_successfully), 0, Gravity.CENTER);
                if (assignmentAdapter != null && assignmentAdapter.getItemCount() > 0)
                {
                    assignmentAdapter.setSelectedPosition(attachmentPosition);
                }

                if (replyAdapter != null && replyAdapter.getItemCount() > 0)
                {
                    replyAdapter.setSelectedPosition(attachmentPosition);
                }

                PrefUtils.setBoolean("pref_key_is_refresh_message_list", true, getActivity());
            }
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            // The cast works because onItemUpdate passes a String[] as the whole varargs array, so
            // objects is that same String[] instance.
            return downloadAttachment((String[]) objects);
        }


        @Override
        protected void onPostExecute(Object objects)
        {
            onDownloadFinished((String) objects);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), getActivity());

        }
    }

    @Override
    public void onViewUpdate(Message2 message, int replyCount, RelativeLayout container, TextView replyText, TextView date, TextView objectCount)
    {

    }

    /**
     * When the user chose to skip, the skip flag is stored and the show flag is cleared. Then the
     * tour advances: from step 3, helpStep becomes 4 and the method returns without another tip.
     */
    @Override
    public void onHelpNext(boolean doNotShowHelp)
    {
        if (doNotShowHelp)
        {
            PrefUtils.setBoolean("pref_key_is_help_skip_show_message", true, getActivity());

            boolean doNotShow = PrefUtils.getBoolean("pref_key_is_help_show_message", true, getActivity());
            if (doNotShow)
            {
                PrefUtils.setBoolean("pref_key_is_help_show_message", false, getActivity());
            }
        }
        helpStep += 1;
        if (helpStep == 0 || helpStep > helpStepReply)
            return;
        showHelpTip();
    }

    @Override
    public void onHelpDismissed()
    {
        PrefUtils.setBoolean("pref_key_is_help_show_message", false, getActivity());
    }

    /**
     * The show flag is stored as the inverse of the checkbox: checked stores false.
     */
    public void onHelpShowToggled(boolean isChecked)
    {
        PrefUtils.setBoolean("pref_key_is_help_show_message", !isChecked, getActivity());
    }

    /**
     * Applies the bold typeface to the title. onActivityCreated runs after onCreateView, so
     * detailTitle is already bound here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        CommonUtils.setTypeface2(getActivity(), detailTitle, getResources().getString(R.string.opensans_bold_3));
    }

    /**
     * Attaches a picked file after checks. When the result has no URI, the bitmap in the "data"
     * extra is inserted into MediaStore to obtain one. Gallery results must end in png, jpg, bmp
     * or jpeg, and document results in doc, docx, pdf or mp4, compared case-insensitively. A
     * failing extension shows a toast and clears the path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            Uri uri = null;
            if (data.getData() == null)
            {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                uri = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "Title", null));
            }
            else
                uri = data.getData();


            String path = null;


            if (uri != null)
            {
                if (requestCode == galleryRequestCode)
                {
                    path = CommonUtils.getDataColumn(getActivity(), uri);
                    if (!TextUtils.isEmpty(path) && !org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(path, ".png") && !org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(path, ".jpg") && !org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(path, ".bmp") && !org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(path, ".jpeg"))
                    {
                        CommonUtils.showToast(getActivity(), getString(R.string.invalid_file_images), Toast.LENGTH_LONG, Gravity.CENTER);
                        path = null;
                    }
                }
                else
                {
                    try
                    {
                        path = CommonUtils.getFilePathFromUri(getActivity(), uri);
                    }
                    catch (URISyntaxException e)
                    {
                        path = null;
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(path) && !org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(path, ".doc") && !org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(path, ".docx") && !org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(path, ".pdf") && !org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(path, ".mp4"))
                    {
                        CommonUtils.showToast(getActivity(), getString(R.string.invalid_file_doc), Toast.LENGTH_LONG, Gravity.CENTER);
                        path = null;
                    }
                }

                // An empty path skips everything below, including when the path lookup returned
                // nothing.
                if (!TextUtils.isEmpty(path))
                {
                    File file = new File(path);
                    // Size in whole KB, truncated. The limit resource is multiplied by 1000. With
                    // a limit of 5, a 6,000,000-byte file is 5859 KB, which is over 5000, so it is
                    // rejected.
                    int currentSize = Integer.parseInt(String.valueOf(file.length() / 1024));

                    // mp4 files use the video limit, and every other type uses the general limit.
                    // Either rejection shows the limit in a toast and adds no chip.
                    if (!org.apache.commons.lang3.StringUtils.endsWithIgnoreCase(path, ".mp4"))
                    {
                        if (currentSize > getResources().getInteger(R.integer.message_any_file_type_size_limitation) * 1000)
                        {
                            CommonUtils.showToast(getActivity(), String.format(getString(R.string.msg_comman_file_size_exceed), String.valueOf
                                    (getResources().getInteger(R.integer.message_any_file_type_size_limitation))), Toast.LENGTH_LONG, Gravity.CENTER);
                            return;
                        }
                    }
                    else
                    {
                        if (currentSize > getResources().getInteger(R.integer.message_video_size_limitation) * 1000)
                        {
                            CommonUtils.showToast(getActivity(), String.format(getString(R.string.msg_video_file_size_exceed), String.valueOf
                                    (getResources().getInteger(R.integer.message_video_size_limitation))), Toast.LENGTH_LONG, Gravity.CENTER);
                            return;
                        }
                    }
                    // The chip shows only the file name after the last "/", while the JSON tag
                    // keeps the full path for copying and upload. The send button is enabled once
                    // a chip is added.
                    int lastindex = path.lastIndexOf("/");
                    if (lastindex != -1)
                    {
                        String filePathFinal = path.substring(lastindex + 1, path.length());
                        String jsonPath = buildAttachmentJson(path);
                        addAttachmentView(filePathFinal, jsonPath, uri);
                        sendButton.setEnabled(true);
                    }
                }
            }
        }


    }


    /**
     * Inflates the layout, binds and fills it, then wires clicks. bindViews reads getArguments(),
     * so the fragment must be created with "message_detail" and "message_position" arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_message_detail, container, false);
        bindViews(v);
        setClickListeners();

        return v;
    }


    @Override
    public void onStop()
    {
        super.onStop();
    }

}
