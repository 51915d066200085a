/*
 * Activity whose onCreate only builds a Button without adding it to any layout.
 */
package com.landalin.jntv.db;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class TestDownloadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Button(this);
    }
}
