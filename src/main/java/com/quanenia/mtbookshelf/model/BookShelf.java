/*
 * Holds a named shelf with a code and its books; Gson fills the book list from the "books" key.
 * Parcelable carries only id, name, code and booksCount, so after a round trip the book list is
 * null. booksCount is set on its own and can disagree with the list size.
 */
package com.quanenia.mtbookshelf.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookShelf implements Parcelable {

    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("code")
    private String code;

    @SerializedName("books")
    private ArrayList<Book> bookDetailList;

    /**
     * Not derived from bookDetailList; it stays whatever setBooksCount last stored, 0 by default.
     */
    private int booksCount;

    public BookShelf(){}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setBooksCount(int booksCount) {
        this.booksCount = booksCount;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public int getBooksCount() {
        return booksCount;
    }


    /**
     * Mirrors writeToParcel exactly: int, string, string, int.
     */
    protected BookShelf(Parcel in) {
        id = in.readInt();
        name = in.readString();
        code = in.readString();
        booksCount = in.readInt();
    }

    public static final Creator<BookShelf> CREATOR = new Creator<BookShelf>() {
        @Override
        public BookShelf createFromParcel(Parcel in) {
            return new BookShelf(in);
        }

        @Override
        public BookShelf[] newArray(int size) {
            return new BookShelf[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the list itself, or null when the JSON had no "books" key or the shelf came from a
     * Parcel.
     */
    public ArrayList<Book> getBookDetailList() {
        return bookDetailList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(booksCount);
    }
}
