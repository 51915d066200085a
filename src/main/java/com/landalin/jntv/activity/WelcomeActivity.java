/*
 * Shows a full-screen welcome image for LAUNCH_DELAY ms, then opens either the guide or the main
 * screen and closes itself, choosing by a boolean preference that reads as true when absent.
 */
package com.landalin.jntv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.landalin.dingdongfm.R;

import droid.juning.li.tools.activity.FullScreenActivity;

public class WelcomeActivity extends FullScreenActivity {
    private static final String KEY_IS_FIRST_LOGIN = "is_first_login_lol";
    /**
     * 欢迎界面显示时间
     */
    private static final int LAUNCH_DELAY = 2000;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The preference file is named after the package. Until a false value is stored there,
            // every launch goes to the guide.
            boolean isFirstLogin = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean(KEY_IS_FIRST_LOGIN, true);
            if (isFirstLogin) {
                goGuide();
            } else {
                goMain();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.welcome);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        setContentView(iv);
        mHandler.sendEmptyMessageDelayed(0, LAUNCH_DELAY);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dropping the pending message stops the guide or main screen from opening after the user
        // has left during the delay.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void goGuide() {
        Intent i = new Intent(this, GuideActivity.class);
        startActivity(i);
        // Finishing here means back from the next screen does not return to this one.
        finish();
    }

    private void goMain() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }
}
