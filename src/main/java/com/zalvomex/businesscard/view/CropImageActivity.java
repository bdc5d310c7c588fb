package com.zalvomex.businesscard.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.core.Constants;
import com.zalvomex.businesscard.core.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes an image from the gallery (Constants.OriginImage 1) or the camera (2), crops its centre to
 * Constants.RatioX:Constants.RatioY when both are given, writes it as a JPEG in the cache dir and
 * returns its file Uri under "URI" with RESULT_OK. Anything else ends with RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity {

    private static final int RC_GALLERY = 1;
    private static final int RC_CAMERA = 2;
    private static final String STATE_CAMERA_FILE = "CameraFile";

    // File the camera app writes the photo into
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        setResult(RESULT_CANCELED);

        // After a restart the picker is already open; only the camera file is restored.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(STATE_CAMERA_FILE);
            if (path != null) cameraFile = new File(path);
            return;
        }
        try {
            if (getIntent().getIntExtra(Constants.OriginImage, 1) == 2) {
                cameraFile = File.createTempFile("camera", ".jpg", getCacheDir());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Utils.getUriFromFile(this, cameraFile));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, RC_CAMERA);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), RC_GALLERY);
            }
        } catch (Exception e) {
            // No camera/gallery app or no file to write to
            Toast.makeText(this, R.string.crop_error_reading_image, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri source = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_CAMERA && cameraFile != null) source = Uri.fromFile(cameraFile);
            else if (requestCode == RC_GALLERY && data != null) source = data.getData();
        }
        if (source == null) {
            finish();
            return;
        }
        File cropped = cropImage(source);
        if (cropped == null) {
            Toast.makeText(this, R.string.crop_error_reading_image, Toast.LENGTH_LONG).show();
        } else {
            Intent result = new Intent();
            result.putExtra("URI", Uri.fromFile(cropped));
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * Decodes the image, keeps its largest centred part with the requested ratio and writes it as
     * a JPEG. Returns null when the image can't be read or written.
     */
    private File cropImage(Uri source) {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (bitmap == null) return null;

        int ratioX = getIntent().getIntExtra(Constants.RatioX, 0);
        int ratioY = getIntent().getIntExtra(Constants.RatioY, 0);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            if ((long) width * ratioY > (long) height * ratioX) width = height * ratioX / ratioY;
            else height = width * ratioY / ratioX;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, Math.max(width, 1), Math.max(height, 1));

        try {
            File file = File.createTempFile("crop", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            if (cameraFile != null) cameraFile.delete();
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
