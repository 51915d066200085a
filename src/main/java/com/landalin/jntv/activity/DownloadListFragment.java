/*
 * Shows the download records read from DBDownload and lets the user re-queue unfinished ones.
 * onCreateView loads the records into mList and binds MyAdapter to them. MyAdapter draws each
 * record's name and progress label, and on click it broadcasts the record's fields under
 * ACTION_ADD_TASK. ScheduleBroadcastReceiver is registered in onCreate and unregistered in
 * onDestroy; it writes a new downloaded length into the matching record and refreshes the list.
 * mList is shared by the adapter and the receiver, which both run on the main thread.
 */
package com.landalin.jntv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.DBDownload;
import com.landalin.jntv.db.DownloadBean;

import java.util.List;

public final class DownloadListFragment extends ListFragment {
    /**
     * Action of the broadcast sent when an unfinished row is clicked.
     */
    static final String ACTION_ADD_TASK = "com.landalin.jntv.activity.DownloadListFragment";
    private MyAdapter adapter;
    private ScheduleBroadcastReceiver myReciver;
    public int mTypeIndex;
    /**
     * Null until onCreateView runs; getCount treats null as an empty list.
     */
    private List<DownloadBean> mList; //已完成下载队列

    public DownloadListFragment newInstance(int typeIndex) {
        mTypeIndex = typeIndex;
        DownloadListFragment fragment = new DownloadListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on the hosting activity, so onDestroy must unregister it from
        // that same activity.
        myReciver = new ScheduleBroadcastReceiver();
        final String ACTION_SCHEDULE = "com.landalin.jntv.activity.DownloadService.SCHEDULE_UPDATE";
        IntentFilter itfilter = new IntentFilter(ACTION_SCHEDULE);
        getActivity().registerReceiver(myReciver, itfilter);
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it the activity would leak the
        // receiver.
        getActivity().unregisterReceiver(myReciver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listitem_default, null);
        // Records are read once each time the view is created; later changes reach mList only
        // through the receiver.
        DBDownload dbDownload = new DBDownload(getActivity(), "11111");
        mList = dbDownload.queryAllDownloadFished();
        adapter = new MyAdapter();
        setListAdapter(adapter);
        return view;
    }


    /**
     * adapter for the finished download list
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Keeps the list empty before onCreateView has loaded mList, or when the query returns
            // null.
            if (mList == null) return 0;
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads rows straight from mList by position, so no item or id is exposed
            // here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ChildHolder childHolder;
            // View-holder pattern: a recycled row keeps its TextViews in its tag, so findViewById
            // runs only when a row is first inflated.
            if (convertView == null) {
                childHolder = new ChildHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_download, null);
                childHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                childHolder.schedule = (TextView) convertView.findViewById(R.id.tv_schedule);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }

            childHolder.title.setText(mList.get(position).getName());

            // The check compares strings, so only the exact text "1000" gets the pressed icon and
            // an empty label.
            if (mList.get(position).getDownloadedLength().equals("1000")) {
                childHolder.schedule.setBackgroundResource(R.drawable.ic_save_disc_press);
                childHolder.schedule.setText("");
            } else {
                childHolder.schedule.setBackgroundResource(R.drawable.ic_save_disc);
                // Worked example: a length of "250" gives 250 * 100 = 25000, and 25000 / 1000.0f =
                // 25.0, shown as "25.0%". A non-numeric length makes parseLong throw.
                float downloadedSchedule = Long.parseLong(mList.get(position).getDownloadedLength()) * 100 / 1000.0f;
                childHolder.schedule.setText(String.valueOf(downloadedSchedule) + "%");
            }
            // A new listener is set on every bind, so a recycled row always acts on its current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    if (mList.get(position).getDownloadedLength().equals("1000")) {
                        Toast.makeText(getActivity(), "该文件已经下载完成！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "该文件已经加入下载列表！", Toast.LENGTH_SHORT).show();

                        // The record travels as separate extras, plus "isAdd" set to true, to any
                        // receiver of ACTION_ADD_TASK.
                        Intent intent = new Intent(ACTION_ADD_TASK);
                        intent.putExtra("Code", mList.get(position).getCode());
                        intent.putExtra("Name", mList.get(position).getName());
                        intent.putExtra("SumLength", mList.get(position).getSumLength());
                        intent.putExtra("DownloadedLength", mList.get(position).getDownloadedLength());
                        intent.putExtra("FileURI", mList.get(position).getFileURI());
                        intent.putExtra("MediaID", mList.get(position).getMediaID());
                        intent.putExtra("isAdd", true);
                        getActivity().sendBroadcast(intent);
                        Log.i("frw", "onclick add");
                    }
                }
            });
            return convertView;
        }

        private class ChildHolder {
            TextView title;
            TextView schedule;
        }
    }

    class ScheduleBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // If the "Code" extra is absent, equals returns false for every record and nothing
            // changes.
            String code = intent.getStringExtra("Code");
            String downLoadedLength = intent.getStringExtra("DownloadedLength");
            Log.i("frw", "onReceive code: " + code + " length: " + downLoadedLength);
            // Only the first record whose code matches is updated; notifyDataSetChanged then
            // redraws all visible rows.
            for (int i = 0; i < mList.size(); i++) {
                DownloadBean tmpBean = mList.get(i);
                if (tmpBean.getCode().equals(code)) {
                    tmpBean.setDownloadedLength(downLoadedLength);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }

    }

}
