// Stands in for zbar's scan result of me.dm7.barcodescanner:zbar 1.9.8: the code's contents.
package me.dm7.barcodescanner.zbar;

public class Result {

    private String mContents;

    public void setContents(String contents) {
        mContents = contents;
    }

    public String getContents() {
        return mContents;
    }
}
