package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for an image-cropping library, which no registry serves: a() and a(Uri) give a builder
 * that starts CropActivity for request 203, and a(Intent) reads what it returned.
 */
public class d {
    static final int REQUEST_CODE = 203;
    static final int ERROR_RESULT_CODE = 204;
    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_ASPECT_X = "crop_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_aspect_y";
    static final String EXTRA_FIXED = "crop_fixed_aspect_ratio";
    static final String EXTRA_ERROR = "crop_error";

    /** A builder that lets the user pick the picture. */
    public static a_2 a() {
        return new a_2(null);
    }

    /** A builder that crops the given picture. */
    public static a_2 a(Uri source) {
        return new a_2(source);
    }

    /** The crop's result, or null when the activity returned nothing. */
    public static b_2 a(Intent data) {
        return data == null ? null : new b_2(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static class a_2 {
        private final Intent intent = new Intent();

        a_2(Uri source) {
            intent.putExtra(EXTRA_SOURCE, source);
        }

        /** Fixes the aspect ratio. */
        public a_2 a(boolean fixAspectRatio) {
            intent.putExtra(EXTRA_FIXED, fixAspectRatio);
            return this;
        }

        public a_2 a(int aspectX, int aspectY) {
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            return this;
        }

        /** Kept as given; this stand-in has no use for it. */
        public a_2 b(boolean value) {
            return this;
        }

        /** Kept as given; this stand-in shows no guidelines. */
        public a_2 a(CropImageView.c guidelines) {
            return this;
        }

        public void a(Activity activity) {
            activity.startActivityForResult(intent.setClass(activity, CropActivity.class), REQUEST_CODE);
        }
    }

    public static class b_2 {
        private final Uri uri;
        private final Exception error;

        b_2(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The cropped picture. */
        public Uri b() {
            return uri;
        }

        public Exception c() {
            return error;
        }
    }
}
