/*
 * Stand-in for the image cropper library (com.theartofdev.edmodo.cropper), which no package
 * registry serves. Only what the app calls: its crop screen hands back the picture it was given,
 * uncropped.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    // Opens the crop screen on the picture; its result comes back with CROP_IMAGE_ACTIVITY_REQUEST_CODE
    public static void start(Activity activity, Uri uri) {
        activity.startActivityForResult(new Intent(activity, CropImageActivity.class).setData(uri),
                CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData());
    }

    public static class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
