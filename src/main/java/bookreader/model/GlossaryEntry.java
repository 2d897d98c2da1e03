/*
 * Plain holder for one glossary entry: an id, a term and its explanation. Each is a string with a
 * getter and a setter, and none of the setters checks its value.
 */
package bookreader.model;

public class GlossaryEntry {

    private String mID, mTerm, mExplanation;

    public String getID() {
        return mID;
    }

    public void setID(String mID) {
        this.mID = mID;
    }

    public String getTerm() {
        return mTerm;
    }

    public void setTerm(String mTerm) {
        this.mTerm = mTerm;
    }

    public String getExplanation() {
        return mExplanation;
    }

    public void setExplanation(String mExplanation) {
        this.mExplanation = mExplanation;
    }

}
