package com.quanenia.model;

import java.util.ArrayList;

/**
 * <p>
 * This class holds board
 * </p>
 */

public class Board {

    private String mBoardName;
    private String mBoardCode;
    private String mBoardDisplayName;
    /**
     * Null until setProductList is called. getProductList returns the stored list itself, not a
     * copy, so edits made through it change this board.
     */
    private ArrayList<Product> mProductList;

    /**
     * Getter
     *
     * @return
     */
    public String getBoardName() {
        return mBoardName;
    }

    /**
     * Setter
     *
     * @param boardName
     */
    public void setBoardName(String boardName) {
        mBoardName = boardName;
    }

    /**
     * setProductList
     *
     * @param productList
     */
    public void setProductList(ArrayList<Product> productList) {
        mProductList = productList;
    }

    /**
     * get ProductList
     *
     * @return
     */
    public ArrayList<Product> getProductList() {
        return mProductList;
    }

    /**
     * set BoardCode
     *
     * @param boardCode
     */
    public void setBoardCode(String boardCode) {
        mBoardCode = boardCode;
    }
}
