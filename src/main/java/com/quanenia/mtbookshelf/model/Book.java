/*
 * Holds one book, combining fields Gson fills from JSON through SerializedName keys with local
 * state such as download flag, views, completion and time spent. It is Parcelable so it can pass
 * between Android components. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. The glossary list and author list are not written, so they come back
 * null after a parcel round trip.
 */
package com.quanenia.mtbookshelf.model;

import android.os.Parcel;
import android.os.Parcelable;

import bookreader.model.GlossaryEntry;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Book implements Parcelable {

    /**
     * Not written to the parcel, so it is lost when a Book is passed through an Intent or Bundle.
     */
    private ArrayList<GlossaryEntry> mGlossaryList;
    private String mUserID;
    private String mCourseID;
    private boolean mIsDownloaded;

    @SerializedName("isonline")
    private boolean mIsOnline;

    /**
     * Fields without SerializedName are matched by Gson using the field name itself, for example a
     * JSON key "bookViews".
     */
    private int bookViews;
    private int bookCompleteStatus;
    private int authorsCount;

    @SerializedName("totalpages")
    private int totalPages;

    private String mStartTimeOnPage;
    private int mTotalTimeSpent;
    private BookShelf bookCategory;
    private String version;
    private String metaData;
    private long tocLastUpdateTime;
    private int id;
    private int categoryId;

    @SerializedName("bookid")
    private String bookWebId;

    @SerializedName("name")
    private String name;

    /**
     * Filled from the JSON "author" array; authorsCount is a separate field and is not computed
     * from this list's size.
     */
    @SerializedName("author")
    private ArrayList<BookAuthor> bookAuthors;

    @SerializedName("baseurl")
    private String baseUrl;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("isbn")
    private String mISBN;

    @SerializedName("dburl")
    private String mDBUrl;

    @SerializedName("displayname")
    private String mBookDisplayName;

    /**
     * Has no access modifier, so classes in this package can read and write it directly as well as
     * through the accessors.
     */
    int sortOrder;

    /**
     * Leaves numbers at 0, booleans false and references null until setters or Gson fill them.
     */
    public Book() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTocLastUpdateTime(long tocLastUpdateTime) {
        this.tocLastUpdateTime = tocLastUpdateTime;
    }

    public void setBookWebId(String bookWebId) {
        this.bookWebId = bookWebId;
    }

    public void setBookAuthors(ArrayList<BookAuthor> bookAuthors) {
        this.bookAuthors = bookAuthors;
    }

    public void setDownloaded(boolean downloaded) {
        this.mIsDownloaded = downloaded;
    }

    public String getBookWebId() {
        return bookWebId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGlossaryList(ArrayList<GlossaryEntry> glossaryList) {
        this.mGlossaryList = glossaryList;
    }

    public void setOnline(boolean online) {
        this.mIsOnline = online;
    }

    public String getName() {
        return name;
    }

    public void setAuthorsCount(int authorsCount) {
        this.authorsCount = authorsCount;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public ArrayList<BookAuthor> getBookAuthors() {
        return bookAuthors;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setBookCompleteStatus(int bookCompleteStatus) {
        this.bookCompleteStatus = bookCompleteStatus;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setDbUrl(String dbUrl) {
        this.mDBUrl = dbUrl;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setIsbn(String isbn) {
        this.mISBN = isbn;
    }

    public void setTotalTimeSpent(int totalTimeSpent) {
        this.mTotalTimeSpent = totalTimeSpent;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setCourseId(String courseId) {
        this.mCourseID = courseId;
    }

    public int getBookViews() {
        return bookViews;
    }

    public void setUserId(String userId) {
        this.mUserID = userId;
    }

    public int getBookCompleteStatus() {
        return bookCompleteStatus;
    }

    public void setBookDisplayName(String bookDisplayName) {
        this.mBookDisplayName = bookDisplayName;
    }

    public long getTocLastUpdateTime() {
        return tocLastUpdateTime;
    }

    public void setStartTimeOnPage(String startTimeOnPage) {
        this.mStartTimeOnPage = startTimeOnPage;
    }

    public ArrayList<GlossaryEntry> getGlossaryList() {
        return mGlossaryList;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isDownloaded() {
        return mIsDownloaded;
    }

    public boolean isOnline() {
        return mIsOnline;
    }

    public String getDbUrl() {
        return mDBUrl;
    }

    public String getIsbn() {
        return mISBN;
    }

    public String getCourseId() {
        return mCourseID;
    }

    public String getUserId() {
        return mUserID;
    }

    public String getBookDisplayName() {
        return mBookDisplayName;
    }

    public String getStartTimeOnPage() {
        return mStartTimeOnPage;
    }

    public int getTotalTimeSpent() {
        return mTotalTimeSpent;
    }

    /**
     * Reads in the same order writeToParcel writes; a field added or moved on one side without the
     * other shifts every later value into the wrong field.
     */
    protected Book(Parcel in) {
        id = in.readInt();
        categoryId = in.readInt();
        bookWebId = in.readString();
        name = in.readString();
        version = in.readString();
        authorsCount = in.readInt();
        metaData = in.readString();
        totalPages = in.readInt();
        baseUrl = in.readString();
        thumbnail = in.readString();
        bookViews = in.readInt();
        bookCompleteStatus = in.readInt();
        tocLastUpdateTime = in.readLong();
        mCourseID = in.readString();
        mUserID = in.readString();
        // Booleans travel as strings; parseBoolean gives true only for "true", ignoring case, and
        // false for null or any other text.
        mIsDownloaded = Boolean.parseBoolean(in.readString());
        mIsOnline = Boolean.parseBoolean(in.readString());
        mISBN = in.readString();
        mDBUrl = in.readString();
        mBookDisplayName = in.readString();
        // Uses BookShelf's class loader to rebuild the shelf; that shelf's book list is not
        // parceled, so it arrives null.
        bookCategory = in.readParcelable(BookShelf.class.getClassLoader());
        sortOrder = in.readInt();
        mTotalTimeSpent = in.readInt();
    }

    /**
     * Android uses this static CREATOR field to rebuild Book objects and arrays from a Parcel.
     */
    public static final Creator<Book> CREATOR = new Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel in) {
            return new Book(in);
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(categoryId);
        dest.writeString(bookWebId);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeInt(authorsCount);
        dest.writeString(metaData);
        dest.writeInt(totalPages);
        dest.writeString(baseUrl);
        dest.writeString(thumbnail);
        dest.writeInt(bookViews);
        dest.writeInt(bookCompleteStatus);
        dest.writeLong(tocLastUpdateTime);
        dest.writeString(mCourseID);
        dest.writeString(mUserID);
        dest.writeString(Boolean.toString(mIsDownloaded));
        dest.writeString(Boolean.toString(mIsOnline));
        dest.writeString(mISBN);
        dest.writeString(mDBUrl);
        dest.writeString(mBookDisplayName);
        // A null bookCategory is written as a null marker, and readParcelable returns null for it
        // on the other side.
        dest.writeParcelable(bookCategory, flags);
        dest.writeInt(sortOrder);
        dest.writeInt(mTotalTimeSpent);
    }
}
