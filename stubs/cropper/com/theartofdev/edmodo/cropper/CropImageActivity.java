/*
 * Stand-in for the image cropper library's crop screen (see CropImage): it crops nothing and
 * hands back the picture it was given.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().setData(getIntent().getData()));
        finish();
    }
}
