/*
 * Pairs one TestAttempt with its list of QuestionResult entries, holding both by reference through
 * plain getters and setters.
 */
package com.quanenia.model;

import java.util.ArrayList;

public class QuestionBundle {
	private TestAttempt mIndividualVO;
	/**
	 * Stays null until setQuestionList runs, so getQuestionList can return null.
	 */
	private ArrayList<QuestionResult> mQuestionList;


	/**
	 * @return the mIndividualVO
	 */
	public TestAttempt getIndividualVO() {
		return mIndividualVO;
	}

	/**
	 * @param mIndividualVO the mIndividualVO to set
	 */
	public void setIndividualVO(TestAttempt mIndividualVO) {
		this.mIndividualVO = mIndividualVO;
	}

	public void setQuestionList(ArrayList<QuestionResult> questionList) {
		// Keeps the caller's list itself, so later changes to that list show through this bundle.
		this.mQuestionList = questionList;
	}
	/**
	 * @return the list
	 */
	public ArrayList<QuestionResult> getQuestionList() {
		return mQuestionList;
	}
}
