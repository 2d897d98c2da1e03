/*
 * Gson wrapper binding two exposed lists, using field names as JSON keys.
 */
package com.quanenia.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class TestDetailBundle  {

    @Expose
    private List<TestPaper> qdet;
    @Expose
    private List<QuestionAttempt> tdet;

}
