/*
 * Stores and reads a student's profile, purchased products, batch assignments and messages with
 * their attachments in a local SQLite database reached through one shared instance. Each method
 * that touches the database brackets its work with openDatabase and releaseDatabase. These share a
 * reference counter, so only the first open obtains the connection and only the last release
 * closes it. That lets methods such as saveStudentProfile, getProducts and getMessages call
 * recordExists, the delete helpers, getUserBatches or getMessageAttachments while their own handle
 * stays open. Reads walk a cursor into model objects and fill in child rows through further nested
 * queries, while writes usually delete rows or check them with recordExists before inserting or
 * updating. Most failures are caught inside, so callers get empty lists, null or false rather than
 * exceptions.
 */
package com.quanenia.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quanenia.callback.SubjectStore;
import com.quanenia.database.DatabaseHelper;
import com.quanenia.model.Attachment;
import com.quanenia.model.Message2;
import com.quanenia.model.Product;
import com.quanenia.model.StudentProfile;
import com.quanenia.model.UserBatch;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import lorritra.lorritra.AppScreen;

/**
 * Implements the SubjectStore contract on top of DatabaseHelper. An instance is only created
 * through getInstance, so all callers share one counter and one connection.
 */
public class StudentDatabase implements SubjectStore {

    /**
     * Number of openDatabase calls not yet matched by releaseDatabase. The connection is fetched
     * when the count rises to 1 and closed when it falls back to 0.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * Connection handed to every nested user. It is assigned only on a first open and still refers
     * to the closed connection after the last release, until the next first open replaces it.
     */
    private SQLiteDatabase mDatabase = null;

    /**
     * Mode codes passed to openDatabase. The value 1 is also reused by isWritableMode to read
     * stored 0/1 flags such as DownloadState and IsRead back as booleans.
     */
    private final int DATABASE_OPEN_MODE_WRITABLE = 1;
    private final int DATABASE_OPEN_MODE_READABLE = 2;


    /**
     * Single shared instance, set once under getInstance's class lock.
     */
    private static StudentDatabase mStudentManagerInstance = null;

    /**
     * Helper built from the context and path of the first getInstance call; openDatabase asks it
     * for the connection.
     */
    private DatabaseHelper mStudentDBHandler;

    /**
     * Private, so every instance is created through getInstance.
     */
    private StudentDatabase(Context mContext, String databasePath) {
        mStudentDBHandler = new DatabaseHelper(mContext, databasePath);

    }

    /**
     * Converts a flag to the 1/0 integer stored in the Message flag columns; isWritableMode
     * performs the reverse test when reading them.
     */
    private int toInt(boolean val) {
        return val ? 1 : 0;
    }

    /**
     * Builds the instance on the first call only. Later calls return it and ignore their
     * arguments, so a different databasePath passed afterwards opens no other file. The
     * synchronized method keeps two threads from both constructing one.
     */
    public static synchronized StudentDatabase getInstance(Context mContext, String databasePath) {
        if (mStudentManagerInstance == null)
            mStudentManagerInstance = new StudentDatabase(mContext, databasePath);
        return mStudentManagerInstance;
    }

    /**
     * True only for 1, so it also reads stored flags: 1 gives true, while 0 or any other value
     * gives false.
     */
    private boolean isWritableMode(int mode) {
        return (mode == DATABASE_OPEN_MODE_WRITABLE);
    }

    /**
     * Removes every child row stored under the parent's user code, and any exception is dropped
     * with no result reported. saveStudentProfile calls it while its own open is still counted, so
     * the release here only lowers the counter.
     */
    private void deleteChildDetails(String parentUserCode) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            database.delete("UserChildDetails", "ParentUserCode = ?", new String[]{parentUserCode});
        } catch (Exception ex) {

        } finally {
            releaseDatabase();
        }
    }

    /**
     * Returns false only if the delete throws; a delete that matches zero rows still counts as
     * success. saveUserBatches runs it before adding the user's batches again.
     */
    private boolean deleteUserBatches(String userCode) {
        boolean isDeleted = true;
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            database.delete("UserBatchDetails",
                    "UserCode = ?", new String[]{userCode});
        } catch (Exception ex) {
            isDeleted = false;
        } finally {
            releaseDatabase();
        }
        return isDeleted;
    }

    /**
     * Same result rule as deleteUserBatches. saveStudentProfile calls it so that the insert that
     * follows starts with no old row for the same user code.
     */
    private boolean deleteUserDetails(String userCode) {
        boolean isDeleted = true;
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            database.delete("UserDetails",
                    "UserCode = ?", new String[]{userCode});
        } catch (Exception ex) {
            isDeleted = false;
        } finally {
            releaseDatabase();
        }
        return isDeleted;
    }

    /**
     * Open database and return its instance. Only the first of nested opens
     * actually opens it; each open is paired with {@link #releaseDatabase()}.
     *
     * @return database instance
     */
    public synchronized SQLiteDatabase openDatabase(int mode) {
        // Only the call that raises the counter from 0 to 1 fetches a handle, so the mode of the
        // outermost call decides the handle for all nested calls. Example: saveStudentProfile
        // opens writable (count 1). recordExists then asks for readable (count 2) and gets the
        // same writable handle back. Its release returns the count to 1 without closing anything.
        if (mOpenCounter.incrementAndGet() == 1) {
            switch (mode) {
                case DATABASE_OPEN_MODE_WRITABLE: {
                    mDatabase = mStudentDBHandler.getWritableDatabase();
                    break;
                }
                case DATABASE_OPEN_MODE_READABLE: {
                    mDatabase = mStudentDBHandler.getReadableDatabase();
                    break;
                }
            }
        }
        // Nested calls get the stored handle back, whatever mode they asked for.
        return mDatabase;
    }

    /**
     * Matches on LoginId alone, ignoring case and surrounding spaces on both sides, so " Ana "
     * finds a row stored as "ana". Both arguments must be non-null, because isEmpty is called on
     * them before the try. Returns null when no row matches or when the query throws.
     */
    @Override
    public StudentProfile getStudentProfile(String username, String password) {
        String selectQuery = "SELECT * FROM UserDetails WHERE trim(lower(LoginId))= trim(lower(?));";
        String[] selectionArgs = new String[]{username};

        // Two empty strings ask for whoever is logged in: the row flagged IsLoggedIn = 1, which
        // saveStudentProfile sets on every insert. selectionArgs becomes null because that query
        // has no placeholder.
        if (username.isEmpty() && password.isEmpty()) {
            selectQuery = "SELECT * FROM UserDetails WHERE IsLoggedIn  = 1 ;";
            selectionArgs = null;
        }

        Cursor c = null;
        StudentProfile cStudentProfile = null;

        try {

            c = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, selectionArgs);
            // the last matching row wins
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                do {
                    cStudentProfile = new StudentProfile();
                    cStudentProfile.setCountryName(c.getString(c.getColumnIndex("CountryName")));
                    cStudentProfile.setUserCode(c.getString(c.getColumnIndex("UserCode")));
                    cStudentProfile.setLName(c.getString(c.getColumnIndex("LName")));
                    cStudentProfile.setStudentCode(c.getString(c.getColumnIndex("StudentCode")));
                    cStudentProfile.setLoginId(c.getString(c.getColumnIndex("LoginId")));
                    cStudentProfile.setPassword(c.getString(c.getColumnIndex("Password")));
                    cStudentProfile.setFName(c.getString(c.getColumnIndex("FName")));
                    cStudentProfile.setMName(c.getString(c.getColumnIndex("MName")));
                    cStudentProfile.setSBEntryCode(c.getString(c.getColumnIndex("SBEntryCode")));
                    cStudentProfile.setCurrentCenter(c.getString(c.getColumnIndex("CurrentCenter")));
                    cStudentProfile.setDateOfAdmission(c.getString(c.getColumnIndex("DateOfAdmission")));
                    cStudentProfile.setEmailId(c.getString(c.getColumnIndex("EmailId")));
                    cStudentProfile.setAddress(c.getString(c.getColumnIndex("Address")));
                    cStudentProfile.setContactNo1(c.getString(c.getColumnIndex("ContactNo1")));
                    cStudentProfile.setPincode(c.getString(c.getColumnIndex("Pincode")));
                    // Any non-zero IsUAT reads as true; updateIsUat writes this column.
                    cStudentProfile.setUAT(c.getInt(c.getColumnIndex("IsUAT")) == 0 ? false : true);
                    cStudentProfile.setProfilePicUrl(c.getString(c.getColumnIndex("ProfilePic")));

                } while (c.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The cursor is closed before the release, so the last release cannot close the
            // connection under an open cursor.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            releaseDatabase();
        }

        // Products are loaded only after the cursor is closed and the connection released. They
        // are attached only when at least one product row exists for this user code.
        if (cStudentProfile != null && cStudentProfile.getUserCode() != null) {
            if (getProducts(cStudentProfile.getUserCode()).size() > 0) {
                cStudentProfile.setUserProductDetails(getProducts(cStudentProfile.getUserCode()));
            }

        }
        return cStudentProfile;
    }

    /**
     * Returns true only if a UserDetails row exists for userCode and the update changed at least
     * one row. With no such row, nothing is written and the result is false. The existence check
     * runs nested under this method's writable open.
     */
    @Override
    public boolean updateProfilePic(String userCode, String imagePath) {
        boolean isUpdated = false;
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            if (recordExists("UserDetails", "UserCode",
                    "UserCode = ?", new String[]{userCode})) {
                ContentValues cv = new ContentValues();
                cv.put("ProfilePic", imagePath);
                long updaterow = database.updateWithOnConflict("UserDetails", cv,
                        "UserCode = ?",
                        new String[]{userCode}, SQLiteDatabase.CONFLICT_IGNORE);
                if (updaterow > 0) {
                    isUpdated = true;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releaseDatabase();
        }

        return isUpdated;
    }

    /**
     * Stores isUat as given; getStudentProfile later reads 0 as false and any other value as true.
     * The existence check and the result rule are the same as in updateProfilePic.
     */
    @Override
    public boolean updateIsUat(int isUat, String userCode) {
        boolean isUpdated = false;
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            if (recordExists("UserDetails", "UserCode"
                    ,"UserCode = ?", new String[]{userCode})) {
                ContentValues cv = new ContentValues();
                cv.put("IsUAT", isUat);
                long updaterow = database.updateWithOnConflict("UserDetails",
                        cv,
                        "UserCode = ?",
                        new String[]{userCode},
                        SQLiteDatabase.CONFLICT_IGNORE);
                if (updaterow > 0) {
                    isUpdated = true;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releaseDatabase();
        }

        return isUpdated;
    }

    /**
     * Replaces the stored profile. It first deletes the UserDetails row and the child rows for
     * this user code, then inserts a fresh row marked IsLoggedIn = 1. That row is what
     * getStudentProfile returns for empty credentials. Because the old row is gone, values the
     * profile object lacks are not carried over. This method's own open keeps the connection alive
     * across the two delete helpers and recordExists, each of which opens and releases around it.
     */
    @Override
    public boolean saveStudentProfile(StudentProfile cStudentProfile) {
        boolean status = true;
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        long success = 0;
        // Runs before the existence check below, so that check normally finds no row and the
        // insert goes ahead.
        deleteUserDetails(cStudentProfile.getUserCode());
        deleteChildDetails(cStudentProfile.getUserCode());
        try {

            if (!recordExists("UserDetails", "UserCode",
                    "UserCode = ?", new String[]{String.valueOf(cStudentProfile.getUserCode())})) {

                ContentValues cv = new ContentValues();
                cv.put("CountryName", cStudentProfile.getCountryName());
                cv.put("UserCode", cStudentProfile.getUserCode());
                cv.put("TotalFees", cStudentProfile.getTotalFees());
                cv.put("CityName", cStudentProfile.getCityName());
                cv.put("CustomerCode", cStudentProfile.getCustomerCode());
                cv.put("CityCode", cStudentProfile.getCityCode());
                cv.put("LName", cStudentProfile.getLName());
                cv.put("StudentCode", cStudentProfile.getStudentCode());
                cv.put("LoginId", cStudentProfile.getLoginId());
                cv.put("StateCode", cStudentProfile.getStateCode());
                cv.put("StateName", cStudentProfile.getStateName());
                cv.put("PaymentPending", cStudentProfile.getPaymentPending());
                cv.put("MName", cStudentProfile.getMName());
                cv.put("DateOfAdmission", cStudentProfile.getDateOfAdmission());
                cv.put("FName", cStudentProfile.getFName());
                cv.put("SBEntryCode", cStudentProfile.getSBEntryCode());
                cv.put("CountryCode", cStudentProfile.getCountryCode());
                cv.put("PaymentMade", cStudentProfile.getPaymentMade());
                cv.put("Password", cStudentProfile.getPassword());
                cv.put("EmailId", cStudentProfile.getEmailId());
                cv.put("IsLoggedIn", 1);
                cv.put("Address", cStudentProfile.getAddress());
                cv.put("Pincode", cStudentProfile.getPincode());
                cv.put("ContactNo1", cStudentProfile.getContactNo1());
                cv.put("ContactNo2", cStudentProfile.getContactNo2());
                // ProfilePic is left out when null or empty, so the new row takes whatever the
                // table defines for a missing value, not an empty string.
                if (!TextUtils.isEmpty(cStudentProfile.getProfilePicUrl())) {
                    cv.put("ProfilePic", cStudentProfile.getProfilePicUrl());
                }

                // With CONFLICT_IGNORE, a row that breaks a table constraint is skipped instead of
                // raising an exception; the returned row id is kept in success.
                success = database.insertWithOnConflict("UserDetails",
                        null, cv,
                        SQLiteDatabase.CONFLICT_IGNORE);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return status;
    }

    /**
     * Reads every UserProductDetails row for the user. After the cursor is closed and the
     * connection released, it fills each product's batch list through getUserBatches, keyed by
     * user code and product code. Flags are stored as the text "true" or "false" by saveProducts
     * and compared here without regard to case.
     */
    @Override
    public ArrayList<Product> getProducts(String userCode) {
        ArrayList<Product> productArrayList = new ArrayList<>();
        String selectQuery = "SELECT * FROM UserProductDetails WHERE UserCode = ?;";

        Cursor c = null;
        try {

            c = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, new String[]{userCode});
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                do {
                    Product product = new Product();
                    product.setProductCode(c.getString(c.getColumnIndex("ProductCode")));
                    product.setProductName(c.getString(c.getColumnIndex("ProductName")));
                    product.setCustomerCode(c.getString(c.getColumnIndex("CustomerCode")));
                    product.setCourseName(c.getString(c.getColumnIndex("CourseName")));
                    // parseBoolean turns NULL or any text other than "true" into false. The next
                    // two lines call equalsIgnoreCase on the stored string, so a NULL in IsOnline
                    // or IsMonthlySubs throws. The catch then ends the loop, and only the products
                    // read before that row are returned.
                    product.setAssessment(Boolean.parseBoolean(c.getString(c.getColumnIndex("IsAssessment"))));
                    product.setOnline(c.getString(c.getColumnIndex("IsOnline")).equalsIgnoreCase("true") ? true : false);
                    product.setMonthlySubscription(c.getString(c.getColumnIndex("IsMonthlySubs")).equalsIgnoreCase("true") ? true : false);
                    product.setCourseCode(c.getString(c.getColumnIndex("CourseCode")));
                    product.setCourseDisplayName(c.getString(c.getColumnIndex("CourseDisplayName")));
                    product.setSubjectLists(c.getString(c.getColumnIndex("SubjectCodes")));
                    product.setSubscriptionType(c.getString(c.getColumnIndex("SubscriptionType")));
                    product.setValidityEndDate(c.getString(c.getColumnIndex("ValidityEndDate")));
                    product.setValidityStartDate(c.getString(c.getColumnIndex("ValidityStartDate")));
                    product.setDatabaseVersion(c.getString(c.getColumnIndex("DBVersion")));
                    product.setUserProductCode(c.getString(c.getColumnIndex("UserProductCode")));
                    productArrayList.add(product);
                } while (c.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            releaseDatabase();
        }
        // Each getUserBatches call opens and releases on its own, because this method's release
        // has already happened.
        if (productArrayList.size() > 0) {
            for (Product product : productArrayList) {
                if (product != null && product.getProductCode() != null) {
                    product.setUserBatchDetailList(getUserBatches(userCode, product.getProductCode()));
                }
            }
        }
        return productArrayList;
    }

    /**
     * When releseDatabase is false, the open made here stays counted. The caller must then call
     * releaseDatabase itself, or the connection is never closed. Returns false only if the delete
     * throws.
     */
    @Override
    public boolean deleteUserProducts(String userCode, boolean releseDatabase) {
        boolean isDeleted = true;
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            database.delete("UserProductDetails",
                    "UserCode = ?", new String[]{userCode});
        } catch (Exception ex) {
            isDeleted = false;
        } finally {
            if (releseDatabase) {
                releaseDatabase();
            }
        }
        return isDeleted;
    }

    /**
     * Replaces the user's products. All UserProductDetails rows for userCode are deleted, with
     * that open released right away. Each product is then inserted unless a row with its own user
     * code and product code already exists. The existence check uses each product's getUserCode,
     * while the delete uses the userCode argument. Within one list, a repeated user and product
     * code pair inserts only the first product.
     */
    @Override
    public boolean saveProducts(ArrayList<Product> productArrayList, String userCode) {
        boolean status = true;
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        long success = 0;
        deleteUserProducts(userCode, true);
        try {

            for (Product product : productArrayList) {
                if (!recordExists("UserProductDetails",
                        "ProductCode",
                        "UserCode = ? AND ProductCode = ?",
                        new String[]{String.valueOf(product.getUserCode()),
                                String.valueOf(product.getProductCode())})) {
                    ContentValues cv = new ContentValues();
                    cv.put("AssignedProductVersionId", product.getAssignedProductVersionId());
                    cv.put("ClassProductCode", product.getClassProductCode());
                    cv.put("ClassProductName", product.getClassProductName());
                    cv.put("CourseCode", product.getCourseCode());
                    cv.put("CourseName", product.getCourseName());
                    cv.put("CourseDisplayName", product.getCourseDisplayName());
                    cv.put("CustomerCode", product.getCustomerCode());
                    cv.put("InstallationMedia", product.getInstallationMedia());
                    // Booleans are written as the text "true" or "false", the form getProducts
                    // reads back.
                    cv.put("IsAssessment", String.valueOf(product.isAssessment()));
                    cv.put("IsOnline", product.isOnline() ? "true" : "false");
                    cv.put("IsMonthlySubs", product.isMonthlySubscription() ? "true" : "false");
                    cv.put("ProductCode", product.getProductCode());
                    cv.put("ProductName", product.getProductName());
                    cv.put("SubjectCodes", product.getSubjectLists());
                    cv.put("ProductPlatformCode", product.getProductPlatformCode());
                    cv.put("UserCode", product.getUserCode());
                    cv.put("ValidityEndDate", product.getValidityEndDate());
                    cv.put("ValidityStartDate", product.getValidityStartDate());
                    cv.put("ValidityEndDateInitial", product.getValidityEndDateInitial());
                    cv.put("SubscriptionType", product.getSubscriptionType());
                    cv.put("DBVersion", product.getDatabaseVersion());
                    cv.put("UserProductCode", product.getUserProductCode());
                    success = database.insertWithOnConflict("UserProductDetails",
                            null, cv,
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return status;
    }

    /**
     * Deletes all UserBatchDetails rows for userCode, then applies each batch by its mode. DELETE
     * removes the row matching batch code, user code and product code. Any other mode inserts the
     * row, or updates it in place if such a row already exists. Batches whose own user code
     * differs from userCode can match rows the first delete left in place.
     */
    @Override
    public boolean saveUserBatches(ArrayList<UserBatch> userBatches, String userCode) {
        boolean status = true;
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        long success = 0;
        deleteUserBatches(userCode);
        try {

            for (UserBatch userBatch : userBatches) {
                ContentValues cv = new ContentValues();
                cv.put("BatchCode", userBatch.getUserBatchCode());
                cv.put("BatchName", userBatch.getUserBatchName());
                cv.put("CenterCode", userBatch.getCenterCode());
                cv.put("CenterName", userBatch.getCenterName());
                cv.put("ClassProductCode", userBatch.getClassRoomProductCode());
                cv.put("ProductCode", userBatch.getProductCode());
                cv.put("UserCode", userBatch.getUserCode());
                // String.valueOf turns a null code into the text "null", so a batch missing one of
                // these values will not match a row where that column is NULL.
                String batchWhere = "BatchCode = ? AND UserCode = ? AND ProductCode = ?";
                String[] batchArgs = new String[]{String.valueOf(userBatch.getUserBatchCode()),
                        String.valueOf(userBatch.getUserCode()),
                        String.valueOf(userBatch.getProductCode())};
                if (userBatch.getMode() == AppScreen.Mode.DELETE) {
                    database.delete("UserBatchDetails",
                            batchWhere,
                            batchArgs);
                } else {
                    if (!recordExists("UserBatchDetails",
                            "UserCode",
                            batchWhere, batchArgs)) {

                        success = database.insertWithOnConflict("UserBatchDetails",
                                null, cv,
                                SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        success = database.updateWithOnConflict("UserBatchDetails",
                                cv,
                                batchWhere
                                , batchArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return status;
    }

    /**
     * Returns a fixed table of six pairs, with the code in [i][0] and the label in [i][1], and row
     * 0 as a "Select" placeholder. A new array is built on each call, so a caller may change it
     * without affecting later calls.
     */
    @Override
    public String[][] getLeaveReasons() {
        String reasons[][] = new String[6][2];
        reasons[0][0] = "11";
        reasons[0][1] = "Select";
        reasons[1][0] = "12";
        reasons[1][1] = "Not well";
        reasons[2][0] = "13";
        reasons[2][1] = "Out of town";
        reasons[3][0] = "14";
        reasons[3][1] = "Attending school/college lecture";
        reasons[4][0] = "15";
        reasons[4][1] = "Personal reason";
        reasons[5][0] = "06";
        reasons[5][1] = "Others";
        return reasons;
    }

    /**
     * Only the batch code, batch name and center code and name are copied from each row; product,
     * class product and user code are not read back, although saveUserBatches stores them. An
     * empty list means either no matching rows or a failed query.
     */
    @Override
    public ArrayList<UserBatch> getUserBatches(String userCode, String productCode) {
        ArrayList<UserBatch> userBatchArrayList = new ArrayList<>();
        String selectQuery = "SELECT * FROM UserBatchDetails WHERE UserCode = ? AND "
                + "ProductCode = ? ;";
        Cursor c = null;

        try {

            c = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery,
                    new String[]{userCode, productCode});
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                do {
                    UserBatch userBatch = new UserBatch();
                    userBatch.setUserBatchCode(c.getString(c.getColumnIndex("BatchCode")));
                    userBatch.setUserBatchName(c.getString(c.getColumnIndex("BatchName")));
                    userBatch.setCenterCode(c.getString(c.getColumnIndex("CenterCode")));
                    userBatch.setCenterName(c.getString(c.getColumnIndex("CenterName")));
                    userBatchArrayList.add(userBatch);
                } while (c.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            releaseDatabase();
        }
        return userBatchArrayList;

    }

    /**
     * Records a finished download by writing LocalPath, Size and DownloadState = 1 for the
     * attachment id; getMessageAttachments reads that state back as downloaded. A new row also
     * gets AttachmentID and MessageID. An existing row keeps its ids and ServerUrl, and only these
     * three columns change.
     */
    @Override
    public void saveMessageAttachment(Attachment attachment) {
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
            ContentValues cv = new ContentValues();
            cv.put("LocalPath", attachment.getLocalPath());
            cv.put("Size", attachment.getSize());
            cv.put("DownloadState", 1);
            String[] attachmentArgs = new String[]{String.valueOf(attachment.getAttachmentId())};
            if (!recordExists("MessageAttachment", "AttachmentID", "AttachmentID = ?", attachmentArgs)) {
                cv.put("AttachmentID", attachment.getAttachmentId());
                cv.put("MessageID", attachment.getMessageId());
                database.insertWithOnConflict("MessageAttachment",
                        null, cv,
                        SQLiteDatabase.CONFLICT_IGNORE);
            } else {

                database.updateWithOnConflict("MessageAttachment", cv, "AttachmentID = ?"
                        , attachmentArgs, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releaseDatabase();
        }


    }

    /**
     * Inserts or updates one message, keyed by MessageID together with UserID. ModifiedDateTime is
     * set to the message's own date, and IsRead is not written, so an update keeps the stored read
     * flag. saveMessages, by contrast, resets that flag.
     */
    @Override
    public void saveMessage(Message2 message) {
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
            ContentValues cv = new ContentValues();
            cv.put("MessageID", message.getMessageId());
            cv.put("ParentMessageId", message.getParentMessageId());
            cv.put("Title", message.getTitle());
            cv.put("RollName", message.getRoleName());
            cv.put("SubTitle", message.getSubTitle());
            cv.put("Content", message.getContent());
            cv.put("AttachmentUrl", message.getAttachmentUrl());
            cv.put("DateTime", message.getDate());
            cv.put("ModifiedDateTime", message.getDate());
            cv.put("UserID", message.getUserID());
            cv.put("MessageUserId", message.getMessageUserId());
            cv.put("IsReply", toInt(message.isReply()));
            cv.put("IsDeleted", toInt(message.isDeleted()));
            cv.put("IsSync", toInt(message.isSync()));
            cv.put("SendStatus", message.getSendStatus());
            cv.put("AttachmentCount", message.getAttachmentCount());
            // The key values are bound as text, so the same pair decides both the existence check
            // and the update that follows.
            String[] messageArgs = new String[]{String.valueOf(message.getMessageId()), String.valueOf(message.getUserID())};
            if (!recordExists("Message", "MessageID", "MessageID = ?  AND UserID = ?", messageArgs)) {
                database.insertWithOnConflict("Message",
                        null, cv,
                        SQLiteDatabase.CONFLICT_IGNORE);
            } else {

                database.updateWithOnConflict("Message", cv, "MessageID = ?  AND UserID = ?"
                        , messageArgs, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Sets DBVersion for one user and product pair, which getProducts returns as the product's
     * database version. If no row matches, nothing changes and no error is reported.
     */
    @Override
    public void updateProductVersion(String versionId, String userCode, String productCode) {
        SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues cv = new ContentValues();
            cv.put("DBVersion", versionId);

            database.updateWithOnConflict("UserProductDetails", cv,
                    "UserCode = ? And ProductCode = ?"
                    , new String[]{userCode, productCode}, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Inserts or updates a batch of messages and their attachments under one open, so every nested
     * recordExists reuses the writable handle. Unlike saveMessage, it writes each message's own
     * modified date and sets IsRead to 0 on every message it touches, so saving a message again
     * marks it unread. There is no transaction, so an exception ends the loop with earlier
     * messages already written.
     */
    @Override
    public void saveMessages(CopyOnWriteArrayList<Message2> messages) {
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
            for (int i = 0; i < messages.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("MessageID", messages.get(i).getMessageId());
                cv.put("ParentMessageId", messages.get(i).getParentMessageId());
                cv.put("Title", messages.get(i).getTitle());
                cv.put("RollName", messages.get(i).getRoleName());
                cv.put("SubTitle", messages.get(i).getSubTitle());
                cv.put("Content", messages.get(i).getContent());
                cv.put("AttachmentUrl", messages.get(i).getAttachmentUrl());
                cv.put("DateTime", messages.get(i).getDate());
                cv.put("ModifiedDateTime", messages.get(i).getModifiedDate());
                cv.put("UserID", messages.get(i).getUserID());
                cv.put("MessageUserId", messages.get(i).getMessageUserId());
                cv.put("IsReply", toInt(messages.get(i).isReply()));
                cv.put("IsDeleted", toInt(messages.get(i).isDeleted()));
                cv.put("IsSync", toInt(messages.get(i).isSync()));
                cv.put("IsRead", 0);

                String[] messageArgs = new String[]{String.valueOf(messages.get(i).getMessageId()),
                        String.valueOf(messages.get(i).getUserID())};
                if (!recordExists("Message", "MessageID", "MessageID = ?  AND UserID = ?", messageArgs)) {
                    database.insertWithOnConflict("Message",
                            null, cv,
                            SQLiteDatabase.CONFLICT_IGNORE);
                } else {

                    database.updateWithOnConflict("Message", cv, "MessageID = ?  AND UserID = ?"
                            , messageArgs, SQLiteDatabase.CONFLICT_IGNORE);
                }

                ArrayList<Attachment> attachmentList = messages.get(i).getAttachmentList();
                // A null attachment list is treated like an empty one, and the message is saved
                // without attachments.
                if (attachmentList != null && attachmentList.size() > 0) {
                    for (int j = 0; j < attachmentList.size(); j++) {
                        ContentValues attachmentnContentValues = new ContentValues();
                        attachmentnContentValues.put("MessageID", attachmentList.get(j).getMessageId());
                        attachmentnContentValues.put("ServerUrl", attachmentList.get(j).getServerUrl());
                        attachmentnContentValues.put("Size", attachmentList.get(j).getSize());
                        String[] attachmentArgs = new String[]{String.valueOf(attachmentList.get(j).getMessageId()),
                                String.valueOf(attachmentList.get(j).getServerUrl())};
                        // Attachments are matched on MessageID plus ServerUrl, and only MessageID,
                        // ServerUrl and Size are written. LocalPath and DownloadState set by
                        // saveMessageAttachment therefore survive an update here.
                        if (!recordExists("MessageAttachment", "MessageID",
                                "MessageID = ?  AND ServerUrl = ?", attachmentArgs)) {
                            database.insertWithOnConflict("MessageAttachment",
                                    null, attachmentnContentValues,
                                    SQLiteDatabase.CONFLICT_IGNORE);
                        } else {

                            database.updateWithOnConflict("MessageAttachment", attachmentnContentValues, "MessageID = ?  AND ServerUrl = ?"
                                    , attachmentArgs, SQLiteDatabase.CONFLICT_IGNORE);
                        }

                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releaseDatabase();
        }

    }

    /**
     * Matches on the message id alone across all users, unlike the MessageID plus UserID key used
     * by the save methods. The early return still runs the finally block, so the cursor is closed
     * and the open released.
     */
    @Override
    public boolean messageExists(String messageId) {
        String selectQuery = "select MessageId from Message where MessageId = ?";
        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, new String[]{messageId});
            if (cursor.moveToFirst()) {
                return true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            releaseDatabase();
        }
        return false;
    }

    /**
     * Called from inside the cursor loops of getReplies and getMessages while their cursor and
     * open are still held. Its own release therefore only lowers the counter, and the outer cursor
     * stays usable. AttachmentID is read as an int, and DownloadState 1 marks the attachment as
     * downloaded.
     */
    private ArrayList<Attachment> getMessageAttachments(String messageId) {
        ArrayList<Attachment> attachmentArrayList = new ArrayList<>();
        String selectQuery = "select * From MessageAttachment where MessageID = ?";
        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, new String[]{messageId});
            if (cursor.moveToFirst()) {
                do {
                    Attachment attachment = new Attachment();
                    attachment.setAttachmentId(cursor.getInt(cursor.getColumnIndex("AttachmentID")));
                    attachment.setMessageId(cursor.getString(cursor.getColumnIndex("MessageID")));
                    attachment.setServerUrl(cursor.getString(cursor.getColumnIndex("ServerUrl")));
                    attachment.setLocalPath(cursor.getString(cursor.getColumnIndex("LocalPath")));
                    attachment.setSize(cursor.getString(cursor.getColumnIndex("Size")));
                    attachment.setDownloaded(isWritableMode(cursor.getInt(cursor.getColumnIndex("DownloadState"))));
                    attachmentArrayList.add(attachment);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            releaseDatabase();
        }
        return attachmentArrayList;
    }

    /**
     * Copies each message's DateTime into ModifiedDateTime for every row in the table. This
     * discards the separate modified dates written by saveMessages, so getMessages and getReplies
     * then filter and sort on the original dates.
     */
    @Override
    public void resetModifiedDateTime() {
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
            database.execSQL("UPDATE Message SET ModifiedDateTime = DateTime");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Sets IsRead on every row with this MessageID, whatever its UserID. If no such row exists,
     * nothing is written.
     */
    @Override
    public void updateReadState(String messageId, boolean isRead) {
        try {
            SQLiteDatabase database = openDatabase(DATABASE_OPEN_MODE_WRITABLE);

            ContentValues cv = new ContentValues();
            cv.put("IsRead", toInt(isRead));
            if (recordExists("Message", "MessageID", "MessageID = ?", new String[]{messageId})) {
                database.updateWithOnConflict("Message", cv, "MessageID = ?"
                        , new String[]{messageId}, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Returns the messages whose ParentMessageId equals messageId, in ascending order of the
     * stored ModifiedDateTime values. Each message gets its attachment list from a nested query,
     * and a failed query yields an empty list.
     */
    @Override
    public CopyOnWriteArrayList<Message2> getReplies(String messageId) {
        CopyOnWriteArrayList<Message2> messages = new CopyOnWriteArrayList<>();
        String selectQuery = "select * from Message where ParentMessageId = ?"
                + " order by ModifiedDateTime ";
        Cursor cursor = null;
        try {

            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, new String[]{messageId});
            if (cursor.moveToFirst()) {
                do {
                    Message2 msg = new Message2();
                    msg.setMessageId(cursor.getString(cursor.getColumnIndex("MessageID")));
                    msg.setParentMessageId(cursor.getString(cursor.getColumnIndex("ParentMessageId")));
                    msg.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
                    msg.setRoleName(cursor.getString(cursor.getColumnIndex("RollName")));
                    msg.setSubTitle(cursor.getString(cursor.getColumnIndex("SubTitle")));
                    msg.setContent(cursor.getString(cursor.getColumnIndex("Content")));
                    msg.setDate(cursor.getString(cursor.getColumnIndex("DateTime")));
                    msg.setModifiedDate(cursor.getString(cursor.getColumnIndex("ModifiedDateTime")));
                    msg.setAttachmentUrl(cursor.getString(cursor.getColumnIndex("AttachmentUrl")));
                    String messageID = msg.getMessageId();
                    ArrayList<Attachment> mAttachmentList = getMessageAttachments(messageID);
                    msg.setAttachmentList(mAttachmentList);
                    msg.setUserID(cursor.getString(cursor.getColumnIndex("UserID")));
                    msg.setMessageUserId(cursor.getString(cursor.getColumnIndex("MessageUserId")));
                    msg.setReply(isWritableMode(cursor.getInt(cursor.getColumnIndex("IsReply"))));
                    msg.setDeleted(isWritableMode(cursor.getInt(cursor.getColumnIndex("IsDeleted"))));
                    msg.setSync(isWritableMode(cursor.getInt(cursor.getColumnIndex("IsSync"))));
                    msg.setRead(isWritableMode(cursor.getInt(cursor.getColumnIndex("IsRead"))));
                    messages.add(msg);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            releaseDatabase();
        }
        return messages;
    }

    /**
     * Returns one user's top-level messages, those with ParentMessageId '0' or NULL, whose
     * ModifiedDateTime starts with the given year and two-digit month. The newest come first, and
     * each message carries its attachments.
     */
    @Override
    public CopyOnWriteArrayList<Message2> getMessages(String userId, int month, int year) {

        CopyOnWriteArrayList<Message2> messages = new CopyOnWriteArrayList<>();
        // Builds the year-month prefix: month 3 gives the year followed by "-03", and month 11
        // gives the year followed by "-11". The "%" added at the query lets LIKE match any day and
        // time after that prefix.
        String time = month < 10 ? String.valueOf(year) + "-0" + String.valueOf(month) : String.valueOf(year) + "-" + String.valueOf(month);
        String selectQuery = "select * from Message where UserID = ? and ModifiedDateTime Like ?"
                + " and (ParentMessageId = '0' or ParentMessageId is null)"
                + " order by ModifiedDateTime DESC";
        Cursor cursor = null;
        try {

            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery,
                    new String[]{userId, time + "%"});
            if (cursor.moveToFirst()) {
                do {
                    Message2 msg = new Message2();
                    msg.setMessageId(cursor.getString(cursor.getColumnIndex("MessageID")));
                    msg.setParentMessageId(cursor.getString(cursor.getColumnIndex("ParentMessageId")));
                    msg.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
                    msg.setRoleName(cursor.getString(cursor.getColumnIndex("RollName")));
                    msg.setSubTitle(cursor.getString(cursor.getColumnIndex("SubTitle")));
                    msg.setContent(cursor.getString(cursor.getColumnIndex("Content")));
                    msg.setDate(cursor.getString(cursor.getColumnIndex("DateTime")));
                    msg.setModifiedDate(cursor.getString(cursor.getColumnIndex("ModifiedDateTime")));
                    msg.setAttachmentUrl(cursor.getString(cursor.getColumnIndex("AttachmentUrl")));
                    String messageID = msg.getMessageId();
                    ArrayList<Attachment> mAttachmentList = getMessageAttachments(messageID);
                    msg.setAttachmentList(mAttachmentList);
                    msg.setUserID(cursor.getString(cursor.getColumnIndex("UserID")));
                    msg.setMessageUserId(cursor.getString(cursor.getColumnIndex("MessageUserId")));
                    msg.setReply(isWritableMode(cursor.getInt(cursor.getColumnIndex("IsReply"))));
                    msg.setDeleted(isWritableMode(cursor.getInt(cursor.getColumnIndex("IsDeleted"))));
                    msg.setSync(isWritableMode(cursor.getInt(cursor.getColumnIndex("IsSync"))));
                    msg.setRead(isWritableMode(cursor.getInt(cursor.getColumnIndex("IsRead"))));
                    messages.add(msg);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            releaseDatabase();
        }
        return messages;
    }

    /**
     * Passes no arguments, so whereClause must hold its values as literals and contain no ?
     * placeholder.
     */
    public boolean recordExists(String tableName, String check_col_name, String whereClause) {
        return recordExists(tableName, check_col_name, whereClause, null);
    }

    /**
     * Builds SELECT COUNT(column) FROM table WHERE clause by joining the three strings, so all
     * three must be valid SQL text; only the values in whereArgs are bound. Returns true when the
     * count is above zero. COUNT on a column skips NULLs, so a matching row whose check column is
     * NULL does not count. Any failure yields false, which callers that insert on false treat as a
     * missing row.
     */
    private boolean recordExists(String tableName, String check_col_name, String whereClause, String[] whereArgs) {
        String selectQuery = "SELECT COUNT(" + check_col_name + ") FROM " + tableName
                + " WHERE " + whereClause + ";";
        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, whereArgs);
            // The aggregate yields exactly one row, so the loop body runs once.
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int count = Integer.parseInt(cursor.getString(0));
                        if (count > 0) {
                            return true;
                        }
                    } catch (Exception ex) {
                        return false;
                    }
                } while (cursor.moveToNext());
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            releaseDatabase();
        }
    }

    /**
     * Must be called once for each openDatabase call. Only the call that brings the counter to 0
     * closes the connection; inner releases leave it open for the outer caller. Both methods lock
     * on the instance, so an open and a close cannot interleave.
     */
    public synchronized void releaseDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            if (mDatabase != null) {
                mDatabase.close();
            }
        }
    }
}
