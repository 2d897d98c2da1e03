package com.quanenia.core.session;

import android.content.Context;

import com.quanenia.model.Board;
import com.quanenia.model.Category;
import com.quanenia.model.Chapter;
import com.quanenia.model.DeviceInfo;

import java.util.ArrayList;

import lorritra.lorritra.AppScreen;

/**
 * Process-wide holder of what the screens share while the app runs: the course categories from
 * the server, the chapters of the open subject, the screen the course structure is shown for and
 * the device details sent at registration. Nothing here is stored on disk.
 */
public class AppDataProvider {

    private static AppDataProvider mInstance;

    private ArrayList<Category> mCategories = new ArrayList<>();
    private ArrayList<Chapter> mChapters = new ArrayList<>();
    private AppScreen.ScreenType mScreenType;
    private final DeviceInfo mDeviceInfo = new DeviceInfo();

    private AppDataProvider() {
    }

    /**
     * The context is not kept; every caller gets the same instance.
     */
    public static synchronized AppDataProvider getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppDataProvider();
        }
        return mInstance;
    }

    public ArrayList<Category> getCategories() {
        return mCategories;
    }

    public void setCategories(ArrayList<Category> categories) {
        mCategories = categories;
    }

    /**
     * The boards of the category with this code, or an empty list when no category has it.
     */
    public ArrayList<Board> getBoards(String categoryCode) {
        for (Category category : mCategories) {
            if (category.getCategoryCode().equals(categoryCode)) {
                return category.getBoardList();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Position of the category in getCategories(); the first one when no category has the code.
     */
    public int getCategoryIndex(String categoryCode) {
        for (int i = 0; i < mCategories.size(); i++) {
            if (mCategories.get(i).getCategoryCode().equals(categoryCode)) {
                return i;
            }
        }
        return 0;
    }

    public ArrayList<Chapter> getChapters() {
        return mChapters;
    }

    public void setChapters(ArrayList<Chapter> chapters) {
        mChapters = chapters;
    }

    /**
     * The course structure of a subject is its list of chapters.
     */
    public void setCourseStructure(ArrayList<Chapter> chapters) {
        setChapters(chapters);
    }

    public AppScreen.ScreenType getScreenType() {
        return mScreenType;
    }

    public void setScreenType(AppScreen.ScreenType screenType) {
        mScreenType = screenType;
    }

    public AppScreen.ScreenType getCurrentScreen() {
        return getScreenType();
    }

    public void setCurrentScreen(AppScreen.ScreenType screenType) {
        setScreenType(screenType);
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }
}
