/*
 * Defines the local SQLite schema for the app and keeps it current when the app is updated.
 * Android's SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when the
 * file's stored version is below 13, the version given in the constructor. onCreate runs nine
 * CREATE TABLE IF NOT EXISTS statements held in string fields. onUpgrade reruns five of them and
 * then patches in columns through addColumnIfMissing, which probes each column with a SELECT and
 * adds it only when the probe throws. Each step can be rerun without duplicating a table or a
 * column.
 */
package com.quanenia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String dbFile) {
        // The framework stores 13 in the database file, so a file with a lower stored version goes
        // through onUpgrade on its next open. The null factory selects the default cursor
        // implementation.
        super(context, dbFile, null, 13);
    }

    /**
     * Almost every column is TEXT. IsLoggedIn and IsUAT are integer columns, and IsUAT takes 1
     * when an insert omits it. No primary key or unique constraint is declared, so the schema does
     * not reject duplicate rows.
     */
    private final String CREATE_USERINFO_TABLE = "CREATE TABLE IF NOT EXISTS UserDetails" +
            "(CustomerCode TEXT ," +
            "UserCode TEXT ," +
            "CurrentCenter TEXT ," +
            "DateOfAdmission TEXT ," +
            "TotalFees TEXT ," +
            "PaymentMade TEXT ," +
            "PaymentPending TEXT ," +
            "JoiningCenter TEXT ," +
            "FName  TEXT ," +
            "MName TEXT ," +
            "LName TEXT ," +
            "EmailId TEXT ," +
            "ContactNo1 TEXT ," +
            "ContactNo2 TEXT ," +
            "Location TEXT ," +
            "Pincode TEXT ," +
            "CityCode TEXT ," +
            "CityName TEXT ," +
            "StateCode TEXT ," +
            "StateName TEXT ," +
            "CountryCode TEXT ," +
            "CountryName TEXT ," +
            "SBEntryCode TEXT ," +
            "StudentCode TEXT ," +
            "LoginId TEXT ," +
            "Password TEXT ," +
            "DeviceOS TEXT ," +
            "DeviceMacId TEXT ," +
            "DeviceName TEXT ," +
            "DeviceModel TEXT ," +
            "DevicePlatform TEXT ," +
            "DeviceSerialNo TEXT ," +
            "DeviceVersion TEXT ," +
            "DeviceWifiMac TEXT ," +
            "AppVersion TEXT ," +
            "AcademicYear TEXT ," +
            "DistributedDomainName TEXT ," +
            "DistributedPortNo TEXT ," +
            "CloudDomainName TEXT ," +
            "IsDeleted TEXT ," +
            "LastSyncDT TEXT ," +
            "IsLoggedIn INTEGER ," +
            "IsUAT INTEGER DEFAULT 1," +
            "Address TEXT," +
            "ProfilePic TEXT);";

    /**
     * SubscriptionType defaults to 1 and IsMonthlySubs to 0 when an insert omits them. Those two
     * columns and DBVersion are also added by onUpgrade to older tables that lack them.
     */
    private final String CREATE_USER_PRODUCT_DETAILS = "CREATE TABLE IF NOT EXISTS UserProductDetails" +
            "(CustomerCode TEXT ," +
            "UserCode TEXT ," +
            "ProductCode TEXT ," +
            "ProductName TEXT ," +
            "ClassProductCode TEXT ," +
            "ClassProductName TEXT ," +
            "ValidityEndDate TEXT ," +
            "ValidityEndDateInitial TEXT ," +
            "ValidityStartDate TEXT ," +
            "InstallationMedia TEXT ," +
            "ProductPlatformCode TEXT ," +
            "IsOnline TEXT ," +
            "IsAssessment TEXT ," +
            "SubjectCodes TEXT ," +
            "CourseCode TEXT," +
            "AssignedProductVersionId TEXT," +
            "UserProductCode TEXT," +
            "CourseName TEXT," +
            "CourseDisplayName TEXT," +
            "LastSyncDate TEXT," +
            "SubscriptionType TEXT DEFAULT 1," +
            "IsMonthlySubs INTEGER DEFAULT 0," +
            "DBVersion TEXT ," +
            "IsDeleted TEXT);";

    /**
     * Rows pair a user with center, batch and product codes. No key is declared, so the same
     * pairing can be stored more than once.
     */
    private final String CREATE_USER_BATCH_DETAILS = "CREATE TABLE IF NOT EXISTS UserBatchDetails" +
            "(UserCode TEXT ," +
            "CenterCode TEXT ," +
            "CenterName TEXT ," +
            "BatchCode TEXT ," +
            "BatchName TEXT ," +
            "ProductCode TEXT ," +
            "ClassProductCode TEXT ," +
            "LastSyncDate TEXT," +
            "IsDeleted TEXT  );";

    /**
     * AUTOINCREMENT makes SQLite hand out ids that are never reused, even after rows are deleted.
     * isSynced has no default, so it reads NULL unless an insert sets it.
     */
    private final String CREATE_USER_ANALYTICS_DETAILS = "CREATE TABLE IF NOT EXISTS UserAnalytics" +
            "(id INTEGER  PRIMARY KEY AUTOINCREMENT," +
            "UserCode TEXT ," +
            "activityName TEXT ," +
            "eventName TEXT ," +
            "eventProperties TEXT ," +
            "screenName TEXT ," +
            "isSynced INTEGER  );";

    /**
     * IsReply, IsDeleted, AttachmentCount, IsRead and IsSync default to 0. ModifiedDateTime is the
     * column onUpgrade adds to Message tables that were created without it.
     */
    private final String CREATE_TABLE_MESSAGE = "create table if not exists Message(MessageID TEXT " +
            ",ParentMessageId TEXT " +
            ",Title TEXT " +
            ",RollName TEXT " +
            ",SubTitle TEXT " +
            ",Content TEXT " +
            ",AttachmentUrl TEXT " +
            ",DateTime TEXT " +
            ",UserID TEXT " +
            ",MessageUserId TEXT " +
            ",IsReply INTEGER  DEFAULT 0 " +
            ",IsDeleted INTEGER  DEFAULT 0 " +
            ",SendStatus TEXT " +
            ",AttachmentCount INTEGER  DEFAULT 0 " +
            ",IsRead INTEGER  DEFAULT 0 " +
            ",IsSync INTEGER  DEFAULT 0," +
            "ModifiedDateTime TEXT )";

    /**
     * Rows point at Message through the MessageID text, but no foreign key is declared. Deleting a
     * message therefore leaves its attachment rows in place. DownloadState starts at 0.
     */
    private final String CREATE_TABLE_MESSAGE_ATTACHMENT = "create table if not exists MessageAttachment(AttachmentID INTEGER PRIMARY KEY AUTOINCREMENT " +
            ",MessageID TEXT " +
            ",ServerUrl TEXT " +
            ",LocalPath TEXT " +
            ",Size TEXT " +
            ",DownloadState INTEGER  DEFAULT 0 )";

    /**
     * Duration and MaxMarks are also ensured by onUpgrade, so the CREATE here and the patch list
     * there must stay in step.
     */
    private final String CREATE_TABLE_ROBOCONEECT_SCHEDULE = "create table if not exists RConnectSchedule(" +
            "ScheduleId TEXT, " +
            "UserCode TEXT " +
            ",ProductCode TEXT " +
            ",ScheduleDate TEXT " +
            ",ScheduleStatus TEXT " +
            ",StatusCode TEXT " +
            ",SubjectCode TEXT " +
            ",SubjectName TEXT " +
            ",TeacherCode TEXT " +
            ",TeacherName TEXT " +
            ",ChapterCode TEXT " +
            ",ChapterName TEXT " +
            ",ScheduleType TEXT " +
            ",ScheduleCode TEXT " +
            ",StartTime TEXT " +
            ",StopTime TEXT " +
            ",TestCategory TEXT," +
            "AttendanceStatus TEXT," +
            "CenterCode TEXT," +
            "BatchCode TEXT," +
            "TestID TEXT," +
            "OnlineAssignTestId TEXT," +
            "OnlineStudentAssignmentId TEXT," +
            "TestName TEXT," +
            "Reason TEXT," +
            "Duration TEXT," +
            "MaxMarks TEXT )";

    /**
     * ParentUserCode ties a child row to its parent user. ProductList and PaymentList are single
     * TEXT columns, so any structure inside them is up to the code that writes them.
     */
    private final String CREATE_TABLE_USER_CHILD_DETAILS = "create table if not exists UserChildDetails" +
            "(UserCode TEXT " +
            ",ParentUserCode TEXT " +
            ",UserName TEXT " +
            ",FirstName TEXT " +
            ",LastName TEXT " +
            ",EmailId TEXT " +
            ",Company TEXT " +
            ",Division TEXT " +
            ",Center TEXT " +
            ",AcademicYear TEXT " +
            ",AdmissionDate TEXT " +
            ",ApplicationFormNo TEXT " +
            ",StudentStatus TEXT " +
            ",SBEntryCode TEXT " +
            ",SPID TEXT " +
            ",Batch TEXT " +
            ",DeviceOS TEXT " +
            ",DeviceMacId TEXT " +
            ",DeviceName TEXT " +
            ",DeviceModel TEXT " +
            ",DevicePlatform TEXT " +
            ",DeviceSerialNo TEXT " +
            ",DeviceVersion TEXT " +
            ",DeviceWifiMac TEXT " +
            ",ProfilePic TEXT " +
            ",ProductList TEXT " +
            ",ContactNo1 TEXT " +
            ",ContactNo2 TEXT " +
            ",Location TEXT " +
            ",Address TEXT " +
            ",Pincode TEXT " +
            ",CityCode TEXT " +
            ",CityName TEXT " +
            ",StateCode TEXT " +
            ",StateName TEXT " +
            ",CountryCode TEXT " +
            ",CountryName TEXT " +
            ",PaymentList TEXT  )";

    /**
     * FlagValue, IsActionable and IsRead default to 0. ParentUserCode, ChapterCode, ChapterName,
     * Duration and MaxMarks are the columns onUpgrade patches into older Notification tables.
     */
    private final String CREATE_TABLE_NOTIFICATION = "create table if not exists Notification" +
            "(FlagValue INTEGER  DEFAULT 0 " +
            ",NotificationType TEXT " +
            ",ParentUserCode TEXT " +
            ",UserCode TEXT " +
            ",MessageId TEXT " +
            ",Title TEXT " +
            ",Body TEXT " +
            ",ScheduleDate TEXT " +
            ",SubjectName TEXT " +
            ",TeacherName TEXT " +
            ",TestType TEXT " +
            ",Link TEXT " +
            ",IsActionable INTEGER  DEFAULT 0 " +
            ",CreatedOn TEXT " +
            ",ExpiresOn TEXT " +
            ",ProductCode TEXT " +
            ",CenterCode TEXT " +
            ",BatchCode TEXT " +
            ",LectureCode TEXT " +
            ",ScheduleType TEXT " +
            ",OnlineStudentAssignmentId TEXT " +
            ",ChapterCode TEXT " +
            ",ChapterName TEXT " +
            ",Duration TEXT " +
            ",MaxMarks TEXT " +
            ",LocalDate TEXT " +
            ",IsRead INTEGER  DEFAULT 0 )";

    /**
     * Called once for a brand-new file. The order of the statements does not matter, because no
     * table references another through a declared constraint.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_USERINFO_TABLE);

        db.execSQL(CREATE_USER_PRODUCT_DETAILS);

        db.execSQL(CREATE_USER_BATCH_DETAILS);

        db.execSQL(CREATE_USER_ANALYTICS_DETAILS);

        db.execSQL(CREATE_TABLE_MESSAGE);
        db.execSQL(CREATE_TABLE_MESSAGE_ATTACHMENT);

        db.execSQL(CREATE_TABLE_ROBOCONEECT_SCHEDULE);

        db.execSQL(CREATE_TABLE_USER_CHILD_DETAILS);
        db.execSQL(CREATE_TABLE_NOTIFICATION);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These tables must exist before the column patches below run. If a table were missing,
        // the probe SELECT would fail and the ALTER TABLE would then fail too. The four User
        // tables are not recreated here, so an upgrade relies on them already being present.
        db.execSQL(CREATE_TABLE_MESSAGE);
        db.execSQL(CREATE_TABLE_MESSAGE_ATTACHMENT);
        db.execSQL(CREATE_TABLE_ROBOCONEECT_SCHEDULE);
        db.execSQL(CREATE_TABLE_USER_CHILD_DETAILS);
        db.execSQL(CREATE_TABLE_NOTIFICATION);

        // Neither oldVersion nor newVersion is read. Every patch runs on every upgrade and does
        // nothing when its column already exists. For example, a file at version 12 whose
        // Notification table lacks MaxMarks gains a TEXT MaxMarks column, and its existing rows
        // read NULL there.
        addColumnIfMissing(db, "UserDetails", "Address", "TEXT");
        // When ALTER TABLE ADD COLUMN carries a DEFAULT, SQLite applies that default to existing
        // rows. Existing product rows therefore report the default instead of NULL.
        addColumnIfMissing(db, "UserProductDetails", "SubscriptionType", "TEXT DEFAULT 1 ");
        addColumnIfMissing(db, "UserProductDetails", "IsMonthlySubs", "INTEGER DEFAULT 0 ");
        addColumnIfMissing(db, "UserProductDetails", "DBVersion", "TEXT");
        addColumnIfMissing(db, "UserDetails", "IsUAT", "INTEGER DEFAULT 1 ");
        addColumnIfMissing(db, "Notification", "ParentUserCode", "TEXT");
        addColumnIfMissing(db, "Message", "ModifiedDateTime", "TEXT");
        addColumnIfMissing(db, "UserDetails", "ProfilePic", "TEXT");
        addColumnIfMissing(db, "RConnectSchedule", "Duration", "TEXT");
        addColumnIfMissing(db, "RConnectSchedule", "MaxMarks", "TEXT");
        addColumnIfMissing(db, "Notification", "ChapterCode", "TEXT");
        addColumnIfMissing(db, "Notification", "ChapterName", "TEXT");
        addColumnIfMissing(db, "Notification", "Duration", "TEXT");
        addColumnIfMissing(db, "Notification", "MaxMarks", "TEXT");
    }

    // Selecting a missing column throws; the column is then added.
    void addColumnIfMissing(SQLiteDatabase db, String table, String column, String dataType) {
        // The table and column names are concatenated straight into the SQL. They must be plain
        // identifiers, as the constants passed from onUpgrade are.
        try {

            // rawQuery compiles the statement at once, so an unknown column throws here before any
            // row is read. The cursor is closed immediately because only the presence or absence
            // of an exception matters.
            db.rawQuery("SELECT "
                    + column + " FROM " + table + ";", null).close();
        } catch (Exception e) {
            // Any exception, not only a missing column, leads on to the ALTER below. The stack
            // trace is printed on this expected path as well.
            e.printStackTrace();
            // If this ALTER fails, its exception leaves the method and aborts onUpgrade. The
            // framework then rolls back the upgrade transaction and keeps the old version number.
            db.execSQL("ALTER TABLE " + table
                    + " ADD COLUMN " + column + " " + dataType + ";");
        }
    }
}
