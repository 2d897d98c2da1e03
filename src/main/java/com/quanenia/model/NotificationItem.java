/*
 * Holds one notification read by Gson from keys such as "NotificationId", "Type" and "URL". Most
 * getters return a field unchanged, but getNotificationType turns the raw "Type" text into a
 * NotificationType value.
 */
package com.quanenia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lorritra.lorritra.enums.NotificationType;

public class NotificationItem {

    // Maps the Type value to a notification type; unknown values fall back to APP.
    public NotificationType getNotificationType(){
        // Starts at APP so any unmatched text keeps that value. For example "MARKET" matches
        // "Market" ignoring case and gives MARKETTING, while "Email" matches nothing and stays
        // APP. mType must be non-null because equalsIgnoreCase is called on it.
        NotificationType notificationType = NotificationType.APP;

        if (mType.equalsIgnoreCase("App"))
            notificationType = NotificationType.APP;
        else if (mType.equalsIgnoreCase("Market"))
            notificationType = NotificationType.MARKETTING;
        else if (mType.equalsIgnoreCase("banner"))
            notificationType = NotificationType.BANNER;
        else if (mType.equalsIgnoreCase("Deeplink"))
            notificationType = NotificationType.DEEPLINK;
        else if(mType.equalsIgnoreCase("RoboConnect"))
         notificationType=NotificationType.ROBOCONNECT;

        return notificationType;
    }

    public String getCourseCode() {
        return mCourseCode;
    }

    @Expose
    @SerializedName("CourseCode")
    private String mCourseCode;

    /**
     * Stored as an int from the "Feature" key, so an absent key leaves 0.
     */
    @Expose
    @SerializedName("Feature")
    private int mFeatureName;

    public int getFeature() {
        return mFeatureName;
    }

    @Expose
    @SerializedName("UserCode")
    private String mStudentCode;

    public String getNotificationId() {
        return mNotificationId;
    }

    public String getStudentCode() {
        return mStudentCode;
    }

    public String getSubPaperSummaryId() {
        return mSubPaperSummeryID;
    }

    public String getProductCode() {
        return mProductCode;
    }

    @Expose
    @SerializedName("NotificationId")
    private String mNotificationId;

    @Expose
    @SerializedName("ProductCode")
    private String mProductCode;

    /**
     * Not annotated, so it never comes from the JSON and starts false.
     */
    private boolean mIsSynced;

    @Expose
    @SerializedName("URL")
    private String mUrl;

    /**
     * The "SubPaperCorSummaryId" key fills this field, which getSubPaperSummaryId returns.
     */
    @Expose
    @SerializedName("SubPaperCorSummaryId")
    private String mSubPaperSummeryID;

    @Expose
    @SerializedName("Type")
    private String mType;

}
