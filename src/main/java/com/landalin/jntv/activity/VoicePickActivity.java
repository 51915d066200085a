/*
 * Lets the user pick one audio file from the device's media store, narrow the list with a text
 * filter, and then either return the file to a caller or hand it on for publishing. onCreate
 * builds the views and calls queryMusic, which loads and sorts every entry into mMusicList. Typing
 * in the search box runs filterMusic, which swaps the list the adapter holds. The ListView in
 * single-choice mode keeps the checked position, and onClick reads that position against whatever
 * list the adapter currently holds.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.MusicBean;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.videolan.vlc.Util;

public class VoicePickActivity extends NoTitleActivity implements View.OnClickListener, TextWatcher {
    private ListView mListView;
    private MusicAdapter mAdapter;
    private TextView mTitle;
    private Button mNextBtn;
    private EditText mSearch;
    private List<MusicBean> mMusicList = new ArrayList<MusicBean>();
    /**
     * Key of a boolean extra. When the extra is true, the screen returns the picked MusicBean to
     * its caller under "music" instead of opening ReleaseVoiceActivity.
     */
    public static final String fromActivity = "isFromActivity";
    private Boolean isFromActivity = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_pick);
        mTitle = (TextView) findViewById(R.id.tv_num1_title);
        mTitle.setText("选择声音");
        mNextBtn = (Button) findViewById(R.id.btn_button);
        mNextBtn.setText("发布");
        // A missing extra reads as false, so a plain launch uses the publish flow.
        isFromActivity = getIntent().getBooleanExtra(fromActivity,false);
        if (isFromActivity){
            mNextBtn.setText("确定");
        }
        mSearch = (EditText) findViewById(R.id.et_search);
        mSearch.setHint(R.string.input_music_name);
        mSearch.addTextChangedListener(this);
        mListView = (ListView) findViewById(R.id.lv_music);
        mAdapter = new MusicAdapter(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(mAdapter);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
        queryMusic();
    }

    private void queryMusic() {
        mMusicList.clear();
        // The column indexes read below follow this projection order: 1 display name, 3 artist, 4
        // duration in milliseconds, 5 file path. No selection or sort order is given, so sorting
        // is done in memory.
        Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA},
                null, null, null);
        // A null cursor or an empty result skips the loop, and the adapter then gets an empty
        // list.
        if (c != null && c.getCount() > 0 && c.moveToFirst()) {
            do {
                MusicBean music = new MusicBean();
                music.setDisplayName(c.getString(1));
                music.setArtist(c.getString(3));
                music.setDuration(c.getLong(4));
                music.setPath(c.getString(5));
                mMusicList.add(music);
            } while (c.moveToNext());

            // MusicComparator puts entries with a null or empty display name first.
            if (mMusicList != null && mMusicList.size() > 1) {
                Collections.sort(mMusicList, new MusicComparator());
            }
        }
        if (c != null) {
            c.close();
        }
        // The adapter receives mMusicList itself, so the unfiltered view shares this same list
        // object.
        mAdapter.setData(mMusicList);
    }

    /**
     * Matching is a case-sensitive substring test on the display name. For example, the filter
     * "ong" keeps "song.mp3" but "ONG" does not, and entries with a null name never match.
     */
    private void filterMusic(String filter) {
        List<MusicBean> list = null;
        if (TextUtils.isEmpty(filter)) {
            list = mMusicList;
        } else if (mMusicList != null && mMusicList.size() > 0) {
            list = new ArrayList<MusicBean>();
            for (MusicBean music : mMusicList) {
                if (music.getDisplayName() != null && music.getDisplayName().contains(filter)) {
                    list.add(music);
                }
            }
        }
        if (list != null) {
            // Positions change when the list is swapped, so an old checked position would point at
            // a different item; clearing it makes the user pick again.
            mListView.clearChoices();
            mAdapter.setData(list);
        }
    }

    /**
     * Runs the filter on every edit with the whole current text, so deleting all the text restores
     * the full list.
     */
    @Override
    public void afterTextChanged(Editable s) {
        filterMusic(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // getCheckedItemPosition gives -1 when nothing is checked, which skips the result.
                // In result mode, going back with an item checked still returns that item.
                int position = mListView.getCheckedItemPosition();
                if (isFromActivity && position >= 0) {
                    MusicBean music = mAdapter.getItem(position);
                    Intent i = new Intent();
                    i.putExtra("music", music);
                    setResult(RESULT_OK, i);
                }
                onBackPressed();
                break;
            case R.id.btn_button:
                // In result mode this button acts like back: a checked item becomes the RESULT_OK
                // data, and with nothing checked the screen closes without setting a result.
                if (isFromActivity){
                    position = mListView.getCheckedItemPosition();
                    if (isFromActivity && position >= 0) {
                        MusicBean music = mAdapter.getItem(position);
                        Intent i = new Intent();
                        i.putExtra("music", music);
                        setResult(RESULT_OK, i);
                    }
                    onBackPressed();
                    break;
                }
                // In publish mode nothing happens until an item is checked. Then the file path and
                // name go to ReleaseVoiceActivity, and this screen finishes.
                position = mListView.getCheckedItemPosition();
                if (position >= 0) {
                    MusicBean music = mAdapter.getItem(position);
                    Intent i = new Intent(this, ReleaseVoiceActivity.class);
                    i.putExtra("path", music.getPath());
                    // This drops the extension from the name. A name with no dot is passed as it is.
                    String name = music.getDisplayName();
                    int dot = name == null ? -1 : name.lastIndexOf(".");
                    i.putExtra("name", dot >= 0 ? name.substring(0, dot) : name);
                    startActivity(i);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds a reference to whichever list setData last passed, either the full list or a filtered
     * copy, and the ListView's positions index into that list.
     */
    private class MusicAdapter extends BaseAdapter {
        private Context mContext;
        private List<MusicBean> mMusicList;

        private MusicAdapter(Context context) {
            this.mContext = context;
        }

        private void setData(List<MusicBean> music) {
            this.mMusicList = music;
            notifyDataSetChanged();
        }

        /**
         * Before the first setData the list is null and the count is 0, so the ListView shows no
         * rows.
         */
        @Override
        public int getCount() {
            return mMusicList == null ? 0 : mMusicList.size();
        }

        @Override
        public MusicBean getItem(int position) {
            return mMusicList.get(position);
        }

        /**
         * Every item reports id 0; the choice logic here relies on positions, not on ids.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as VoiceItem. Only the name and duration are reset here,
            // because the single-choice ListView sets each row's checked state through Checkable.
            if (convertView == null) {
                convertView = new VoiceItem(mContext);
            }
            MusicBean item = getItem(position);
            VoiceItem v = (VoiceItem) convertView;
            v.setName(item.getDisplayName());
            // The duration is the media store value in milliseconds.
            v.setDuration(Util.millisToString(item.getDuration()));
            return convertView;
        }
    }

    /**
     * Define the order of music ListItems
     */
    private class MusicComparator implements Comparator<MusicBean> {
        /**
         * Uses plain String.compareTo, so the order is by UTF-16 code units and is case-sensitive:
         * "B.mp3" sorts before "a.mp3".
         */
        public int compare(MusicBean mi1, MusicBean mi2) {
            String str1 = TextUtils.isEmpty(mi1.getDisplayName()) ? "" : mi1.getDisplayName();
            String str2 = TextUtils.isEmpty(mi2.getDisplayName()) ? "" : mi2.getDisplayName();
            return str1.compareTo(str2);
        }
    }

    /**
     * Implementing Checkable lets the single-choice ListView mark the row directly, and the check
     * icon shows only while the row is checked.
     */
    private class VoiceItem extends FrameLayout implements Checkable {
        private TextView mName, mDuration;
        private ImageView mSelect;
        private boolean mIsChecked = false;
        private LayoutInflater mInflater;

        public VoiceItem(Context context) {
            super(context);
            this.mInflater = LayoutInflater.from(context);
            init();
        }

        private void setName(CharSequence name) {
            mName.setText(name);
        }

        private void setDuration(CharSequence duration) {
            mDuration.setText(duration);
        }

        private void init() {
            // Inflated without a parent, then added as the only child of this FrameLayout.
            View view = mInflater.inflate(R.layout.listitem_pick_music, null);
            mName = (TextView) view.findViewById(R.id.tv_name);
            mDuration = (TextView) view.findViewById(R.id.tv_duration);
            mSelect = (ImageView) view.findViewById(R.id.iv_check);
            addView(view);
        }

        /**
         * INVISIBLE keeps the icon's space, so the row layout does not shift when the check
         * changes.
         */
        private void refreshCheckState() {
            AppUtils.setViewVisibility(mSelect, isChecked() ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public boolean isChecked() {
            return mIsChecked;
        }

        @Override
        public void setChecked(boolean checked) {
            mIsChecked = checked;
            refreshCheckState();
        }

        @Override
        public void toggle() {
            setChecked(!isChecked());
        }
    }
}
