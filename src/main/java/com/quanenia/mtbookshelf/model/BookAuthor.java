/*
 * Holds one author; Gson fills the name and the description (from the "description" key into the
 * desc field), while id and bookId are set through setters.
 */
package com.quanenia.mtbookshelf.model;

import com.google.gson.annotations.SerializedName;

public class BookAuthor {

    private int id;

    @SerializedName("name")
    private String name;

    private int bookId;

    @SerializedName("description")
    private String desc;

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

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setDescription(String description) {
        this.desc = description;
    }

    public String getDescription() {
        return desc;
    }
}
