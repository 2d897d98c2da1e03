package com.quanenia.model;

import java.util.ArrayList;

/**
 * <p>
 * This class represent Category Details
 * </p>
 */
public class Category {
    private String mCategoryName;
    /**
     * Null until setBoardList is called, which keeps the caller's list. getBoardList returns that
     * same list, not a copy, so edits made through it change this category.
     */
    private ArrayList<Board> mBoardList;
    private String mCategoryCode;

    /**
     * Getter
     *
     * @return
     */
    public String getCategoryName() {
        return mCategoryName;
    }

    /**
     * Setter
     *
     * @param categoryName
     */
    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    /**
     * set BoardList
     *
     * @param boardList
     */
    public void setBoardList(ArrayList<Board> boardList) {
        mBoardList = boardList;
    }

    /**
     * Get CategoryCode
     *
     * @return
     */
    public String getCategoryCode() {
        return mCategoryCode;
    }

    /**
     * Set CategoryCode
     *
     * @param categoryCode
     */
    public void setCategoryCode(String categoryCode) {
        mCategoryCode = categoryCode;
    }

    /**
     * Get BoardList
     *
     * @return
     */
    public ArrayList<Board> getBoardList() {
        return mBoardList;
    }
}
