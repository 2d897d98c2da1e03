package com.quanenia.callback;

import com.quanenia.model.Attachment;
import com.quanenia.model.Message2;
import com.quanenia.model.Product;
import com.quanenia.model.StudentProfile;
import com.quanenia.model.UserBatch;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Storage for the student profile, products, user batches and messages.
 */
public interface SubjectStore {
    StudentProfile getStudentProfile(String userCode, String status);

    ArrayList<Product> getProducts(String userCode);

    /**
     * Paged by page number and page size. Because the result is a CopyOnWriteArrayList, iteration
     * tolerates concurrent changes, but every write copies the array.
     */
    CopyOnWriteArrayList<Message2> getMessages(String userCode, int page, int pageSize);

    void updateAttachment(Attachment attachment);

    void saveMessage(Message2 message2);

    void updateProfile(String userName, String generationDate, String testCode);

    void saveMessages(CopyOnWriteArrayList<Message2> message2s);

    boolean deleteMessage(int messageId, String attachmentDownloaded);

    boolean saveStudentProfile(StudentProfile studentProfile);

    boolean updateReadStatus(String value, boolean status);

    boolean saveUserBatches(ArrayList<UserBatch> userBatches, String value);


    /**
     * Returns the data as a two-dimensional String array rather than model objects.
     */
    String[][] getTableData();

    ArrayList<UserBatch> getUserBatches(String key, String code);

    CopyOnWriteArrayList<Message2> getMessagesByUser(String userCode);

    void clearMessages();

    boolean saveProducts(ArrayList<Product> products, String key);

    boolean isProductAvailable(String productCode);

    boolean hasUserBatch(String userCode, String key);

    void updateSyncFlag(String code, boolean value);
}
