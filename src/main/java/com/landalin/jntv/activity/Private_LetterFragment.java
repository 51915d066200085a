/*
 * Shows a pull-to-refresh list of placeholder rows whose number depends on the integer given to
 * newInstance. The value is kept in a field, and onCreateView builds SampleListAdapter from it;
 * the adapter fills the fragment's string list and inflates the same private letter row layout for
 * each row. Pulling in either direction starts FinishRefresh, which only ends the refresh
 * animation, so the rows never change after the view is built.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landalin.dingdongfm.R;

import java.util.ArrayList;

public class Private_LetterFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Selects both how many placeholder rows the adapter adds and which branch getView takes; it
     * must be set through setDateOffset or newInstance before onCreateView builds the adapter,
     * because it is read there and in every getView call.
     */
    private int mDateOffset;

    private PullToRefreshListView mListView;
    private SampleListAdapter mAdapter;
    /**
     * Backing list read by the adapter's count and item methods; the adapter constructor appends
     * to it, and nothing in this class removes entries.
     */
    private ArrayList<String> mListItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * For example, newInstance(1) later yields five rows, Item 1 to Item 5, once the view is
     * created.
     */
    public static Private_LetterFragment newInstance(int type){
        Private_LetterFragment fragment = new Private_LetterFragment();
        fragment.setDateOffset(type);
        return fragment;
    }

    public void setDateOffset(int dateOffset) {
        this.mDateOffset = dateOffset;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_praise,null);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.refresh_list_praise);
        // Mode BOTH enables pulling down and pulling up, and both gestures arrive at this
        // fragment's OnRefreshListener2 callbacks.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        // The adapter is created only here, so it sees whatever offset was set before the view was
        // built.
        mAdapter = new SampleListAdapter(mDateOffset);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both pull directions run the same empty task, so a refresh only dismisses the indicator and
     * leaves the rows as they were.
     */
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
        //数据刷新
        FinishRefresh finishRefresh = new FinishRefresh();
        finishRefresh.execute();
    }

    public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
        FinishRefresh finishRefresh = new FinishRefresh();
        finishRefresh.execute();
    }

    /**
     * doInBackground does no work; the task exists so that onRefreshComplete runs later in
     * onPostExecute on the main thread, after the refresh callback has returned.
     */
    private class FinishRefresh extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mListView.onRefreshComplete();
        }
    }

    /*适配器类*/
    private class SampleListAdapter extends BaseAdapter {

        /**
         * Fills the fragment's list by offset: 0 appends Item 1 to Item 7, 1 appends Item 1 to
         * Item 5, and any other value appends nothing.
         */
        public SampleListAdapter(int dateOffset){
            switch (dateOffset){
                case 0:
                    for(int i = 1;i<=7;i++){
                        mListItems.add("Item " + Integer.toString(i));
                    }
                    break;
                case 1:
                    for(int i = 1;i<=5;i++){
                        mListItems.add("Item " + Integer.toString(i));
                    }
                    break;
                default: break;
            }

        }

        public int getCount() {
            return mListItems.size();
        }

        public Object getItem(int position) {
            return mListItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The branch is chosen by the fragment's offset, not by position; each branch inflates
            // the same row layout and caches the head image view in a ViewHolder tag, so a
            // recycled row skips findViewById.
            switch (mDateOffset) {
                case 0:
                    if (null == convertView) {
                        holder = new ViewHolder();
                        LayoutInflater lif = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (position == 0) {
                            convertView = lif.inflate(R.layout.listitem_private_letter_1, null);
                        } else if (position == 1) {
                            convertView = lif.inflate(R.layout.listitem_private_letter_1, null);
                        } else if (position == 2) {
                            convertView = lif.inflate(R.layout.listitem_private_letter_1, null);
                        } else {
                            convertView = lif.inflate(R.layout.listitem_private_letter_1, null);
                        }
                        holder.head = (ImageView) convertView.findViewById(R.id.head);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();

                    }

                    break;
                case 1:
                    if (null == convertView) {
                        holder = new ViewHolder();
                        LayoutInflater lif = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (position == 0) {
                            convertView = lif.inflate(R.layout.listitem_private_letter_1, null);
                        } else if (position == 1) {
                            convertView = lif.inflate(R.layout.listitem_private_letter_1, null);
                        } else if (position == 2) {
                            convertView = lif.inflate(R.layout.listitem_private_letter_1, null);
                        } else {
                            convertView = lif.inflate(R.layout.listitem_private_letter_1, null);
                        }
                        holder.head = (ImageView) convertView.findViewById(R.id.head);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();

                    }
                    break;
            }

            return convertView;
        }
    }

    private class ViewHolder {
        public ImageView head;
    }
}
