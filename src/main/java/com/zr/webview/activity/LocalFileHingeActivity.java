/*
 * Sets the content layout and offers three public View handlers, each of which opens
 * LocalPictureActivity.
 */
package com.zr.webview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zr.webview.R;

public class LocalFileHingeActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file_hinge);

    }

    /**
     * All three handlers start the same activity with no extras, so the screen opened does not
     * depend on which one fires.
     */
    public void clickButton1(View v) {
        startActivity(new Intent(this, LocalPictureActivity.class));
    }

    public void clickButton2(View v) {
        startActivity(new Intent(this, LocalPictureActivity.class));
    }

    public void clickButton3(View v) {
        startActivity(new Intent(this, LocalPictureActivity.class));
    }
}
