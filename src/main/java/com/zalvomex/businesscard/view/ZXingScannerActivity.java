/*
 * Scans a barcode with the camera and returns its text to the caller. The scanner view fills the
 * screen. Each onResume checks the camera permission, asking for it with or without a Snackbar
 * explanation, and starts the camera once it is granted. onPause stops the camera; the first
 * decoded result also stops it and finishes the activity with the text under the QRCodeObject
 * extra.
 */
package com.zalvomex.businesscard.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.zxing.Result;
import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.core.Logger;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ZXingScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private static final String TAG = "ZXingScannerActivity";
    /**
     * Request code that ties onRequestPermissionsResult to the request made in this activity.
     */
    private static final int PERMISSION__BARCODE_CAMERA_CALLBACK = 1111;
    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Hides the action bar so the camera preview takes the whole screen.
        getSupportActionBar().hide();
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean permissionCAMERA = (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED);
        if (!permissionCAMERA) {
            // When the user has denied before, the Snackbar stays until OK is tapped, and only
            // then is the permission requested.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Snackbar.make(mScannerView,
                            R.string.camera_permission_message,
                        Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(getResources().getColor(R.color.secondaryColor))
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(ZXingScannerActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        PERMISSION__BARCODE_CAMERA_CALLBACK);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        PERMISSION__BARCODE_CAMERA_CALLBACK);
            }
        } else {
            initCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here frees the camera whenever the screen leaves the foreground; onResume
        // starts it again after checking the permission.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    public void initCamera() {
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Stop the camera preview and return the scanned text
        mScannerView.stopCamera();
        if (rawResult != null) {
            Logger.v(TAG, rawResult.getBarcodeFormat().toString() + " "
                    + rawResult.getText());
            Intent returnIntent = new Intent();
            returnIntent.putExtra("QRCodeObject", rawResult.getText());
            setResult(RESULT_OK, returnIntent);
        } else setResult(10);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION__BARCODE_CAMERA_CALLBACK) {
            // An empty result array, which an interrupted request can produce, changes nothing.
            if (grantResults.length > 0 && permissions.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.i(TAG, "Permiso de ubicación otorgado");
                    initCamera();
                } else {
                    Logger.w(TAG, "Permiso de ubicación denegado");
                    // A denial leaves through onBackPressed without setting a result, so the
                    // caller gets RESULT_CANCELED.
                    onBackPressed();
                }
            }
        }
    }
}
