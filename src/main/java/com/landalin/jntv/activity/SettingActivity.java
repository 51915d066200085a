/*
 * Settings screen with six list rows, two of which carry toggles whose values are saved per user
 * through DBUserSetting. onCreate loads the user's saved SettingBean, or builds a new one keyed by
 * the user id, and copies its only-WiFi and push values into mToggleSetting. getView draws the
 * toggles from that array, and OnToggleButtonListener writes each change back to the array and the
 * database. Row clicks clear image caches or open the reset-password and about screens, and the
 * exit button clears push and login state before opening LoginActivity. mAgency is bound to the
 * playing-state icon in onResume and unbound in onPause.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.DBUserSetting;
import com.landalin.jntv.db.SettingBean;
import com.landalin.jntv.tool.HttpUtil;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.view.AudioServiceViewAgency;

import org.videolan.vlc.BitmapCache;

public class SettingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    DBUserSetting dbUserSetting = null;
    private SettingBean mSettingBean;
    private String mUserId;

    /**
     * Toggle values indexed by list position, of which only slots 0 (only WiFi) and 2 (push) are
     * used. A value of 1 shows the switch off and 0 shows it on, so the all-zero defaults show
     * both toggles on.
     */
    private int mToggleSetting[] = new int[5];

    /**
     * Stays false until mNetCheckThread has slept 200 ms. Until then, toggle changes are not saved
     * and cannot open the WiFi dialog.
     */
    private boolean mCheckWiFi = false;
    private ImageView mLivePlayingState;
    private AudioServiceViewAgency mAgency;

    /**
     * Started once in onCreate, and its run method is the only place that sets mCheckWiFi to true.
     */
    Thread mNetCheckThread = new Thread() {
        public void run() {
            try {
                Thread.currentThread().sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCheckWiFi = true;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Binding here and unbinding in onPause ties the playing-state icon to mAgency only while
        // the screen is in the foreground.
        mAgency.bind(mLivePlayingState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAgency.unbind();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);

        mAgency = new AudioServiceViewAgency();
        mNetCheckThread.start();
        // mUserId identifies both the settings row in the database and the push alias used by the
        // push toggle.
        mUserId = ((JNTVApplication) getApplication()).getLoginUser().getUserId();
        dbUserSetting = new DBUserSetting(this, mUserId);
        mSettingBean = dbUserSetting.queryUserSetting(mUserId);
        // A null result means this user has no saved settings. A fresh bean keyed by mUserId is
        // used instead, and the toggles keep their zero defaults.
        if (null == mSettingBean) {
            mSettingBean = new SettingBean();
            mSettingBean.setID(mUserId);
        } else {
            mToggleSetting[0] = mSettingBean.getOnlyWiFi();
            mToggleSetting[2] = mSettingBean.getPushCondition();
        }

        MyAdapter adapter = new MyAdapter();

        ((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.setting);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mLivePlayingState = (ImageView) findViewById(R.id.tv_broadcast);
        ListView listView = ((ListView) findViewById(R.id.lv));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back icon behaves like the system back key.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_exit:
                // Exit clears the push alias and tags, the stored login and the application's
                // cached user. It then opens LoginActivity with gomain set to true and finishes
                // this screen.
                JPushInterface.setAliasAndTags(this, "", null, null);
                LoginUtils.clearLogin(this);
                ((JNTVApplication) getApplication()).clearLoginUser();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("gomain",true);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    private class MyAdapter extends BaseAdapter {

        /**
         * The title, icon and flag arrays run in parallel and are indexed by row position, so a
         * row must be added to all of them together. onItemClick and the mToggleSetting slots also
         * depend on these positions.
         */
        int mTitles[] = new int[]{R.string.only_wifi, R.string.clear_memory, R.string.send_set, R.string.title_activity_reset_password, R.string.check_update,
                                   R.string.about_dingdong};
        private int[] mIcons = new int[]{R.drawable.ic_only_wifi, R.drawable.ic_clear_memory, R.drawable.ic_send_set, R.drawable.ic_reset_password,
                R.drawable.ic_check_update, R.drawable.ic_about_dingdong};

        /**
         * Toggles appear on rows 0 and 2, and the top dividers on rows 0 and 3 split the list into
         * two groups.
         */
        private boolean isShowToggle[] = {true, false, true, false, false, false};
        private boolean isShowTopDivide[] = {true, false, false, true, false, false};

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and then reused, with their views cached in a ViewHolder tag
            // to avoid repeated lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SettingActivity.this)
                        .inflate(R.layout.listitem_setting, null);
                holder.iconImageView = (ImageView) convertView
                        .findViewById(R.id.iv_image);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tbnSwitch = (ToggleButton) convertView.findViewById(R.id.btn_toggle);
                holder.divide = convertView.findViewById(R.id.category_divide);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.iconImageView.setImageResource(mIcons[position]);
            holder.title.setText(mTitles[position]);
            if (isShowToggle[position]) {
                holder.tbnSwitch.setVisibility(View.VISIBLE);
                // A stored 1 unchecks the switch and any other value checks it. A new listener is
                // then attached that knows this row's position.
                holder.tbnSwitch.setChecked(mToggleSetting[position] == 1 ? false : true);
                holder.tbnSwitch.setOnCheckedChangeListener(new OnToggleButtonListener(position));
            } else {
                holder.tbnSwitch.setVisibility(View.GONE);
            }
            // The divider visibility is set on every bind, because a recycled view may come from a
            // row whose setting differed.
            holder.divide.setVisibility(isShowTopDivide[position] ? View.VISIBLE : View.GONE);
            return convertView;
        }

        private class ViewHolder {
            ImageView iconImageView;
            TextView title;
            ToggleButton tbnSwitch;
            View divide;
        }
    }

    /**
     * Only rows 1, 3 and 5 react to a click: row 1 clears the bitmap and image-loader memory
     * caches, and rows 3 and 5 open their screens. The toggle rows and the check-update row do
     * nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        switch (position) {
            case 1:
                Toast.makeText(SettingActivity.this, "正在清理缓存,请稍候!!", Toast.LENGTH_SHORT).show();
                BitmapCache.getInstance().clear();
                ImageLoader.getInstance().clearMemoryCache();
                Toast.makeText(SettingActivity.this, "清理完毕!!", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                intent = new Intent(SettingActivity.this, ResetPasswordActivity.class);
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Bound to one row position, this listener updates that row's slot, saves both toggle slots,
     * and runs the side effect tied to that position.
     */
    private class OnToggleButtonListener implements CompoundButton.OnCheckedChangeListener {
        private int position = -1;

        public OnToggleButtonListener(int childPosition) {
            position = childPosition;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A checked switch stores 0 and an unchecked one stores 1, matching the mapping in
            // getView. Both slots are written to the bean before replaceSetting, so the saved row
            // mirrors the whole array.
            if (mCheckWiFi) {
                if (isChecked) mToggleSetting[position] = 0;
                else mToggleSetting[position] = 1;
                mSettingBean.setOnlyWiFi(mToggleSetting[0]);
                mSettingBean.setPushCondition(mToggleSetting[2]);
                dbUserSetting.replaceSetting(mSettingBean);
            }
            // Turning only-WiFi on while the connection type is not TYPE_WIFI opens HttpUtil's
            // WiFi dialog, but only once mCheckWiFi is set.
            if (position == 0) {
                if ((mToggleSetting[0] == 0) && mCheckWiFi
                        && (HttpUtil.getConnectedType(SettingActivity.this) != ConnectivityManager.TYPE_WIFI)) {
                    HttpUtil.setWiFiDialog(SettingActivity.this);
                }
            }
            // The push toggle registers the user id as the push alias when switched on and clears
            // the alias and tags when switched off. Unlike the save above, this runs even before
            // mCheckWiFi is set.
            if(position == 2){
                if (isChecked) {
                    JPushInterface.setAlias(SettingActivity.this, mUserId, null);
                }else{
                    JPushInterface.setAliasAndTags(SettingActivity.this, "", null, null);
                }
            }
        }
    }
}
