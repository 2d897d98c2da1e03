/*
 * Composes and sends a new message. At start the screen loads the available message types from the
 * server. The user then picks a type and a recipient from server-fetched lists in a dialog, and
 * adds typed text plus picked images or documents as attachments. Every network call goes through
 * ApiManager with this activity as the listener: onSyncStart receives successful responses and
 * hands them to RequestTask, whose onPostExecute starts the next step, while onSyncEnd reports
 * failures. A send runs as a chain: the message itself, then one upload per attachment counted
 * down in shared fields, then a completion status request, and finally a local save and close.
 */
package com.quanenia.messages;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.messages.adapter.RecipientAdapter;
import com.quanenia.session.AppResources;
import com.quanenia.callback.IndexedCallback;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.Attachment;
import com.quanenia.model.Message2;
import com.quanenia.model.RoleInfo;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the selection callback for the recipient list adapter, and as
 * the listener for every server request it makes.
 */
public class ComposeMessageActivity extends AppCompatActivity implements View.OnClickListener, IndexedCallback, SyncListener {

    TextView backButton;
    TextView headerText;
    TextView sendButton;
    EditText messageEditText;
    TextView attachmentIcon;
    TextView galleryIcon;
    TextView charLimitText;
    LinearLayout attachmentContainer;
    LinearLayout galleryContainer;
    TextView docIcon;
    LinearLayout docContainer;
    LinearLayout allAttachmentContainer;
    EditText subjectEditText;
    TextView arrowDownText;
    RelativeLayout recipientContainer;
    RelativeLayout messageTypeContainer;
    Button selectButton;
    RecipientAdapter recipientAdapter;
    TextView recipientNameText;
    TextView messageTypeNameText;
    TextView arrowDownMessageTypeText;
    View messageTypeDivider;
    TextView searchHintText;
    LinearLayout searchContainer;

    /**
     * Request codes passed to startActivityForResult; onActivityResult treats galleryRequestCode
     * as an image pick and any other code as a document pick.
     */
    int galleryRequestCode = 0, fileRequestCode = 1;
    /**
     * Id given to the outgoing message and used to name its attachment folder; set in initViews
     * and kept unique against the local message table by resolveMessageId.
     */
    String messageId;
    /**
     * Set by onIndexedResult when a recipient is tapped and cleared when the message type changes;
     * sending is refused while recipientName is empty.
     */
    String recipientCode;
    /**
     * Defaults to the first type from the server and is sent both with the recipient list request
     * and with the message, so the recipient list depends on it.
     */
    String messageTypeCode;
    String recipientName;
    String messageTypeName;
    /**
     * Built fresh by sendMessage() and read again by the response handlers while its attachments
     * upload and when it is saved locally.
     */
    Message2 sendMessage;
    /**
     * mListSizeVariable counts attachment uploads still awaited and mTotalListSizeFixed keeps the
     * starting count for the progress text; both are set when the send response arrives.
     */
    private int mListSizeVariable = 0, mTotalListSizeFixed = 0;
    /**
     * Null until the message type response is parsed; the type dialog opens only once it is set.
     */
    ArrayList<RoleInfo> messageTypes;
    /**
     * Index handed back by the recipient adapter for the last pick, or -1 for none; reopening the
     * recipient dialog preselects and scrolls to it.
     */
    int selectedPosition = -1;
    /**
     * Second adapter instance that shows message types in the same dialog layout; its selection
     * callback is the anonymous one created in initViews.
     */
    RecipientAdapter messageTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 18) {
            builder.detectFileUriExposure();
        }
        // The order matters: views must exist before listeners and styles are applied, and the
        // message type request runs last because its response fills views found in initViews.
        setContentView(AppResources.LayoutRes.activity_compose_message);
        initViews();
        bindClickListeners();
        setupWindow();
        loadMessageTypes();
    }

    // generates a new id while the candidate already exists in the local database
    private String resolveMessageId(String candidate) {
        // The candidate is checked against the local message table. On a clash, a new id of the
        // form msgid_<seven random alphanumerics>_<current millis> is written to the messageId
        // field and checked again, repeating until it is unused. Each call returns the messageId
        // field; initViews assigns the candidate to that field first, so with no clash the
        // candidate itself comes back.
        String studentTableName = getResources().getString(AppResources.StringResourceIds.student_db_name);
        if (DataManager.getInstance(this).getTable(studentTableName).messageExists(candidate)) {
            messageId = "msgid_" + CommonUtils.randomAlphanumeric(7) + "_" + new Date().getTime();
            resolveMessageId(messageId);
        }
        return messageId;
    }

    //initialize view
    @SuppressLint("StringFormatInvalid")
    private void initViews() {
        // The first candidate id is msgid_<device code>_<current time in millis>, with the device
        // code read from preferences and empty when unset.
        String deviceId = PrefUtils.getPrefString("pref_key_device_code", "", this);
        messageId = "msgid_" + deviceId + "_" + new Date().getTime();
        messageId = resolveMessageId(messageId);
        backButton = (TextView) findViewById(AppResources.IdRes.msg_detail_backbutton);
        headerText = (TextView) findViewById(AppResources.IdRes.txt_msg_detail_header);
        sendButton = (TextView) findViewById(AppResources.IdRes.txt_msg_send);
        messageEditText = (EditText) findViewById(AppResources.IdRes.edt_enter_message);
        attachmentIcon = (TextView) findViewById(AppResources.IdRes.tv_attachment_icon);
        galleryIcon = (TextView) findViewById(AppResources.IdRes.tv_gallary_icon);
        charLimitText = (TextView) findViewById(AppResources.IdRes.txt_char_limittext);
        attachmentContainer = (LinearLayout) findViewById(AppResources.IdRes.attachment_container);
        galleryContainer = (LinearLayout) findViewById(AppResources.IdRes.gallery_container);
        docIcon = (TextView) findViewById(AppResources.IdRes.tv_doc_icon);
        docContainer = (LinearLayout) findViewById(AppResources.IdRes.doc_container);
        allAttachmentContainer = (LinearLayout) findViewById(AppResources.IdRes.all_attachment_container);
        arrowDownText = (TextView) findViewById(AppResources.IdRes.arrow_down_text);
        arrowDownMessageTypeText = (TextView) findViewById(AppResources.IdRes.arrow_down_messagetype_text);
        recipientContainer = (RelativeLayout) findViewById(AppResources.IdRes.recipient_container);
        messageTypeContainer = (RelativeLayout) findViewById(AppResources.IdRes.messagetype_container);
        messageTypeDivider = findViewById(AppResources.IdRes.messagetype_divider);
        recipientNameText = (TextView) findViewById(AppResources.IdRes.txt_recipient_name);
        messageTypeNameText = (TextView) findViewById(AppResources.IdRes.txt_messagetype_name);
        subjectEditText = (EditText) findViewById(AppResources.IdRes.edt_enter_subject);
        CommonUtils.disableCopyPaste(subjectEditText, this);
        applyTextAppearance();
        // Icon views are drawn from short glyph strings through CommonUtils.setTextViewStyle, with
        // the two arrow views sharing one glyph in gray.
        CommonUtils.setTextViewStyle(this, backButton, "~", Color.WHITE, 0, -1);
        CommonUtils.setTextViewStyle(this, sendButton, "Ʋ", Color.WHITE, 0, -1);
        CommonUtils.setTextViewStyle(this, attachmentIcon, "ź", getResources().getColor(AppResources.ColorRes.attachment_icon_color), 0, -1);
        CommonUtils.setTextViewStyle(this, galleryIcon, "ơ", Color.WHITE, 0, -1);
        CommonUtils.setTextViewStyle(this, docIcon, "ſ", Color.WHITE, 0, -1);
        CommonUtils.setTextViewStyle(this, arrowDownText, "G", Color.GRAY, 0, -1);
        CommonUtils.setTextViewStyle(this, arrowDownMessageTypeText, "G", Color.GRAY, 0, -1);
        // Header buttons, the recipient row and the attachment icon get pressed-state backgrounds;
        // the message type row gets its own only after the type list returns more than one entry.
        CommonUtils.setPressableBackground(this, backButton, 0, AppResources.ColorRes.transparent_bg, AppResources.ColorRes.message_header_pressed_color, AppResources.ColorRes.transparent_bg, AppResources.ColorRes.message_header_pressed_color);
        CommonUtils.setPressableBackground(this, sendButton, 0, AppResources.ColorRes.transparent_bg, AppResources.ColorRes.message_header_pressed_color, AppResources.ColorRes.transparent_bg, AppResources.ColorRes.message_header_pressed_color);
        CommonUtils.setPressableBackground(this, recipientContainer, 0, AppResources.ColorRes.transparent_bg, AppResources.ColorRes.all_selection_color, AppResources.ColorRes.transparent_bg, AppResources.ColorRes.all_selection_color);
        CommonUtils.setPressableBackground(this, attachmentIcon, 0, AppResources.ColorRes.transparent_bg, AppResources.ColorRes.all_selection_color, AppResources.ColorRes.transparent_bg, AppResources.ColorRes.all_selection_color);

        headerText.setTextColor(Color.WHITE);
        // The counter starts at 0 by formatting the count into the reply_char_limit string, the
        // same way the text watcher updates it.
        charLimitText.setText(String.format(getResources().getString(AppResources.StringResourceIds.reply_char_limit), String.valueOf(0)));
        // Send starts disabled; the text watcher enables it when the trimmed body is non-empty,
        // and adding an attachment enables it too.
        sendButton.setEnabled(false);
        CommonUtils.disableCopyPaste(messageEditText, this);
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count shown is the raw length including spaces, while the enable check uses
                // trimmed text, so a body of three spaces shows 3 but leaves Send disabled.
                charLimitText.setText(String.format(getResources().getString(AppResources.StringResourceIds.reply_char_limit), String.valueOf(messageEditText.getText().length())));
                if (messageEditText.getText().toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The recipient adapter reports taps to this activity's onIndexedResult.
        recipientAdapter = new RecipientAdapter(this, this);
        // Picking a type stores its name and code and clears the chosen recipient, resetting the
        // label and the recipient adapter's highlight, because recipients are fetched per message
        // type code. The label for the type itself changes only when Select is pressed.
        messageTypeAdapter = new RecipientAdapter(this, new IndexedCallback() {
            @Override
            public void onIndexedResult(int position, Object object, int selectedIndexPos) {
                RoleInfo roleInfo = ((RoleInfo) object);
                messageTypeName = roleInfo.getName();
                messageTypeCode = roleInfo.getCode();
                recipientCode = null;
                recipientName = null;
                recipientNameText.setText(getString(AppResources.StringResourceIds.select_recipient));
                messageTypeAdapter.setSelectedPosition(position);
                if (recipientAdapter != null) {
                    recipientAdapter.setSelectedPosition(-1);
                }
            }
        });
    }

    //request the message type list
    private void loadMessageTypes() {
        // Without a network the screen shows a toast and closes, because nothing can be composed
        // without the type list. Otherwise a progress dialog stays up until RequestTask or
        // onSyncEnd dismisses it.
        if (CommonUtils.isNetworkConnected(this)) {
            CommonUtils.showProgressDialog(getResources().getString(AppResources.StringResourceIds.al_please_wait), this);
            ApiManager.getInstance(this).getService().fetchMessageTypeList(CommonUtils.getUserCode(this), AppScreen.RequestType.USER_GET_MESSAGETYPE_LIST, this);
        } else {
            CommonUtils.showToast(this, getResources().getString(AppResources.StringResourceIds.al_no_internet_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
            finish();
        }
    }

    /**
     * Reads the MessageTypeData array from the response body and turns each element's MessageName
     * and MessageCode into a RoleInfo. A missing key leaves that field unset, a missing or null
     * array gives an empty list, and a JSON error returns whatever was parsed before it. Runs on
     * the worker thread of RequestTask.
     */
    private ArrayList<RoleInfo> parseMessageTypes(String requestType) {
        ArrayList<RoleInfo> messageTypes = new ArrayList<>();

        try {
            JSONObject jasonobj = new JSONObject(requestType);
            if (!jasonobj.isNull("MessageTypeData")) {
                JSONArray jsonArray = jasonobj.getJSONArray("MessageTypeData");
                for (int i = 0; i < jsonArray.length(); i++) {
                    RoleInfo roleInfo = new RoleInfo();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (CommonUtils.hasJsonKey(jsonObject, "MessageName"))
                        roleInfo.setName(jsonObject.getString("MessageName"));
                    if (CommonUtils.hasJsonKey(jsonObject, "MessageCode"))
                        roleInfo.setCode(jsonObject.getString("MessageCode"));
                    messageTypes.add(roleInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messageTypes;
    }

    //bind click listener
    private void bindClickListeners() {
        // messageTypeContainer is not bound here; RequestTask binds it only when more than one
        // message type is returned.
        attachmentIcon.setOnClickListener(this);
        galleryContainer.setOnClickListener(this);
        docContainer.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        recipientContainer.setOnClickListener(this);
    }

    //set up window
    private void setupWindow() {
        // Landscape is requested only when the device is neither a mobile user agent nor in
        // portrait mode; every other case locks to sensor portrait.
        int orientation = !CommonUtils.isMobileUserAgent(this) && !CommonUtils.isPortraitModeEnabled(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        this.setRequestedOrientation(orientation);
        // From Lollipop on, the app draws the status bar itself in the header color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(AppResources.ColorRes.message_header_color));
        }
        // The window neither resizes nor pans when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    //on click event listener
    @SuppressLint("StringFormatInvalid")
    @Override
    public void onClick(View v) {
        // Views are matched by identity. The message type row reaches its branch only after
        // RequestTask sets this activity as its click listener.
        if (v == backButton) {
            finish();
        } else if (v == attachmentIcon) {
            // The attachment panel and the character counter share space, so showing one hides the
            // other.
            if (attachmentContainer.getVisibility() == View.VISIBLE) {
                attachmentContainer.setVisibility(View.GONE);
                charLimitText.setVisibility(View.VISIBLE);
            } else {
                attachmentContainer.setVisibility(View.VISIBLE);
                charLimitText.setVisibility(View.GONE);
            }
        } else if (v == galleryContainer) {
            // Gallery picks return with galleryRequestCode and are checked for image extensions in
            // onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), galleryRequestCode);
        } else if (v == docContainer) {
            // The picker is opened with a wildcard type narrowed by EXTRA_MIME_TYPES to Word, PDF
            // and MP4 types; the returned path is checked again by extension in onActivityResult.
            String[] mimetypes = {"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                    , "application/pdf", "application/mp4"};
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            String commaSeparatedTypes = "";
            for (String type : mimetypes) {
                commaSeparatedTypes += type + "|";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.setType("*/*");
                if (mimetypes.length > 0) {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                }
            } else {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            }
            // Wrapping the intent in a chooser lets the user pick which app supplies the file; the
            // result still arrives with fileRequestCode.
            intent = Intent.createChooser(intent, getString(AppResources.StringResourceIds.message_select_file));
            startActivityForResult(intent, fileRequestCode);
        } else if (v == sendButton) {
            // A recipient must be picked first; the body may be empty when Send was enabled by an
            // attachment.
            if (!TextUtils.isEmpty(recipientName)) {
                sendMessage();
            } else {
                CommonUtils.showToast(this, getResources().getString(AppResources.StringResourceIds.select_recipient_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        } else if (v == recipientContainer) {
            // Each tap requests the recipient list again for the current messageTypeCode; the
            // dialog opens from RequestTask once the response is parsed.
            if (CommonUtils.isNetworkConnected(this)) {
                CommonUtils.showProgressDialog(getResources().getString(AppResources.StringResourceIds.al_please_wait), this);
                ApiManager.getInstance(this).getService().fetchRecipientList(CommonUtils.getUserCode(this), messageTypeCode, AppScreen.RequestType.USER_GET_RECIPIENT_LIST, this);
            } else {
                CommonUtils.showToast(this, getResources().getString(AppResources.StringResourceIds.al_no_internet_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        } else if (v == messageTypeContainer) {
            if (messageTypes != null)
                showRecipientDialog(messageTypes, 1);
        }

    }

    //get attachments
    private String collectAttachments() {
        // The tags of the attachment rows become a JSON array string. An empty string means there
        // are no rows; an unparsable string is treated as no attachments, and both cases return
        // the empty string.
        String attachmentJson = buildAttachmentTags();
        JSONArray attachments = null;
        try {
            if (!TextUtils.isEmpty(attachmentJson))
                attachments = new JSONArray(attachmentJson);
        } catch (Exception e) {
            // unparsable attachment data is sent as no attachments
        }
        if (attachments == null)
            return "";
        try {
            // Each picked file is copied into a per-message folder under the app's external files
            // dir, named from the current time as ddMMyyhhmm_ followed by the message id. The
            // copy's path becomes the attachment's local path.
            sendMessage.setAttachmentCount(attachments.length());
            String destinationsDir = getExternalFilesDir(null) + File.separator + "Attachments" + File.separator + new SimpleDateFormat("ddMMyyhhmm_").format(new Date()) + messageId;
            ArrayList<Attachment> attachmentsList = new ArrayList<>();
            for (int fileCount = 0; fileCount < attachments.length(); fileCount++) {
                JSONObject jsonObject = attachments.getJSONObject(fileCount);
                Attachment attachment = new Attachment();
                // Entries without a url key, or whose url has no slash, count toward the
                // attachment count but get no local record.
                if (CommonUtils.hasJsonKey(jsonObject, "url")) {
                    String url = jsonObject.getString("url");
                    int offset = url.lastIndexOf("/");
                    if (offset != -1) {
                        String name = url.substring(offset + 1, url.length());
                        CommonUtils.copyFile(url, destinationsDir + File.separator + name, false);
                        attachment.setLocalPath(destinationsDir + File.separator + name);
                        attachment.setSize(jsonObject.getString("size"));
                        attachment.setMessageId(sendMessage.getMessageId());
                        attachmentsList.add(attachment);
                    }
                }
            }
            // If anything in this block throws, the attachment list is not set, but the JSON
            // string below is still returned and used for the uploads.
            sendMessage.setAttachmentList(attachmentsList);
        } catch (Exception e) {
            // the attachment json is still sent when copying fails
        }
        // The returned string holds the picked file paths, not the copies; the USER_SEND_MESSAGE
        // handler uploads from these paths.
        return attachments.toString();
    }

    //add attacments in view
    private void addAttachmentView(String name, String json, final Uri pathUri) {
        // Each attachment row carries its JSON in its tag, which buildAttachmentTags reads back.
        // The rows in allAttachmentContainer are therefore the only record of what will be sent.
        final LinearLayout attachmentLayout = new LinearLayout(this);
        LinearLayout.LayoutParams attachmentParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        attachmentParam.setMargins(0, 20, 0, 20);
        attachmentLayout.setLayoutParams(attachmentParam);
        attachmentLayout.setOrientation(LinearLayout.HORIZONTAL);
        attachmentLayout.setPadding(5, 5, 5, 5);
        attachmentLayout.setBackground(CommonUtils.createRoundedDrawable(Color.TRANSPARENT, new float[]{0, 0, 0, 0, 0, 0, 0, 0}, 1, Color.GRAY));
        attachmentLayout.setTag(json);

        TextView attachment = new TextView(this);
        attachment.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        attachment.setText(name);
        // Names longer than 50 characters are cut by the length filter, and the ellipsis trims the
        // middle if the text still overflows.
        attachment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        attachment.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        attachment.setPadding(10, 10, 30, 10);
        attachmentLayout.addView(attachment);

        final TextView crossIcon = new TextView(this);
        LinearLayout.LayoutParams crossIconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        crossIconParams.gravity = Gravity.RIGHT;
        crossIconParams.setMargins(10, 0, 10, 0);
        crossIcon.setLayoutParams(crossIconParams);
        crossIcon.setPadding(10, 10, 10, 10);
        crossIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        CommonUtils.setTextViewStyle(this, crossIcon, "x", getResources().getColor(AppResources.ColorRes.message_assignment_color), 0, -1);
        crossIcon.setBackground(CommonUtils.createOvalDrawable(0, getResources().getColor(AppResources.ColorRes.message_assignment_color), 1));
        // Tapping the row opens the picked content URI in any viewer, with read permission granted
        // for that URI.
        attachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(pathUri, "*/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
        // Removing the row drops its JSON tag, and with it the attachment, from the next send; the
        // Send button state is left as it is.
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allAttachmentContainer.removeView(attachmentLayout);
            }
        });
        attachmentLayout.addView(crossIcon);
        allAttachmentContainer.addView(attachmentLayout);
    }

    //build attachments tag
    private String buildAttachmentTags() {
        // Joins the tag strings of all rows with commas inside brackets; for example, two rows
        // give [{...},{...}]. With no rows the result is the empty string, not [].
        StringBuilder stringBuilder = new StringBuilder();
        if (allAttachmentContainer.getChildCount() > 0) {
            stringBuilder.append("[");
            for (int index = 0; index < allAttachmentContainer.getChildCount(); index++) {
                stringBuilder.append(allAttachmentContainer.getChildAt(index).getTag().toString());
                if (index != allAttachmentContainer.getChildCount() - 1) {
                    stringBuilder.append(",");
                }
            }
            stringBuilder.append("]");
        }
        return stringBuilder.toString();
    }

    //send message
    private void sendMessage() {

        // Nothing is built without a network. The message is marked as sent by "Me" with parent id
        // "0". It takes the recipient label as its role name, the trimmed subject and body, a
        // local timestamp in yyyy-MM-dd'T'HH:mm:ss form, and the sending status string.
        if (CommonUtils.isNetworkConnected(this)) {
            sendMessage = new Message2();
            sendMessage.setMessageId(messageId);
            String senderName = "Me";
            sendMessage.setTitle(senderName);
            sendMessage.setRoleName(recipientNameText.getText().toString());
            String subject = subjectEditText.getText().toString();
            sendMessage.setSubTitle(subject.trim());
            String content = messageEditText.getText().toString();
            sendMessage.setContent(content.trim());
            sendMessage.setParentMessageId("0");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sendMessage.setDate(simpleDateFormat.format(new Date()));
            sendMessage.setReply(true);
            String userId = CommonUtils.getUserCode(this);
            sendMessage.setUserID(userId);
            sendMessage.setMessageUserId(recipientCode);
            sendMessage.setSendStatus(getString(AppResources.StringResourceIds.msg_sending_status));
            // sendMessage must already be assigned here, because collectAttachments writes the
            // attachment count and list onto it.
            String attachments = collectAttachments();
            sendMessage.setAttachmentUrl(attachments);
            sendMessage.setMessageTypeCode(messageTypeCode);
            CommonUtils.showProgressDialog(getResources().getString(AppResources.StringResourceIds.al_please_wait), this);
            CommonUtils.updateProgressMessage(getString(AppResources.StringResourceIds.msg_start_sending_msg));
            // The response arrives in onSyncStart as USER_SEND_MESSAGE; RequestTask then starts
            // the attachment uploads or finishes directly.
            ApiManager.getInstance(this).getService().sendMessage(sendMessage, AppScreen.RequestType.USER_SEND_MESSAGE, this);
        } else {
            CommonUtils.showToast(this, getResources().getString(AppResources.StringResourceIds.al_no_internet_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    //intent result for file
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored. When the result carries no URI, the bitmap in the "data"
        // extra is inserted into the media store and the returned URI is used instead.
        if (resultCode == RESULT_OK) {
            Uri pathUri = data.getData() == null ? Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
                    (Bitmap) data.getExtras().get("data"), "Title", null)) : data.getData();
            if (pathUri != null) {
                String path = null;
                if (requestCode == galleryRequestCode) {
                    // Gallery results accept only .png, .jpg, .bmp and .jpeg paths, compared
                    // case-insensitively; anything else gets a toast and is dropped.
                    path = CommonUtils.getDataColumn(this, pathUri);
                    if (!TextUtils.isEmpty(path)) {
                        if (!StringUtils.endsWithIgnoreCase(path, ".png") && !StringUtils.endsWithIgnoreCase(
                                        path,
                                        ".jpg") && !StringUtils.endsWithIgnoreCase(
                                        path,
                                        ".bmp") && !StringUtils.endsWithIgnoreCase(
                                        path,
                                        ".jpeg")) {
                            CommonUtils.showToast(this, getString(AppResources.StringResourceIds.invalid_file_images), Toast.LENGTH_LONG, Gravity.CENTER);
                            path = null;
                        }
                    }
                } else {
                    try {
                        // Document results resolve a file path from the URI; a URISyntaxException
                        // leaves the path null, so nothing is added.
                        path = CommonUtils.getFilePathFromUri(this, pathUri);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    // Document results accept only .doc, .docx, .pdf and .mp4 paths, compared
                    // case-insensitively; a path with any other ending gets a toast and is
                    // dropped.
                    if (!TextUtils.isEmpty(path)) {
                        if (!StringUtils.endsWithIgnoreCase(path, ".doc")
                                && !StringUtils.endsWithIgnoreCase(path, ".docx")
                                && !StringUtils.endsWithIgnoreCase(path, ".pdf")
                                && !StringUtils.endsWithIgnoreCase(path, ".mp4")) {
                            CommonUtils.showToast(this, getString(AppResources.StringResourceIds.invalid_file_doc), Toast.LENGTH_LONG, Gravity.CENTER);
                            path = null;
                        }
                    }
                }
                if (!TextUtils.isEmpty(path)) {
                    File pickedFile = new File(path);
                    // Size is in whole kilobytes (bytes / 1024), and each limit is a resource
                    // value multiplied by 1000. For example, a 5,242,880-byte file is 5120 KB, so
                    // a limit resource of 5 gives a threshold of 5000 and rejects it.
                    int fileSize = Integer.parseInt(String.valueOf(pickedFile.length() / 1024));
                    // MP4 files are checked only against the video limit and pass regardless of
                    // the general limit; every other type must fit the general limit.
                    if (StringUtils.endsWithIgnoreCase(path, ".mp4") && fileSize > getResources().getInteger(AppResources.IntegerRes.message_video_size_limitation) * 1000) {
                        CommonUtils.showToast(this, String.format(getString(AppResources.StringResourceIds.msg_video_file_size_exceed), String.valueOf(getResources().getInteger(AppResources.IntegerRes.message_video_size_limitation))), Toast.LENGTH_LONG, Gravity.CENTER);
                    } else if (StringUtils.endsWithIgnoreCase(path, ".mp4") || fileSize <= getResources().getInteger(AppResources.IntegerRes.message_any_file_type_size_limitation) * 1000) {
                        // The display name is the text after the last slash; a path with no slash
                        // is not added.
                        int offset = path.lastIndexOf("/");
                        if (offset != -1) {
                            String name = path.substring(offset + 1, path.length());
                            addAttachmentView(name, buildAttachmentJson(path), pathUri);
                            // Send becomes available with an attachment even if the body is empty.
                            sendButton.setEnabled(true);
                        }
                    } else {
                        CommonUtils.showToast(this, String.format(getString(AppResources.StringResourceIds.msg_comman_file_size_exceed), String.valueOf(getResources().getInteger(AppResources.IntegerRes.message_any_file_type_size_limitation))), Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                }
            }
        }
    }

    //attachment json builder
    private String buildAttachmentJson(String name) {
        // Produces one object with the path as url and a human-readable size from commons-io,
        // shaped like {"url": "<path>","size": "12 KB"}; the path is inserted as it is.
        File file = new File(name);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{\"url\": \"").append(name).append("\",\"size\": \"").append(FileUtils.byteCountToDisplaySize(file.length())).append("\"}");
        return stringBuilder.toString();
    }

    // parses responses off the main thread and continues the send flow
    public class RequestTask extends AsyncTask<String, Void, Object> {

        /**
         * Selects both the parser run in the background and the follow-up run on the main thread.
         */
        AppScreen.RequestType requestType;

        public RequestTask(AppScreen.RequestType requestType) {
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the worker thread. Recipient and message type responses are parsed into RoleInfo
         * lists; every other type, including the send response, yields null and does its work in
         * onPostExecute.
         */
        protected Object runRequest(String... params) {
            switch (requestType) {
                case USER_GET_RECIPIENT_LIST:
                    return parseRecipients(params[0]);
                case USER_GET_MESSAGETYPE_LIST:
                    return parseMessageTypes(params[0]);
                case USER_SEND_MESSAGE_ATTACHMENTS:
                    int listSize = mListSizeVariable;
                    break;
            }
            return null;
        }

        @Override
        protected Object doInBackground(String... params) {
            Object object = runRequest(params);
            return object;
        }

        @Override
        protected void onPostExecute(Object object) {
            // Runs on the main thread, so it may touch views and start further requests.
            switch (requestType) {
                case USER_GET_RECIPIENT_LIST:
                    CommonUtils.dismissProgressDialog();
                    // An empty or failed parse shows a toast instead of the dialog; mode 0 opens
                    // the dialog as the recipient list.
                    ArrayList<RoleInfo> recipients = (ArrayList<RoleInfo>) object;
                    if (recipients != null && recipients.size() > 0) {
                        showRecipientDialog(recipients, 0);
                    } else {
                        CommonUtils.showToast(ComposeMessageActivity.this, getResources().getString(AppResources.StringResourceIds.no_recipient_list), Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                    break;
                case USER_GET_MESSAGETYPE_LIST:
                    CommonUtils.dismissProgressDialog();
                    // The first type becomes the default selection. With exactly one type the row
                    // is shown but not clickable and its arrow is hidden; with several it gets a
                    // pressed background and opens the type dialog. With none, the row and divider
                    // are hidden and messageTypeCode stays null.
                    messageTypes = (ArrayList<RoleInfo>) object;
                    if (messageTypes != null && !messageTypes.isEmpty()) {
                        messageTypeContainer.setVisibility(View.VISIBLE);
                        messageTypeDivider.setVisibility(View.VISIBLE);
                        messageTypeName = messageTypes.get(0).getName();
                        messageTypeCode = messageTypes.get(0).getCode();
                        messageTypeNameText.setText(messageTypeName);
                        messageTypeAdapter.setSelectedPosition(0);
                        if (messageTypes.size() == 1) {
                            messageTypeContainer.setOnClickListener(null);
                            arrowDownMessageTypeText.setVisibility(View.GONE);
                        } else {
                            CommonUtils.setPressableBackground(ComposeMessageActivity.this, messageTypeContainer, 0, AppResources.ColorRes.transparent_bg, AppResources.ColorRes.all_selection_color, AppResources.ColorRes.transparent_bg, AppResources.ColorRes.all_selection_color);
                            arrowDownMessageTypeText.setVisibility(View.VISIBLE);
                            messageTypeContainer.setOnClickListener(ComposeMessageActivity.this);
                        }
                    } else {
                        messageTypeContainer.setVisibility(View.GONE);
                        messageTypeDivider.setVisibility(View.GONE);
                    }
                    break;
                case USER_SEND_MESSAGE:
                    try {
                        // The attachment JSON from collectAttachments decides the path. With
                        // entries, both counters are set to their count before any upload starts,
                        // and each entry with a url is uploaded. With none, the message is saved
                        // and the screen closes at once.
                        if (!TextUtils.isEmpty(sendMessage.getAttachmentUrl())) {
                            JSONArray attachments = new JSONArray(sendMessage.getAttachmentUrl());
                            mListSizeVariable = attachments.length();
                            mTotalListSizeFixed = mListSizeVariable;
                            for (int fileCount = 0; fileCount < attachments.length(); fileCount++) {
                                JSONObject attachment = attachments.getJSONObject(fileCount);
                                if (CommonUtils.hasJsonKey(attachment, "url")) {
                                    String url = attachment.getString("url");
                                    String size = attachment.getString("size");
                                    ApiManager.getInstance(ComposeMessageActivity.this).getService().uploadMessageAttachment(url, size, sendMessage.getMessageId(), sendMessage.getUserID(), AppScreen.RequestType.USER_SEND_MESSAGE_ATTACHMENTS, ComposeMessageActivity.this);
                                }
                            }
                        } else {
                            onMessageSent(sendMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case USER_SEND_MESSAGE_ATTACHMENTS:
                    // Each upload response has already lowered the counter in onSyncStart. When
                    // the counter reaches zero, the completion status request is sent, and its
                    // reply in onSyncStart saves the message. For three attachments the counter
                    // goes 3, 2, 1, 0, and only the third response triggers the status call.
                    if (mListSizeVariable <= 0) {
                        CommonUtils.updateProgressMessage(getString(AppResources.StringResourceIds.message_send));
                        ApiManager.getInstance(ComposeMessageActivity.this).getService().sendMessageReply(sendMessage.getMessageId(), getString(AppResources.StringResourceIds.message_completed_status), AppScreen.RequestType.USER_SEND_MESSAGE_STATUS, ComposeMessageActivity.this);
                    }
                    break;
            }
        }
    }

    //parse recipient
    private ArrayList<RoleInfo> parseRecipients(String jsonMessage) {
        // Same shape as parseMessageTypes, but reads RecipientData with UserName, UserCode and
        // RoleName. Missing keys leave fields unset, and bad JSON returns what was parsed so far.
        ArrayList<RoleInfo> recipients = new ArrayList<>();

        try {
            JSONObject jasonobj = new JSONObject(jsonMessage);
            if (!jasonobj.isNull("RecipientData")) {
                JSONArray jsonArray = jasonobj.getJSONArray("RecipientData");
                for (int i = 0; i < jsonArray.length(); i++) {
                    RoleInfo roleInfo = new RoleInfo();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (CommonUtils.hasJsonKey(jsonObject, "UserName"))
                        roleInfo.setName(jsonObject.getString("UserName"));
                    if (CommonUtils.hasJsonKey(jsonObject, "UserCode"))
                        roleInfo.setCode(jsonObject.getString("UserCode"));
                    if (CommonUtils.hasJsonKey(jsonObject, "RoleName"))
                        roleInfo.setRoleName(jsonObject.getString("RoleName"));
                    recipients.add(roleInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recipients;
    }

    //show recipient
    private void showRecipientDialog(ArrayList<RoleInfo> recipients, final int mode) {
        // One dialog layout serves both lists: mode 1 shows message types without search, and mode
        // 0 shows recipients with search. selectButton is reassigned to this dialog's button so
        // that onIndexedResult enables the one on screen.
        final Dialog dialog = new Dialog(this, AppResources.StyleRes.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.LayoutRes.recipient_dialog);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.show();
        selectButton = (Button) dialog.findViewById(AppResources.IdRes.btnSelect);
        Button cancelButton = (Button) dialog.findViewById(AppResources.IdRes.btncancel);
        final RecyclerView recyclerView = (RecyclerView) dialog.findViewById(AppResources.IdRes.recipient_list);
        final SearchView searchView = (SearchView) dialog.findViewById(AppResources.IdRes.search_view);
        searchContainer = (LinearLayout) dialog.findViewById(AppResources.IdRes.search_container);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Search filters only the recipient adapter.
                recipientAdapter.filter(newText);
                return true;
            }
        });
        searchHintText = (TextView) dialog.findViewById(AppResources.IdRes.hint_text_search);
        // AppCompat's search view parts are looked up by their ids to blank the plate and the
        // search icon and to restyle the text field.
        ImageView searchButton = (ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_button);
        View searchPlate = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackgroundResource(AppResources.DrawableRes.trans);
        }
        if (searchButton != null)
            searchButton.setImageResource(AppResources.DrawableRes.trans);

        ImageView closeSearch = (ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        EditText searchEditText = (EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        if (closeSearch != null)
            closeSearch.setOnClickListener(this);
        if (searchHintText != null)
            searchHintText.setOnClickListener(this);
        if (searchEditText != null) {
            CommonUtils.disableCopyPaste(searchEditText, this);
            searchEditText.setTextColor(getResources().getColor(AppResources.ColorRes.curriculam_tree_text_dark_color));
            searchEditText.setHintTextColor(getResources().getColor(AppResources.ColorRes.curriculam_tree_text_dark_color));
            searchEditText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            CommonUtils.setTypeface2(this, searchEditText, getResources().getString(AppResources.StringResourceIds.opensans_regular_2));
        }
        if (closeSearch != null) {
            closeSearch.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.search_close));
        }
        // Closing search clears the query and collapses the view back to the hint. While the list
        // is visible, it also clears the filter and the adapter highlight.
        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchHintText.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                searchEditText.setText("");
                searchView.setQuery(
                        "", false);
                searchView.onActionViewCollapsed();
                if (recyclerView.getVisibility() == View.VISIBLE && recipientAdapter != null) {
                    recipientAdapter.filter("");
                    recipientAdapter.setSelectedPosition(-1);
                }
            }
        });
        // Tapping the hint swaps it for an expanded, empty search view.
        searchHintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchHintText.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.onActionViewExpanded();
                searchEditText.setText("");
                searchView.setQuery(
                        "", false);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // In mode 1, Select is enabled right away because a type is already chosen. In mode 0 it
        // is enabled up front only when a previous pick exists; otherwise onIndexedResult enables
        // it on the first tap.
        if (mode == 1) {
            searchContainer.setVisibility(View.GONE);
            selectButton.setEnabled(true);
            selectButton.setAlpha(1f);
            recyclerView.setAdapter(messageTypeAdapter);
            messageTypeAdapter.setItems(recipients);
        } else {
            searchContainer.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(recipientAdapter);
            recipientAdapter.setItems(recipients);
            recipientAdapter.setSelectedPosition(selectedPosition);
            if (selectedPosition != -1) {
                recyclerView.scrollToPosition(selectedPosition);
                selectButton.setEnabled(true);
                selectButton.setAlpha(1f);
            }
        }
        RelativeLayout dialogContainer = (RelativeLayout) dialog.findViewById(AppResources.IdRes.recipient_container);
        dialogContainer.setBackground(CommonUtils.createRoundedDrawable(Color.parseColor("#ffffff"), new float[]{0, 0, 0, 0, 0, 0, 0, 0}, 0, Color.parseColor("#ffffff")));
        CommonUtils.setPressableBackground(ComposeMessageActivity.this, selectButton, 0, AppResources.ColorRes.recipient_select_button, AppResources.ColorRes.all_selection_color, AppResources.ColorRes.recipient_select_button, AppResources.ColorRes.all_selection_color);
        CommonUtils.setPressableBackground(ComposeMessageActivity.this, cancelButton, 0, AppResources.ColorRes.recipient_select_button, AppResources.ColorRes.all_selection_color, AppResources.ColorRes.recipient_select_button, AppResources.ColorRes.all_selection_color);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For types, the callback has already stored the choice, so Select only shows it.
                // For recipients, the dialog refuses to close while no name is stored. Cancel only
                // dismisses, and values stored by the adapter callbacks stay as set.
                if (mode == 1) {
                    dialog.dismiss();
                    messageTypeNameText.setText(messageTypeName);
                } else {
                    if (!TextUtils.isEmpty(recipientName)) {
                        dialog.dismiss();
                        recipientNameText.setText(recipientName);
                    } else {
                        CommonUtils.showToast(ComposeMessageActivity.this, getResources().getString(AppResources.StringResourceIds.select_recipient_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //recipient callback
    @Override
    public void onIndexedResult(int position, Object data, int selectedIndexPos) {
        // Called by the recipient adapter on a tap. It enables Select, moves the highlight, and
        // stores the name, the code and the adapter's index for the next dialog; the label on
        // screen changes only when Select is pressed.
        selectButton.setEnabled(true);
        selectButton.setAlpha(1f);
        RoleInfo roleInfo = (RoleInfo) data;
        recipientAdapter.setSelectedPosition(position);
        recipientName = roleInfo.getName();
        recipientCode = roleInfo.getCode();
        selectedPosition = selectedIndexPos;
    }

    //handle a request response
    @Override
    public void onSyncStart(SyncItem syncItem) {
        // Handles successful responses, whose body arrives as the item's name; a null or empty
        // name is ignored. Responses that need parsing go to a RequestTask, attachment replies
        // first lower the outstanding count and show progress, and the status reply ends the flow.
        AppScreen.RequestType requestType = syncItem.getRequest();
        if (syncItem.getName() != null && !syncItem.getName().equals("")) {
            switch (requestType) {
                case USER_GET_RECIPIENT_LIST:
                case USER_SEND_MESSAGE:
                case USER_GET_MESSAGETYPE_LIST:
                    RequestTask getTask = new RequestTask(requestType);
                    getTask.execute(syncItem.getName());
                    break;
                case USER_SEND_MESSAGE_ATTACHMENTS:
                    mListSizeVariable--;
                    // For example, with 3 attachments the first reply lowers the count to 2 and
                    // shows "1 of 3 Attachments uploaded."
                    CommonUtils.updateProgressMessage(mTotalListSizeFixed - mListSizeVariable + " of " + mTotalListSizeFixed + " Attachments uploaded.");
                    RequestTask attachmentTask = new RequestTask(AppScreen.RequestType.USER_SEND_MESSAGE_ATTACHMENTS);
                    attachmentTask.execute(syncItem.getName());
                    break;
                case USER_SEND_MESSAGE_STATUS:
                    // The completion status reply is the last step of a send with attachments.
                    onMessageSent(sendMessage);
                    break;
            }
        }
    }

    //handle a failed request
    @Override
    public void onSyncEnd(SyncItem syncItem) {
        // Handles failures. A message type failure closes the screen, because nothing can be
        // composed without types. A code of 600 only dismisses the progress dialog. Other failures
        // show the server's text, or a generic message when there is none.
        if (syncItem != null && syncItem.getName() != null && !syncItem.getName().equals("")) {
            if (syncItem.getRequest().equals(AppScreen.RequestType.USER_GET_MESSAGETYPE_LIST)) {
                CommonUtils.dismissProgressDialog();
                CommonUtils.showToast(this, syncItem.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                finish();
            } else if (syncItem.getCode() == 600) {
                CommonUtils.dismissProgressDialog();
            } else {
                CommonUtils.dismissProgressDialog();
                CommonUtils.showToast(this, syncItem.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        } else {
            CommonUtils.dismissProgressDialog();
            if (syncItem != null && syncItem.getRequest().equals(AppScreen.RequestType.USER_GET_MESSAGETYPE_LIST)) {
                CommonUtils.showToast(this, getString(AppResources.StringResourceIds.al_unable_message_type), Toast.LENGTH_SHORT, Gravity.CENTER);
                finish();
            } else {
                CommonUtils.showToast(this, getResources().getString(AppResources.StringResourceIds.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        }
    }

    //apply text appearance
    private void applyTextAppearance() {
        // On mobile user agents the recipient, type, subject and body fields get small text and
        // the rest medium; other devices use medium for those fields too. The character counter is
        // small in both cases.
        if (CommonUtils.isMobileUserAgent(this)) {
            headerText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            sendButton.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            recipientNameText.setTextAppearance(this, android.R.style.TextAppearance_Small);
            messageTypeNameText.setTextAppearance(this, android.R.style.TextAppearance_Small);
            arrowDownText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            arrowDownMessageTypeText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            subjectEditText.setTextAppearance(this, android.R.style.TextAppearance_Small);
            charLimitText.setTextAppearance(this, android.R.style.TextAppearance_Small);
            messageEditText.setTextAppearance(this, android.R.style.TextAppearance_Small);
        } else {
            headerText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            sendButton.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            recipientNameText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            messageTypeNameText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            arrowDownText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            arrowDownMessageTypeText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            subjectEditText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            charLimitText.setTextAppearance(this, android.R.style.TextAppearance_Small);
            messageEditText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        }
    }

    //on sending message method
    private void onMessageSent(Message2 message2) {
        // Stores the sent message in the local message table and sets a preference flag so the
        // message list reloads, then closes the compose screen.
        String studentTableName = getResources().getString(AppResources.StringResourceIds.student_db_name);
        DataManager.getInstance(this).getTable(studentTableName).saveMessage(message2);
        PrefUtils.setPrefBoolean("pref_key_is_refresh_message_list", true, this);
        CommonUtils.dismissProgressDialog();
        CommonUtils.showToast(this, getResources().getString(AppResources.StringResourceIds.message_send_success), Toast.LENGTH_SHORT, Gravity.CENTER);
        finish();
    }
}
