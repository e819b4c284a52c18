/*
 * Crops the picture around its centre to the requested aspect ratio with no further input, whereas
 * the cropping library's activity shows a crop window the user can move and resize; with no source
 * Uri, it first opens the system picker.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Stand-in for the cropping library's screen: with no source it lets the user pick a picture,
 * then crops it around its centre to the aspect ratio, writes the crop as a JPEG in the cache
 * folder and returns its Uri; a picture that can't be read returns 204 with the error.
 */
public class CropActivity extends Activity {
    private static final int PICK_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        if (source != null) {
            crop(source);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(pick, PICK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            crop(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void crop(Uri source) {
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            if (picture == null) {
                throw new IllegalArgumentException("Not a picture: " + source);
            }
            int width = picture.getWidth();
            int height = picture.getHeight();
            if (getIntent().getBooleanExtra(CropImage.EXTRA_FIXED, false)) {
                int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
                int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
                width = Math.min(width, height * aspectX / aspectY);
                height = width * aspectY / aspectX;
            }
            Bitmap cropped = Bitmap.createBitmap(picture,
                    (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
            File target = new File(getCacheDir(), "cropped-" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(target)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        } catch (Exception ex) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, ex));
        }
        finish();
    }
}
