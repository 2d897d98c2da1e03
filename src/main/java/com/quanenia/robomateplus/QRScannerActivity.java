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

import me.a.a.b.b_2;
import me.a.a.b.c_2;

public class QRScannerActivity extends AppCompatActivity implements
        c_2.a_2 {
    /**
     * This must equal the literal passed to requestPermissions in onResume, or the answer is not
     * routed to the switch below.
     */
    private static final int MT_PERMISSIONS_REQUEST_CAMERA = 1002;
    private c_2 mScannerView;

    @Override
    public void a(b_2 rawResult) {
        // A non-empty scan is returned to the caller under "productContentCode" with RESULT_OK,
        // and the screen closes.
        if (rawResult.a() != null
                && !TextUtils.isEmpty(rawResult.a())) {
            Bundle conData = new Bundle();
            conData.putString("productContentCode", rawResult.a());
            Intent intent = new Intent();
            intent.putExtras(conData);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Resume scanning after a short pause when nothing was read
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScannerView.a(QRScannerActivity.this);
                }
            }, 2000);
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qr_scanner);
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        mScannerView = new c_2(this);
        contentFrame.addView(mScannerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.b();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MT_PERMISSIONS_REQUEST_CAMERA:
                mScannerView.a();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        // Runtime camera permission exists only from API 23. Older devices start the scanner
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // This runs on every resume while the permission is still missing. The answer
                // arrives in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        1002);
            } else {
                mScannerView.a();
            }
        } else {
            mScannerView.a();
        }
    }
}
