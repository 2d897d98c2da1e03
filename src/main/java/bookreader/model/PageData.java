/*
 * Plain data for one book page: its ids, numeric sequence, display label, text, assets,
 * table-of-contents id and time spent. Fields are set one at a time through setters, with no
 * validation. BookState finds pages by getPageSequence and getPageDisplaySequence.
 */
package bookreader.model;

import java.util.ArrayList;

public class PageData {

    private String thumbnailPath;
    private int mTimeSpent;
    /**
     * The display label is a string, so it can differ from the numeric pageSequence.
     * BookState.findPageIndex compares it using string equality.
     */
    private String PageDisplaySequence;
    private String pageText;
    private String pageAssets;
    private String BookID;
    private String PageID;
    /**
     * Used as the key for the database query in PageLoader and for the viewer lookups in
     * BookState. It defaults to 0, and findPageIndex treats a match whose sequence is 0 as not
     * found.
     */
    private int pageSequence;
    private int TOCID;
    private ArrayList<PageItem> mLinkColl;

    public String getBookID() {
        return this.BookID;
    }

    public void setPageSequence(int PageSequence) {
        this.pageSequence = PageSequence;
    }

    public void setBookID(String BookID) {
        this.BookID = BookID;
    }

    public String getPageID() {
        return this.PageID;
    }

    public void setTOCID(int TOCID) {
        this.TOCID = TOCID;
    }

    public void setPageID(String PageID) {
        this.PageID = PageID;
    }

    public int getPageSequence() {
        return this.pageSequence;
    }

    public void setTimeSpent(int mTimeSpent) {
        this.mTimeSpent = mTimeSpent;
    }

    public void setPageDisplaySequence(String PageDisplaySequence) {
        this.PageDisplaySequence = PageDisplaySequence;
    }

    public String getPageDisplaySequence() {
        return this.PageDisplaySequence;
    }

    public void setPageAssets(String pageAssets) {
        this.pageAssets = pageAssets;
    }

    public int getTOCID() {
        return this.TOCID;
    }

    public void setPageText(String pageText) {
        this.pageText = pageText;
    }

    public String getPageAssets() {
        return this.pageAssets;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getTimeSpent() {
        return this.mTimeSpent;
    }

}
