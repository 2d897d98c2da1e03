/*
 * Holds one table-of-contents entry; Gson fills the TOC id, the title, and the start and end pages
 * as nested PageLabel objects. The id, bookId, completion status and time spent are set through
 * setters. It is not Parcelable.
 */
package com.quanenia.mtbookshelf.model;

import com.google.gson.annotations.SerializedName;

public class TocEntry {
    private int id;

    private int completeStatus;

    @SerializedName("tocid")
    private String tocId;

    /**
     * Gson matches keys exactly, so only a capitalised "Title" key fills this field; a lowercase
     * "title" leaves it null.
     */
    @SerializedName("Title")
    private String title;

    @SerializedName("startpage")
    private PageLabel startPage;

    @SerializedName("endpage")
    private PageLabel endPage;

    /**
     * With no annotation, Gson fills this from a JSON key named "pdf".
     */
    private String pdf;

    /**
     * The explicit 0 matches the default, so an entry built by Gson without this key reports no
     * time spent.
     */
    private int mTotalTimeSpent = 0;
    private int bookId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStartPage(PageLabel startPage) {
        this.startPage = startPage;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getPdf() {
        return pdf;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setEndPage(PageLabel endPage) {
        this.endPage = endPage;
    }

    public void setTocId(String tocId) {
        this.tocId = tocId;
    }

    public String getTocId() {
        return tocId;
    }

    public void setCompleteStatus(int completeStatus) {
        this.completeStatus = completeStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTotalTimeSpent(int totalTimeSpent) {
        this.mTotalTimeSpent = totalTimeSpent;
    }

    public PageLabel getStartPage() {
        return startPage;
    }

    public PageLabel getEndPage() {
        return endPage;
    }

    public int getCompleteStatus() {
        return completeStatus;
    }

    public int getTotalTimeSpent() {
        return mTotalTimeSpent;
    }

    /**
     * A static nested class, so Gson can create it without an enclosing TocEntry. It keeps the
     * numeric page number apart from the display text shown for that page.
     */
    public static class PageLabel {

        @SerializedName("pageno")
        private int pageNo;

        @SerializedName("display")
        private String display;

        public int getPageNo() {
            return pageNo;
        }

        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }

        public void setDisplay(String display) {
            this.display = display;
        }

        public String getDisplay() {
            return display;
        }
    }
}
