/*
 * Shows a ZBar camera scanner and returns the first non-empty scan to the caller as the
 * productContentCode extra, with RESULT_OK. The camera starts in onResume, after a runtime CAMERA
 * permission request on API 23 and above, and stops in onPause. A denied permission closes the
 * screen without a result.
 */
package com.quanenia.robomateplus;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.robomateplus.holyheart.R;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class QRScannerActivity extends AppCompatActivity implements
        ZBarScannerView.ResultHandler {
    private static final int MT_PERMISSIONS_REQUEST_CAMERA = 1002;
    private ZBarScannerView mScannerView;

    @Override
    public void handleResult(Result rawResult) {
        // An empty read does not finish the activity; scanning resumes after 2000 ms.
        if (rawResult.getContents() != null
                && !TextUtils.isEmpty(rawResult.getContents())) {
            Bundle conData = new Bundle();
            conData.putString("productContentCode", rawResult.getContents());
            Intent intent = new Intent();
            intent.putExtras(conData);
            // The caller receives the scanned text in onActivityResult.
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Resume scanning after a short pause when nothing was read
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Restarts the preview with this activity as the handler, so another code can
                    // be read.
                    mScannerView.resumeCameraPreview(QRScannerActivity.this);
                }
            }, 2000);
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qr_scanner);
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        mScannerView = new ZBarScannerView(this);
        contentFrame.addView(mScannerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onResume starts it again.
        mScannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MT_PERMISSIONS_REQUEST_CAMERA:
                // A grant starts the camera. A denial, or an empty result array from an
                // interrupted request, finishes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mScannerView.startCamera();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts, so the first scan has a receiver.
        mScannerView.setResultHandler(this);
        if (Build.VERSION.SDK_INT >= 23) {
            // The literal request code 1002 must stay equal to MT_PERMISSIONS_REQUEST_CAMERA;
            // otherwise the answer falls into the default branch and is ignored.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // This runs on every resume while the permission is still missing. The answer
                // arrives in onRequestPermissionsResult, which closes the scanner on a denial.
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        1002);
            } else {
                mScannerView.startCamera();
            }
        } else {
            mScannerView.startCamera();
        }
    }
}
