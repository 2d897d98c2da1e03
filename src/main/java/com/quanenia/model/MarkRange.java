package com.quanenia.model;

/**
 * Mark Range Model
 * 
 * 
 */
public class MarkRange extends Chapter{

	/**
	 * Boxed Floats start as null, so unboxing an unset bound into a float throws
	 * NullPointerException. Nothing here checks that the minimum does not exceed the maximum.
	 */
	Float minimumMarks;
	Float maximumMarks;
	String label;
	
	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}
	/**
	 * @return the minimumMarks
	 */
	public Float getMinimumMarks() {
		return minimumMarks;
	}
	/**
	 * @return the maximumMarks
	 */
	public Float getMaximumMarks() {
		return maximumMarks;
	}
	/**
	 * @param minimumMarks the minimumMarks to set
	 */
	public void setMinimumMarks(Float minimumMarks) {
		this.minimumMarks = minimumMarks;
	}
	
	/**
	 * @param maximumMarks the maximumMarks to set
	 */
	public void setMaximumMarks(Float maximumMarks) {
		this.maximumMarks = maximumMarks;
	}
	
	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
	
}
