/*
 * Holds the table and column names shared by the database classes, plus two int flag values; as
 * interface fields they are implicitly public static final constants.
 */
package com.soldevia.security.db.helper;

public interface DbColumnConstants {
    String COMMAND_ID_KEY = "id";
    String MESSAGE_ID = "messageId";
    String MESSAGE_CREATED_ON = "createdOn";

    // columns for table serverCommandDetails
    String COMMAND_ID = "commandId";
    String COMMAND_TYPE = "commandType";
    String COMMAND_DATA = "commandData";
    String COMMAND_PRIORITY = "commandPriority";
    String COMMAND_STATUS = "commandStatus";
    String INTERNET_REQUIRED = "internetRequired";
    /**
     * Alias of MESSAGE_CREATED_ON, so the command, event and file-download tables all name their
     * creation column createdOn.
     */
    String COMMAND_CREATED_ON = MESSAGE_CREATED_ON;
    /**
     * Values stored in the internetRequired column, 1 for true and 0 for false.
     */
    int INTERNET_REQUIRED_TRUE = 1;
    int INTERNET_REQUIRED_FALSE = 0;

    // columns for table eventDetails
    String EVENT_DETAILS = "eventDetails";
    String EVENT_TYPE = "eventType";
    String EVENT_DATA = "eventData";
    String EVENT_PRIORITY = "eventPriority";
    String SERVER_UPDATE_STATUS = "serverUpdateStatus";
    String EVENT_CREATED_ON = MESSAGE_CREATED_ON;
    /**
     * Same string as FILE_DOWNLOAD_UPDATED_ON, so both tables use updatedOn.
     */
    String EVENT_UPDATED_ON = "updatedOn";

    // columns for table fileDownloadDetails
    String FILE_DOWNLOAD_DETAILS = "fileDownloadDetails";
    /**
     * COMMAND_ID_KEY, FILE_DOWNLOAD_ID, SERVER_UPDATE_ID and EVENT_ID are all the same column name
     * id.
     */
    String FILE_DOWNLOAD_ID = "id";
    String VERSION_CODE = "versionCode";
    String APK_HASH = "apkHash";
    String FILE_DOWNLOAD_CREATED_ON = MESSAGE_CREATED_ON;
    String FILE_DOWNLOAD_UPDATED_ON = "updatedOn";

    // columns for table serverUpdateDetails
    String SERVER_UPDATE_DETAILS_TABLE = "serverUpdateDetails";
    String SERVER_UPDATE_ID = "id";
    String UPDATE_TYPE = "updateType";
    String UPDATE_DATA = "updateData";
    String UPDATE_PRIORITY = "updatePriority";
    String UPDATE_STATUS = "updateStatus";

    String SERVER_COMMAND_DETAILS_TABLE = "serverCommandDetails";

    String EVENT_ID = "id";
    String PACKAGE_NAME = "packageName";
    String STATUS = "status";
}
