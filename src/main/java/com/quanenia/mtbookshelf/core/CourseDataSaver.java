/*
 * Turns a sync response into a tree of course categories, each holding boards, each holding
 * products, and passes the finished list to DataManager in a single call. The raw response string
 * is written to preferences before any parsing, and the "ludt" value is written before the
 * category walk. Because of that order, a parse failure partway through still leaves those
 * preference entries in place, but no categories reach DataManager.
 */
package com.quanenia.mtbookshelf.core;

import android.content.Context;

import com.quanenia.core.session.DataManager;
import com.quanenia.model.Board;
import com.quanenia.model.Category;
import com.quanenia.model.Product;

import java.util.ArrayList;

import lorritra.lorritra.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDataSaver {

    public void saveCourseData(String mSyncResponse, Context context) {

        // Written before the JSONObject is built, so even a malformed response is kept in
        // preferences.
        PrefUtils.putString("pref_key_user_course_data", mSyncResponse, context);

        try {
            JSONObject courseResponse = new JSONObject(mSyncResponse);

            JSONArray courseCategoryArray = courseResponse.getJSONArray("add");

            // getString throws when "ludt" is missing, which jumps to the catch block and skips
            // saving any categories.
            PrefUtils.putString("pref_key_user_course_update_time", courseResponse.getString("ludt"), context);

            ArrayList<Category> courseCategoryList = new ArrayList<>();

            for (int k = 0; k < courseCategoryArray.length(); k++) {
                JSONObject myCourseCategory = courseCategoryArray.getJSONObject(k);
                Category courseCategory = new Category();

                // Category id and name are optional and stay unset when absent, but the
                // "courseCategory" object itself must exist or getJSONObject throws.
                if (myCourseCategory.getJSONObject("courseCategory").has("id"))
                    courseCategory.setCategoryCode(myCourseCategory.getJSONObject("courseCategory").getString("id"));
                if (myCourseCategory.getJSONObject("courseCategory").has("name"))
                    courseCategory.setCategoryName(myCourseCategory.getJSONObject("courseCategory").getString("name"));

                JSONArray boardArray = myCourseCategory.getJSONArray("board");
                ArrayList<Board> boardList = new ArrayList<>();
                for (int i = 0; i < boardArray.length(); i++) {

                    JSONObject jObjBoard = boardArray.getJSONObject(i);

                    Board board = new Board();
                    // Board and course keys are required; one missing key in any entry aborts the
                    // whole parse, because the exception is caught only outside the outer loop.
                    board.setBoardCode(jObjBoard.getString("BoardCode"));
                    board.setBoardName(jObjBoard.getString("BoardName"));

                    JSONArray ProductArray = jObjBoard.getJSONArray("course");

                    ArrayList<Product> productArrayList = new ArrayList<>();
                    for (int j = 0; j < ProductArray.length(); j++) {
                        JSONObject jObjProduct = ProductArray.getJSONObject(j);
                        Product product = new Product();
                        // Every product is marked subscription type "1", and each course value
                        // fills two fields: CourseCode becomes both product and course code, and
                        // CourseName becomes both name and display name.
                        product.setSubscriptionType("1");
                        product.setProductCode(jObjProduct.getString("CourseCode"));
                        product.setProductName(jObjProduct.getString("CourseName"));
                        product.setCourseCode(jObjProduct.getString("CourseCode"));
                        product.setCourseDisplayName(jObjProduct.getString("CourseName"));
                        productArrayList.add(product);
                    }
                    board.setProductList(productArrayList);
                    boardList.add(board);
                }
                courseCategory.setBoardList(boardList);
                courseCategoryList.add(courseCategory);
            }

            // Runs only when every entry parsed, so the save is all or nothing; an empty "add"
            // array saves an empty list.
            DataManager.getInstance(context).saveCourseCategories(courseCategoryList);

        } catch (JSONException e) {
            // A failure is only printed, so the caller gets no signal that nothing was saved.
            e.printStackTrace();
        }
    }
}
