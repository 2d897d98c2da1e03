// Stands in for the zbar camera scanner view of me.dm7.barcodescanner:zbar 1.9.8. The served view
// loads zbar's native library when its class loads, which this host cannot do; a camera is a
// device, so this plain view takes the text of a code shown to the camera from the start
// (see decode) and reports it like the library: once per preview, until resumeCameraPreview.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;
    private boolean mPreviewing;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
        mPreviewing = true;
    }

    public void stopCamera() {
        mPreviewing = false;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
        mPreviewing = true;
    }

    /** The camera sees a code with these contents; false when no preview is scanning. */
    public boolean decode(String contents) {
        if (!mPreviewing || mResultHandler == null) {
            return false;
        }
        mPreviewing = false;
        Result result = new Result();
        result.setContents(contents);
        mResultHandler.handleResult(result);
        return true;
    }
}
