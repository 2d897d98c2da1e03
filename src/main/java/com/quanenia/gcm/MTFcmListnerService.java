/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a shown notification, a
 * background refresh of local data, or a logout. onMessageReceived copies the data payload into a
 * Bundle and hands CleverTap pushes to that SDK. Otherwise it parses the JSON under the "data" key
 * into a NotificationItem and branches on its notification type and feature code. Marketing-style
 * pushes become image or text notifications. App pushes for the logged-in user start an ApiManager
 * fetch that reports back through the SyncListener callbacks, where a ContentSyncTask saves the
 * response through DataSyncManager off the main thread, then shows a summary notification and
 * acknowledges the push id.
 */
package com.quanenia.gcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.quanenia.library.R;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.Chapter;
import com.quanenia.model.NotificationItem;
import com.quanenia.model.TestPaper;
import com.quanenia.response.NotificationResponse;
import com.quanenia.sync.DataSyncManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import org.json.JSONObject;

public class MTFcmListnerService extends FirebaseMessagingService implements SyncListener {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Channel id for every notification built with NotificationCompat in this class; the image
     * notification uses the framework builder and does not set it.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "default";

    /**
     * On Android 8.0 (O) and later the channel is created before each text notification. Creating
     * a channel whose id already exists only updates its name, so repeating the call is harmless.
     * On older releases nothing is created and the returned id is ignored by NotificationCompat.
     */
    private static String getNotificationChannelId(Context context, NotificationManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getResources().getString(R.string.custom_app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return NOTIFICATION_CHANNEL_ID;
    }

    /**
     * Assigned in onMessageReceived for every parsed data message, before any fetch starts. It is
     * then read by ContentSyncTask and by onSyncStart, so those callbacks rely on a message having
     * been parsed earlier in this service instance.
     */
    private DataSyncManager mHelper;

    /**
     * Counts outstanding per-test question downloads. ContentSyncTask sets it to the number of
     * test papers for USER_TEST_DETAILS, and the sync callbacks count it down. When it reaches
     * zero or below, onSyncStart shows the "Test/Questions Updated." notification and sends the
     * acknowledgement.
     */
    private int mTestListSize;

    /**
     * Chooses the title of the fallback notification shown for pushes not addressed to the
     * logged-in user. Only feature codes 9 and 18 have their own text; any other code, for example
     * 12, keeps the app name resource.
     */
    private String getNotificationTitle(int studentNotificationTypeId) {
        String titleText = getResources().getString(R.string.custom_app_name);
        switch (studentNotificationTypeId) {
            case 9:
                titleText = "New Test/Solution Unlocked";
                break;
            case 18:
                titleText = "New Chapter & Test Unlocked";
                break;
        }

        return titleText;
    }

    /**
     * The banner must be downloaded off the main thread, so the task fetches it in doInBackground
     * and posts the notification in onPostExecute. The empty array is passed because loadImage
     * reads the URL from the task's field, not from its parameters.
     */
    private void showImageNotification(Context context, String title, String link, String message, String bannerUrl) {
        ImageNotificationTask imageNotificationTask = new ImageNotificationTask(context, title, link, message, bannerUrl);
        imageNotificationTask.execute(new String[0]);
    }


    /**
     * Declared with raw AsyncTask types, so doInBackground and onPostExecute take Object and cast
     * to String[] and Bitmap themselves.
     */
    public class ImageNotificationTask extends AsyncTask {
        private Context mContext;
        private String mLink;
        private String mTitle;
        private String message;
        private String imageUrl;

        public ImageNotificationTask(Context context, String title, String link, String message, String bannerUrl) {
            this.mContext = context;
            this.mLink = link;
            this.message = message;
            this.imageUrl = bannerUrl;
            this.mTitle = title;
        }

        /**
         * Opens a connection to imageUrl and decodes the response body into a Bitmap; the params
         * are not read. Any exception, such as a malformed URL or a network error, yields null.
         * BitmapFactory also returns null for data it cannot decode. The connection is
         * disconnected in finally on every path.
         */
        protected Bitmap loadImage(String... params) {

            HttpURLConnection connection = null;
            try {
                URL url = new URL(imageUrl);
                connection = (HttpURLConnection)
                        url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();

                return BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Runs on the main thread with the bitmap from loadImage, which may be null. A tap opens
         * mLink through ACTION_VIEW when it is non-empty; otherwise it opens the app's launch
         * intent.
         */
        protected void displayNotification(Bitmap largeIcon) {
            super.onPostExecute(largeIcon);
            Intent intent;
            if (TextUtils.isEmpty(mLink))
                intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
            else
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink));
            // The small status-bar icon. The large icon is always the launcher bitmap decoded
            // below, and the downloaded image appears only in the expanded picture style.
            int iconId = R.drawable.notification_launcher;

            Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                    R.mipmap.ic_launcher_robomate);
            // CLEAR_TOP with SINGLE_TOP lets an already running target activity be brought forward
            // and receive the intent, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 100 keeps this PendingIntent apart from the request-code-0 ones used by
            // the text notifications. FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 100 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);

            // Built with the framework Notification.Builder rather than NotificationCompat.
            // BigPictureStyle shows largeIcon, the downloaded banner, when the notification is
            // expanded.
            Notification notification = new Notification.Builder(mContext)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(mTitle)
                    .setContentText(message)
                    .setSmallIcon(iconId)
                    .setLargeIcon(icon)
                    .setStyle(new Notification.BigPictureStyle().bigPicture(largeIcon)).build();
            // Sets the same auto-cancel behaviour that setAutoCancel(true) gives the text
            // notifications, so a tap removes the notification.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Id 1 is separate from the id 0 used by showTypedNotification and
            // showPlainNotification. A new image notification replaces only the previous image
            // one, and the latest text notification stays visible beside it.
            mNotificationManager.notify(1, notification);

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because showImageNotification always calls execute with a String[].
            return loadImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The result is the Bitmap from loadImage, or null when the download or decoding
            // failed.
            displayNotification((Bitmap) o);
        }

    }

    /**
     * Paired with getNotificationTitle and keyed on the same feature codes. Codes 9 and 18 get
     * their own body text; every other code falls back to the app name.
     */
    private String getNotificationMessage(int notificationTypeId) {
        String messageText = getResources().getString(R.string.custom_app_name);
        switch (notificationTypeId) {
            case 9:
                messageText = "Please Login & Attempt the Test to find out how much you remember and" +
                        " what you need to revise.";
                break;
            case 18:
                messageText = "Please Login to Watch New Videos and Test Your Understanding with " +
                        "Module Tests at the end.";
                break;
        }

        return messageText;
    }

    /**
     * Deletes the local product database when CommonUtils reports a non-empty name, stores the
     * logout flag, and restarts the app's launcher activity with an "isLogOut" extra. The three
     * flags start the activity in a fresh task and clear any existing one. FLAG_ACTIVITY_NEW_TASK
     * is required because the activity is started from a non-activity context.
     */
    private void logoutUser() {
        String productDbName = CommonUtils.getProductDbName(getApplicationContext());
        if (!productDbName.isEmpty()) {
            DataManager.getInstance(getApplicationContext()).deleteData(productDbName, false).execute();
        }
        // Stored before the activity starts, so the flag is already set when the launched screen
        // runs.
        PrefUtils.setPref("pref_key_user_logout", true, getApplicationContext());
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.putExtra("isLogOut", true);
        getApplicationContext().startActivity(launchIntent);
    }

    /**
     * typeTitle picks the icons by case-insensitive match on "test", "lecture", "contentstructure"
     * or "testunlocked". Any other value keeps the launcher icons. typeTitle is also used as the
     * title.
     */
    private static void showTypedNotification(Context context, String strMessage, String typeTitle, String link) {
        int iconId = R.drawable.notification_launcher;

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher_robomate);
        // The four checks are separate ifs, but each tests equality against a different word, so
        // at most one can match. For example, "Test" picks the test icons, while "testunlocked"
        // matches only the last check and not "test".
        if (typeTitle.equalsIgnoreCase("test")) {
            iconId = R.drawable.notification_test;

            icon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.producttest);
        }

        if (typeTitle.equalsIgnoreCase("lecture")) {
            iconId = R.drawable.notification_lectureschedule;
            icon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.lecturedetails);
        }

        if (typeTitle.equalsIgnoreCase("contentstructure")) {
            iconId = R.drawable.notification_contentstructure;
            icon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.productcontentmaster);
        }

        if (typeTitle.equalsIgnoreCase("testunlocked")) {
            iconId = R.drawable.notification_testactivate;
            icon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.testactivationdetails);
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        // An empty link, which is what every internal caller passes, opens the app's own launch
        // intent; a non-empty link is opened with ACTION_VIEW.
        if (TextUtils.isEmpty(link))
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        else
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with no flags means a tap target equal to an existing one reuses that
        // PendingIntent, extras included. Both text-notification methods share this request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                0);
        // Auto-cancel removes the notification when tapped, and the default notification sound
        // plays. BigTextStyle lets a long message, such as the multi-line activation summaries, be
        // read in full when expanded.
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconId)
                .setChannelId(getNotificationChannelId(context, mNotificationManager))
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle(typeTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(strMessage))
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(icon)
                .setContentText(strMessage);

        // Every typed or plain notification uses id 0, so each one replaces the previous text
        // notification from this service and only the latest stays visible.
        mNotificationManager.notify(0, mNotificationBuilder.build());
    }

    /**
     * Same construction as showTypedNotification, but the launcher icons are always used.
     * Free-form titles such as "2 Tests Activated" therefore never need to match the icon
     * keywords.
     */
    private static void showPlainNotification(Context context, String strMessage, String typeTitle, String link) {
        int iconId = R.drawable.notification_launcher;

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher_robomate);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        if (TextUtils.isEmpty(link))
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        else
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                0);
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconId)
                .setChannelId(getNotificationChannelId(context, mNotificationManager))
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle(typeTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(strMessage))
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(icon)
                .setContentText(strMessage);

        mNotificationManager.notify(0, mNotificationBuilder.build());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Stays empty unless the payload has a key equal to "data" ignoring case; in that case the
        // message is not parsed further after the CleverTap check.
        String notificationDataString = "";
        try {
            // Messages with no data entries are ignored here, including those carrying only a
            // notification payload.
            if (remoteMessage.getData().size() > 0) {
                Bundle toPass = new Bundle();

                // Every entry is copied because the CleverTap check and renderer both take a
                // Bundle of the whole payload, not just the "data" value.
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    toPass.putString(entry.getKey(), entry.getValue());
                    if (entry.getKey().equalsIgnoreCase("data")) {
                        notificationDataString = entry.getValue();
                    }
                }
                // CleverTap's own pushes are rendered by its SDK and then nothing else runs for
                // them.
                if (CleverTapAPI.getNotificationInfo(toPass).fromCleverTap) {
                    CleverTapAPI.createNotification(getApplicationContext(), toPass);
                    return;
                }
                if (!TextUtils.isEmpty(notificationDataString)) {
                    // The "data" value is itself a JSON string whose object is nested under a
                    // second "data" key, shaped like {"data":{...}}. Only the inner object reaches
                    // Gson. A missing inner key throws JSONException, which the outer Throwable
                    // catch logs.
                    JSONObject jsonObject = new JSONObject(notificationDataString);
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    String notificationBody = dataJsonObject.toString();
                    try {
                        // Parse failures, an unknown or missing notification type, and any
                        // exception raised while dispatching are caught just below and printed; no
                        // notification is shown in that case.
                        NotificationItem notificationItem = new Gson().fromJson(notificationBody, NotificationItem.class);
                        // A new helper is created per message and replaces the one used by any
                        // earlier sync still in flight.
                        mHelper = new DataSyncManager();
                        switch (notificationItem.getNotificationType()) {

                            // These three types share one path. The keys "Title", "Image" and
                            // "Message" are read case-sensitively from the same inner object, and
                            // the app name and empty strings serve as defaults.
                            case DEEPLINK:
                            case BANNER:
                            case MARKETTING:
                                JSONObject json = new JSONObject(notificationBody);
                                String title = getApplicationContext().getResources().getString(R.string.custom_app_name);
                                String bannerUrl = "";
                                String message = "";
                                if (json.has("Title")) {
                                    title = json.getString("Title");
                                }
                                if (json.has("Image")) {
                                    bannerUrl = json.getString("Image");
                                }
                                if (json.has("Message")) {
                                    message = json.getString("Message");
                                }
                                // Nothing is shown when the push has no message text, even if a
                                // title or image is present.
                                if (!message.isEmpty()) {
                                    String packagename = getPackageName();
                                    // The tap target is "<scheme>://<package>?data=<the message's data
                                    // JSON>", the wrapper the launcher reads "data" from.
                                    String link = getApplicationContext().getResources().getString(R.string.app_scheme_name) +
                                            "://" + packagename + "?" + "data=" + Uri.encode(notificationDataString);
                                    // With a banner, the notification is built asynchronously once
                                    // the image has been fetched. Without one,
                                    // showTypedNotification is used, and the title picks special
                                    // icons only if it equals one of that method's keywords.
                                    if (!bannerUrl.isEmpty()) {

                                        showImageNotification(getApplicationContext(), title, link, message,
                                                bannerUrl);
                                    } else {
                                        showTypedNotification(getApplicationContext(), message, title, link);
                                    }
                                }
                                break;
                            case APP:
                                // Addressed to the logged-in user and the current product
                                if (!CommonUtils.getUserCode(this).isEmpty() && !CommonUtils.getProductCode(this).isEmpty()
                                        && notificationItem.getProductCode() != null && notificationItem.getStudentCode() != null
                                        && notificationItem.getStudentCode().equalsIgnoreCase(CommonUtils.getUserCode(this))
                                        && notificationItem.getProductCode().equalsIgnoreCase(CommonUtils.getProductCode(this))) {
                                    Log.d("SAN", String.valueOf(notificationItem.getFeature()));
                                    // Features 8 to 11 and 18 each read a last-sync stamp from
                                    // preferences and pass it to an ApiManager fetch with this
                                    // service as the SyncListener. The response then comes back
                                    // through onSyncStart under the request type given here.
                                    switch (notificationItem.getFeature()) {
                                        case 8:
                                            // The key is built from the student and product codes;
                                            // for student "S1" and product "P1" it is
                                            // "S1_P1_lecture_schedule". An empty string is passed
                                            // when nothing has been stored yet.
                                            String lastLectureDate = PrefUtils.getPref(String.format("%1$s_%2$s_lecture_schedule",
                                                    notificationItem.getStudentCode(), notificationItem.getProductCode()), "", this);
                                            ApiManager.getInstance(this).getService().
                                                    fetchLectureSchedule(lastLectureDate,
                                                            notificationItem.getStudentCode(), notificationItem.getCourseCode(), notificationItem, AppScreen.RequestType.USER_LECTURE_SCHEDULE_DETAILS, this);
                                            break;
                                        case 9:
                                            String lastTestActivationDate = PrefUtils.getPref(String.format("%1$s_%2$s_test_activation",
                                                    notificationItem.getStudentCode(), notificationItem.getProductCode()), "", this);
                                            ApiManager.getInstance(this).getService().
                                                    fetchTestActivationDetail(lastTestActivationDate,
                                                            notificationItem.getStudentCode(), notificationItem.getCourseCode(), notificationItem, AppScreen.RequestType.USER_TEST_ACTIVATION_DETAILS, this);
                                            break;
                                        case 10:
                                            String lastUpdateDate = PrefUtils.getPref(String.format("%1$s_%2$s_content_structure",
                                                    notificationItem.getStudentCode(), notificationItem.getProductCode()), "", this);
                                            ApiManager.getInstance(this).getService().
                                                    fetchContentStructure(lastUpdateDate, notificationItem.getCourseCode(),
                                                            notificationItem.getProductCode(),
                                                            notificationItem,
                                                            AppScreen.RequestType.USER_CONTENT_STRUCTURE, this);
                                            break;
                                        case 11:
                                            String lastTestDate = PrefUtils.getPref(String.format("%1$s_%2$s_test",
                                                    notificationItem.getStudentCode(), notificationItem.getProductCode()), "", this);
                                            ApiManager.getInstance(this).getService().
                                                    fetchTestDetail(lastTestDate, notificationItem.getCourseCode(),
                                                            notificationItem, "", "", AppScreen.RequestType.USER_TEST_DETAILS, this);
                                            break;
                                        // Feature 13 needs no fetch. The correction notice is
                                        // shown and acknowledged at once, but only when the
                                        // payload carries a sub-paper summary id.
                                        case 13:
                                            if (!TextUtils.isEmpty(notificationItem.getSubPaperSummaryId())) {
                                                showTypedNotification(getApplicationContext(), "Paper Corrected."
                                                        , "Correction", "");
                                                ApiManager.getInstance(getApplicationContext()).getService().
                                                        acknowledgeNotification(notificationItem.getNotificationId(), AppScreen.RequestType.USER_SEND_NOTIFICATION_ACK, this);
                                            }
                                            break;
                                        // This feature keys the stamp with the locally stored user
                                        // and product codes rather than the payload's. The
                                        // condition above already requires these to match the
                                        // payload ignoring case.
                                        case 18:
                                            String lastChapterActivationDate = PrefUtils.getPref(String.format("%1$s_%2$s_pref_last_chapter_activation_date",
                                                    CommonUtils.getUserCode(this), CommonUtils.getProductCode(this)), "", this);
                                            ApiManager.getInstance(getApplicationContext()).getService().
                                                    fetchChapterActivation(CommonUtils.getUserCode(this), CommonUtils.getProductCode(this),
                                                            lastChapterActivationDate, notificationItem, AppScreen.RequestType.CHAPTER_ACTIVATION, this);
                                            break;
                                    }
                                } else if (!CommonUtils.getUserCode(this).isEmpty() && notificationItem.getStudentCode() != null
                                        && notificationItem.getStudentCode().equalsIgnoreCase(CommonUtils.getUserCode(this))) {
                                    // Addressed to the logged-in user, independent of the product
                                    switch (notificationItem.getFeature()) {
                                        case 12:
                                            ApiManager.getInstance(this).getService().
                                                    fetchBatchDetail(notificationItem.getStudentCode(), "", notificationItem, AppScreen.RequestType.USER_BATCH_DETAILS, this);
                                            break;
                                        case 14:
                                            ApiManager.getInstance(this).getService().
                                                    fetchUserInfo(notificationItem.getStudentCode(), notificationItem, AppScreen.RequestType.USER_INFO, this);
                                            break;
                                        case 15:
                                            ApiManager.getInstance(this).getService().
                                                    fetchProductDetail(notificationItem.getStudentCode(), notificationItem, AppScreen.RequestType.USER_PRODUCT_DETAILS, this);
                                            break;
                                        case 16:
                                            logoutUser();
                                            break;
                                        // Uses the same product-detail fetch as feature 15 but a
                                        // different request type, so ContentSyncTask reports
                                        // "Product content(s) Changed." instead of "Product
                                        // Details Updated.".
                                        case 19:
                                            ApiManager.getInstance(this).getService().
                                                    fetchProductDetail(notificationItem.getStudentCode(), notificationItem, AppScreen.RequestType.DATABASE_VERSION_UPDATE, this);
                                            break;
                                    }
                                } else {
                                    // Covers pushes for another student and pushes received while
                                    // no user is logged in. A generic notice is built from the
                                    // feature code; for example, feature 9 gives the title "New
                                    // Test/Solution Unlocked". The push is acknowledged only when
                                    // it carries an id.
                                    showTypedNotification(getApplicationContext(), getNotificationMessage(
                                            notificationItem.getFeature()), getNotificationTitle(
                                            notificationItem.getFeature()), "");
                                    if (!TextUtils.isEmpty(notificationItem.getNotificationId())) {
                                        ApiManager.getInstance(getApplicationContext()).getService().
                                                acknowledgeNotification(notificationItem.getNotificationId(), AppScreen.RequestType.USER_SEND_NOTIFICATION_ACK, this);
                                    }
                                }
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Throwable t) {
            // Catches failures of the outer JSON parse and anything else thrown above, so a
            // malformed push is only logged.
            Log.d("MYFCMLIST", "Error parsing FCM message", t);
        }
    }

    @Override
    public void onSyncStart(SyncItem syncItem) {
        // The item is cast and its request type read before the null and name checks below.
        NotificationResponse response = (NotificationResponse) syncItem;
        AppScreen.RequestType requestType = response.getRequest();
        // An empty name means there is no response body to save, so nothing runs.
        if (syncItem == null || syncItem.getName() == null || syncItem.getName().equals("")) {
            return;
        }
        switch (requestType) {
            case USER_LECTURE_SCHEDULE_DETAILS:
            case USER_TEST_ACTIVATION_DETAILS:
            case USER_TEST_DETAILS:
            case USER_CONTENT_STRUCTURE:
            case DATABASE_VERSION_UPDATE:
            case USER_PRODUCT_DETAILS:
            case USER_BATCH_DETAILS:
            case USER_INFO:
            case CHAPTER_ACTIVATION:
                // For these nine types the item's name holds the response body. It becomes
                // param[0] of ContentSyncTask, whose save call runs off the main thread. The
                // NotificationItem carried by the response supplies the acknowledgement id and,
                // for batches, the student code.
                new ContentSyncTask(requestType, response.getNotificationVO()).execute(syncItem.getName());
                break;
            case USER_TEST_QUESTION_DETAILS:
                // Each question response counts one download down. For example, with three papers
                // the count goes 3, 2, 1, 0, and the notification and acknowledgement run on the
                // third response.
                mTestListSize--;
                if (mTestListSize <= 0) {
                    if (!CommonUtils.getUserCode(this).isEmpty() && !CommonUtils.getProductCode(this).isEmpty()) {
                        // Copies the value stored under the "_temp_test" key to the "_test" key,
                        // which is the stamp fetchTestDetail reads for feature 11. An empty value
                        // leaves the old stamp in place.
                        String tempTest = PrefUtils.getPref(String.format("%1$s_%2$s_temp_test", CommonUtils.getUserCode(this),
                                CommonUtils.getProductCode(this)), "", getApplicationContext());
                        if (!tempTest.isEmpty()) {
                            PrefUtils.setPref(String.format("%1$s_%2$s_test", CommonUtils.getUserCode(this),
                                    CommonUtils.getProductCode(this)), tempTest, getApplicationContext());
                        }
                    }
                    showTypedNotification(getApplicationContext(), "Test/Questions Updated.",
                            "Test", "");
                    // The description is used as the notification id here; fetchTestQuestions is
                    // given the push's notification id as its first argument.
                    ApiManager.getInstance(getApplicationContext()).getService().
                            acknowledgeNotification(syncItem.getDescription(), AppScreen.RequestType.USER_SEND_NOTIFICATION_ACK, this);

                }
                // Parses the questions of every response, including the one that completed the
                // count.
                mHelper.parseOmrSheet(syncItem.getName(), "", 0,
                        AppScreen.RequestType.USER_TEST_QUESTION_DETAILS, false, MTFcmListnerService.this);
                break;
        }

    }

    @Override
    public void onSyncEnd(SyncItem syncItem) {
        // Responses without a body are skipped and do not change the pending count.
        if (syncItem == null || syncItem.getName() == null || syncItem.getName().equals("")) {
            return;
        }

        // A response with code 600 returns before the count check, so it does not decrement
        // mTestListSize here.
        if (syncItem.getCode() == 600)
            return;

        if (syncItem.getRequest() == AppScreen.RequestType.USER_TEST_QUESTION_DETAILS) {
            mTestListSize--;
        }
    }

    /**
     * Saves a fetched response through mHelper in doInBackground. onPostExecute then shows a
     * summary notification and acknowledges the push, unless its case returns early.
     */
    public class ContentSyncTask extends AsyncTask<String, Void, Object> {
        AppScreen.RequestType requestType;
        NotificationItem payload;

        public ContentSyncTask(AppScreen.RequestType requestType, NotificationItem payload) {
            this.requestType = requestType;
            this.payload = payload;
        }

        /**
         * A value is returned only for test activations, temp tests, content structure and chapter
         * activations. onPostExecute reads it for the test-activation, test-detail and chapter
         * cases; every other type yields null.
         */
        protected Object executeRequest(String... param) {
            switch (requestType) {
                case USER_LECTURE_SCHEDULE_DETAILS:
                    mHelper.saveLectureSchedule(param[0], getApplicationContext());
                    break;
                case USER_TEST_ACTIVATION_DETAILS:
                    return mHelper.saveTestActivations(param[0], getApplicationContext());
                case USER_TEST_DETAILS:
                    return mHelper.saveTempTests(param[0], getApplicationContext());
                case USER_CONTENT_STRUCTURE:
                    return mHelper.saveVersionUpdate(param[0], getApplicationContext());
                case USER_INFO:
                    mHelper.saveUserDetails(param[0], getApplicationContext());
                    break;
                case USER_PRODUCT_DETAILS:
                case DATABASE_VERSION_UPDATE:
                    mHelper.saveCourseProducts(param[0], getApplicationContext());
                    break;
                case USER_BATCH_DETAILS:
                    // Batches are the only save that needs the student code, which comes from the
                    // push payload.
                    mHelper.saveBatches(param[0], payload.getStudentCode(), getApplicationContext());
                    break;
                case CHAPTER_ACTIVATION:
                    return mHelper.saveChapterActivations(param[0], getApplicationContext());
            }
            return null;
        }

        protected Object doInBackground(String... params) {
            return executeRequest(params);
        }

        /**
         * A case that breaks reaches the acknowledgement at the end of the method. A case that
         * returns sends none from here.
         */
        @Override
        protected void onPostExecute(Object result) {
            switch (requestType) {
                case USER_LECTURE_SCHEDULE_DETAILS:
                    showTypedNotification(getApplicationContext(), "Lecture Scheduled Updated.",
                            "lecture", "");
                    break;
                case USER_TEST_ACTIVATION_DETAILS:
                    // Each row is read at index 1 for the test flag, index 2 for the solution flag
                    // and index 4 for the subject; a flag of "r" in either case counts as
                    // unlocked. For example, two Physics rows both flagged "r","r" give "2 Tests &
                    // 2 Solutions Activated" with the subject text "Physics".
                    ArrayList<String[]> arrayList = (ArrayList<String[]>) result;
                    StringBuilder unlockSubjectname = new StringBuilder();
                    if (arrayList.size() > 0) {
                        int unLockCount = 0;
                        int unLockSolutionCount = 0;
                        for (int i = 0; i < arrayList.size(); i++) {
                            String[] mArray = arrayList.get(i);
                            String _IsRemoved = mArray[1];
                            String _IsRemovedSolution = mArray[2];
                            String subject = mArray[4];
                            // A subject is appended only if its name is not already a substring of
                            // the text built so far, which keeps each subject listed once.
                            if (!unlockSubjectname.toString().contains(subject)) {
                                unlockSubjectname.append(mArray[4]);
                                unlockSubjectname.append(", ");
                            }
                            if (_IsRemoved.equalsIgnoreCase("r")) {
                                unLockCount++;
                            }

                            if (_IsRemovedSolution.equalsIgnoreCase("r")) {
                                unLockSolutionCount++;
                            }
                        }
                        String _unlockActivateCount = "";
                        if (unLockCount > 0) {
                            if (unLockCount == 1)
                                _unlockActivateCount = unLockCount + " Test";
                            else
                                _unlockActivateCount = unLockCount + " Tests";
                        }
                        String _unlockActivateSolutionCount = "";
                        if (unLockSolutionCount > 0) {
                            if (unLockSolutionCount == 1)
                                _unlockActivateSolutionCount = unLockSolutionCount + " Solution ";
                            else
                                _unlockActivateSolutionCount = unLockSolutionCount + " Solutions";
                        }
                        String messageSending = "";
                        if (unLockCount > 0 && unLockSolutionCount > 0) {
                            messageSending = _unlockActivateCount + " & " + _unlockActivateSolutionCount + " Activated";
                            // Removes the trailing ", " by trimming the space and then cutting one
                            // character. For "Physics, ", the trimmed text "Physics," has length
                            // 8, so the length is set to 7, leaving "Physics".
                            unlockSubjectname.setLength(unlockSubjectname.toString().trim().length() - 1);
                        } else {
                            if (unLockCount > 0 && unLockSolutionCount == 0) {
                                messageSending = _unlockActivateCount + " Activated";
                                unlockSubjectname.setLength(unlockSubjectname.toString().trim().length() - 1);
                            }
                            if (unLockSolutionCount > 0 && unLockCount == 0) {
                                messageSending = _unlockActivateSolutionCount + " Activated";
                                unlockSubjectname.setLength(unlockSubjectname.toString().trim().length() - 1);
                            }
                        }

                        String message = "Your teacher has released Tests and Solutions of " + unlockSubjectname.toString()
                                + "\nHappy Learning!";

                        showPlainNotification(getApplicationContext(), message,
                                messageSending, "");
                    } else {
                        // An empty activation list shows nothing and skips the acknowledgement.
                        return;
                    }
                    break;
                case USER_TEST_DETAILS:
                    // Question details are fetched per test; the acknowledgement is sent once all have arrived
                    if (!CommonUtils.isProductOnline(MTFcmListnerService.this)) {
                        ArrayList<TestPaper> testPapers = (ArrayList<TestPaper>) result;
                        if (testPapers.size() > 0) {
                            // Setting the count before issuing the fetches ensures it is in place
                            // before any question response arrives.
                            mTestListSize = testPapers.size();
                            for (int count = 0; count < testPapers.size(); count++) {
                                ApiManager.getInstance(getApplicationContext()).getService().
                                        fetchTestQuestions(payload.getNotificationId(),
                                                testPapers.get(count).getTestCode(), AppScreen.RequestType.USER_TEST_QUESTION_DETAILS, MTFcmListnerService.this);
                            }
                        }
                    }
                    return;
                case USER_CONTENT_STRUCTURE:
                    showTypedNotification(getApplicationContext(), "Content Structure Updated.",
                            "contentstructure", "");
                    break;
                case USER_PRODUCT_DETAILS:
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    // Stores today's date as day-month-year under the service-call check key.
                    // DATABASE_VERSION_UPDATE below does the same.
                    PrefUtils.setPref("pref_key_check_date_for_service_call", sdf.format(new Date())
                            , MTFcmListnerService.this);
                    showTypedNotification(getApplicationContext(), "Product Details Updated.",
                            getResources().getString(R.string.custom_app_name), "");
                    break;
                case USER_BATCH_DETAILS:
                    showTypedNotification(getApplicationContext(), "Batch Details Updated.",
                            getResources().getString(R.string.custom_app_name), "");
                    break;
                case USER_INFO:
                    showTypedNotification(getApplicationContext(), "User Details Updated.",
                            getResources().getString(R.string.custom_app_name), "");
                    break;
                case CHAPTER_ACTIVATION:
                    // A null or empty result shows nothing and returns without an acknowledgement.
                    List<Chapter> chapterList = (ArrayList<Chapter>) result;
                    StringBuilder unlockChapterList = new StringBuilder();
                    StringBuilder lockChapterList = new StringBuilder();
                    if (chapterList != null && chapterList.size() > 0) {
                        int unLockChapterCount = 0;
                        int lockChapterCount = 0;
                        for (int i = 0; i < chapterList.size(); i++) {
                            // Unlocked chapters go to the "activated" list, locked ones to the
                            // "deactivated" list.
                            if (!chapterList.get(i).isLock()) {
                                unLockChapterCount++;
                                unlockChapterList.append(chapterList.get(i).getSubjectDisplayName() + "/"
                                        + chapterList.get(i).getChapterDisplayName() + ", ");
                            } else {
                                lockChapterCount++;
                                lockChapterList.append(chapterList.get(i).getSubjectDisplayName() + "/"
                                        + chapterList.get(i).getChapterDisplayName() + ", ");
                            }

                        }
                        String messageSending = "";
                        String lockMessage = "";
                        String contentMessage = "";
                        if (unLockChapterCount > 0) {
                            // The same trailing-separator trim as for subjects. For
                            // "Physics/Optics, " the length becomes 14, leaving "Physics/Optics".
                            unlockChapterList.setLength(unlockChapterList.toString().trim().length() - 1);
                            contentMessage = "Chapter Activated: " + unlockChapterList.toString();
                        }
                        if (lockChapterCount > 0) {
                            lockChapterList.setLength(lockChapterList.toString().trim().length() - 1);
                            lockMessage = "Chapter Deactivated: " + lockChapterList.toString();
                        }

                        String title = getResources().getString(R.string.custom_app_name)
                                + " Content Activated/Deactivated";
                        // The body lists activated content first, then deactivated content, each
                        // on its own line, inside a fixed greeting and closing.
                        if (!contentMessage.isEmpty()) {
                            if (!lockMessage.isEmpty()) {
                                messageSending = "Your teacher has activated following content:\n" +
                                        contentMessage + "\n" + lockMessage + "\nHappy Learning!";
                            } else {
                                messageSending = "Your teacher has activated following content:\n" +
                                        contentMessage + "\nHappy Learning!";
                            }
                        } else {
                            if (!lockMessage.isEmpty()) {
                                messageSending = "Your teacher has activated following content:\n" +
                                        lockMessage + "\nHappy Learning!";
                            } else
                                break;
                        }

                        showPlainNotification(getApplicationContext(), messageSending,
                                title, "");
                    } else {
                        return;
                    }
                    break;
                case DATABASE_VERSION_UPDATE:
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                    PrefUtils.setPref("pref_key_check_date_for_service_call", sdf1.format(new Date())
                            , MTFcmListnerService.this);
                    showTypedNotification(getApplicationContext(), "Product content(s) Changed.",
                            getResources().getString(R.string.custom_app_name), "");
                    break;
                // Request types not handled above return without an acknowledgement.
                default:
                    return;
            }
            // Sent once per push after its summary notification, using the id from the payload
            // attached to the response.
            ApiManager.getInstance(getApplicationContext()).getService().
                    acknowledgeNotification(payload.getNotificationId(), AppScreen.RequestType.USER_SEND_NOTIFICATION_ACK, MTFcmListnerService.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }
    }
}
