/*
 * Lets the user choose one audio file from the device's media store and returns it as a MusicBean.
 * queryMusic loads every external audio row into mMusicList, sorts it by display name and hands it
 * to MusicAdapter. Typing in the search box calls filterMusic, which gives the adapter either the
 * full list or a filtered copy. Tapping a row sets RESULT_OK with the chosen bean under "music"
 * and finishes.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

public class MusicPickActivity extends NoTitleActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    private TextView mTitle;
    private ImageView mScanBtn;
    private EditText mSearch;
    private ListView mListView;
    private MusicAdapter mAdapter;
    private List<MusicBean> mMusicList = new ArrayList<MusicBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_pick);
        mTitle = (TextView) findViewById(R.id.tv_num1_title);
        mTitle.setText(R.string.add_music);
        mScanBtn = (ImageView) findViewById(R.id.tv_broadcast);
        mSearch = (EditText) findViewById(R.id.et_search);
        mSearch.setHint(R.string.input_music_name);
        mSearch.addTextChangedListener(this);
        mListView = (ListView) findViewById(R.id.lv_music);
        mAdapter = new MusicAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
        mScanBtn.setOnClickListener(this);

        // tv_broadcast, which is also held as mScanBtn, is hidden here.
        AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);
        queryMusic();
    }

    /**
     * Clearing first keeps repeated calls from duplicating rows.
     */
    private void queryMusic() {
        MusicBean music;
        mMusicList.clear();
        Cursor c = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA }, null, null, null);
        if (c != null && c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    music = new MusicBean();
                    // The indices follow the projection order: 1 is the display name, 3 the
                    // artist, 4 the duration and 5 the file path. Columns 0 and 2 are not read.
                    music.setDisplayName(c.getString(1));
                    music.setArtist(c.getString(3));
                    music.setDuration(c.getLong(4));
                    music.setPath(c.getString(5));
                    mMusicList.add(music);
                } while (c.moveToNext());
                // Sorting only runs when there are at least two rows.
                if (mMusicList != null && mMusicList.size() > 1) {
                    Collections.sort(mMusicList, new MusicComparator());
                }
            }
        }
        // The cursor is closed whether or not it had rows. With no cursor or no rows, the adapter
        // gets an empty list.
        if (c != null) {
            c.close();
        }
        mAdapter.setData(mMusicList);
    }

    /**
     * An empty key restores the full list. Otherwise the match is a case-sensitive substring of
     * the display name, so "love" does not match "Love.mp3", and rows with no name are skipped.
     */
    private void filterMusic(String key) {
        List<MusicBean> list = null;
        if (TextUtils.isEmpty(key)) {
            list = mMusicList;
        } else if (mMusicList != null && mMusicList.size() > 0) {
            list = new ArrayList<MusicBean>();
            for (MusicBean music : mMusicList) {
                if (music.getDisplayName() == null) {
                    continue;
                }
                if (music.getDisplayName().contains(key)) {
                    list.add(music);
                }
            }
        }
        // When the full list is empty and the key is not, list stays null and the adapter keeps
        // its current data.
        if (list != null) {
            mAdapter.setData(list);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        filterMusic(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow has an action; every other id, including mScanBtn, falls to default.
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;

        default:
            break;
        }
    }

    /**
     * Holds a reference to whichever list it was last given, not a copy, and refreshes the
     * ListView on each setData.
     */
    private class MusicAdapter extends BaseAdapter {

        private List<MusicBean> mMusicList;
        private LayoutInflater mInflater;

        private MusicAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        private void setData(List<MusicBean> music) {
            this.mMusicList = music;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMusicList == null ? 0 : mMusicList.size();
        }

        @Override
        public MusicBean getItem(int position) {
            return mMusicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows, and the holder kept in the view's tag avoids repeated
            // findViewById lookups.
            H h = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_pick_music,
                        null);
                h = new H();
                h.name = (TextView) convertView.findViewById(R.id.tv_name);
                h.duration = (TextView) convertView
                        .findViewById(R.id.tv_duration);
                convertView.setTag(h);
            } else {
                h = (H) convertView.getTag();
            }

            h.name.setText(getItem(position).getDisplayName());
            // Util.millisToString formats the duration, which the media store gives in
            // milliseconds.
            h.duration.setText(Util.millisToString(getItem(position)
                    .getDuration()));
            return convertView;
        }

        private class H {
            private TextView name;
            private TextView duration;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position indexes the adapter's current list, so while a filter is active the
        // filtered item is returned.
        MusicBean music = mAdapter.getItem(position);
        Intent data = new Intent();
        data.putExtra("music", music);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Orders by display name, treating null or empty names as "", using String.compareTo, which
     * compares UTF-16 code units and is case-sensitive. For example, null, "b.mp3" and "A.mp3"
     * sort as null, "A.mp3", "b.mp3".
     */
    private class MusicComparator implements Comparator<MusicBean> {

        @Override
        public int compare(MusicBean lhs, MusicBean rhs) {
            String lname = "";
            if (TextUtils.isEmpty(lhs.getDisplayName())) {
                lname = "";
            } else {
                lname = lhs.getDisplayName();
            }

            String rname = "";
            if (TextUtils.isEmpty(rhs.getDisplayName())) {
                rname = "";
            } else {
                rname = rhs.getDisplayName();
            }
            return lname.compareTo(rname);
        }
    }
}
