/*
 * Declares the local store for a student's profile, products, batches, messages with their
 * attachments and replies, and leave reasons. Message lists are passed and returned as
 * CopyOnWriteArrayList, while products and batches use ArrayList.
 */
package com.quanenia.callback;

import com.quanenia.model.Attachment;
import com.quanenia.model.Message2;
import com.quanenia.model.Product;
import com.quanenia.model.StudentProfile;
import com.quanenia.model.UserBatch;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public interface SubjectStore {
    StudentProfile getStudentProfile(String username, String password);

    ArrayList<Product> getProducts(String userCode);

    /**
     * Filtered by month and year. Because the result is a CopyOnWriteArrayList, iteration
     * tolerates concurrent changes, but every write copies the array.
     */
    CopyOnWriteArrayList<Message2> getMessages(String userId, int month, int year);

    void saveMessageAttachment(Attachment attachment);

    void saveMessage(Message2 message);

    void updateProductVersion(String versionId, String userCode, String productCode);

    /**
     * Takes a CopyOnWriteArrayList, the same type that getMessages and getReplies return, so their
     * results can be passed straight back.
     */
    void saveMessages(CopyOnWriteArrayList<Message2> messages);

    boolean updateIsUat(int isUat, String userCode);

    boolean saveStudentProfile(StudentProfile studentProfile);

    boolean deleteUserProducts(String userCode, boolean releseDatabase);

    boolean saveUserBatches(ArrayList<UserBatch> userBatches, String userCode);


    /**
     * Returns a two-dimensional String array, so each reason's fields are read by index.
     */
    String[][] getLeaveReasons();

    ArrayList<UserBatch> getUserBatches(String userCode, String productCode);

    CopyOnWriteArrayList<Message2> getReplies(String messageId);

    void resetModifiedDateTime();

    boolean saveProducts(ArrayList<Product> products, String userCode);

    boolean messageExists(String messageId);

    boolean updateProfilePic(String userCode, String imagePath);

    void updateReadState(String messageId, boolean isRead);
}
