/*
 * Remembers entered text in SharedPreferences and offers it as autocomplete suggestions. Each
 * history is stored as one comma-joined string under a key in a named preferences file, newest
 * first. saveCurrent prepends the current text, and loadHistory splits the stored string into
 * mHistory, which the inner adapter reads directly. Every constructor runs setup with the package
 * name, the key "history" and a limit of 10. Calling setup again switches the file, key and limit
 * and rebuilds the adapter. Gaining focus opens the drop-down.
 */
package droid.juning.li.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class HistoryTextView extends AutoCompleteTextView implements View.OnFocusChangeListener {

    private static final String DEFAULT_KEY = "history";
    private static final int DEFAULT_RECORD_LIMIT = 10;
    private static final String SPERATOR = ",";
    /**
     * In-memory copy of the stored list, refreshed by loadHistory and read by position from the
     * adapter.
     */
    private ArrayList<String> mHistory = new ArrayList<String>();
    private String mFile;
    private String mKey;
    /**
     * Number of entries saveCurrent keeps once the stored list is full.
     */
    private int mRecordLimit;

    public HistoryTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public HistoryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HistoryTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setup(getContext().getPackageName(), DEFAULT_KEY, DEFAULT_RECORD_LIMIT);
    }

    /**
     * Order matters: the fields are set before loadHistory reads them, and the adapter is created
     * afterwards over the filled list.
     */
    public void setup(String file, String key, int limit) {
        mFile = file;
        mKey = key;
        mRecordLimit = limit;
        setOnFocusChangeListener(this);
        loadHistory();
        setAdapter(new HistoryAdapter(getContext()));
    }

    /**
     * Blank input writes nothing, and text already present is not written again, so a repeated
     * entry keeps its old position instead of moving to the front.
     */
    public void saveCurrent() {
        String history = getText().toString().trim();
        if (TextUtils.isEmpty(history)) {
            return;
        } else {
            SharedPreferences sp = getContext().getSharedPreferences(mFile, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String historyStr = sp.getString(mKey, null);
            if (!TextUtils.isEmpty(historyStr)) {
                String[] historyArray = historyStr.split(SPERATOR);
                if (!Arrays.asList(historyArray).contains(history)) {
                    // When the list is full, the new text is followed by the first limit-1 old
                    // entries; for example, with limit 3, stored "c,b,a" and input "d", the result
                    // is "d,c,b".
                    if(historyArray.length >= mRecordLimit){
                        String newHistoryStr = history;
                        for(int i = 0; i < mRecordLimit - 1; i++){
                            newHistoryStr = newHistoryStr + SPERATOR + historyArray[i];
                        }
                        editor.putString(mKey, newHistoryStr).commit();
                    } else {
                        editor.putString(mKey, history + SPERATOR + historyStr).commit();
                    }
                }
            } else {
                editor.putString(mKey, history).commit();
            }
            // Reloads even when nothing was written, keeping mHistory in step with the stored
            // string.
            loadHistory();
        }
    }

    public void loadHistory() {
        SharedPreferences sp = getContext().getSharedPreferences(mFile, Context.MODE_PRIVATE);
        String historyStr = sp.getString(mKey, null);
        mHistory.clear();
        // A missing or empty value leaves mHistory empty.
        if (!TextUtils.isEmpty(historyStr)) {
            String[] historyArray = historyStr.split(SPERATOR);
            if (historyArray.length > 0) {
                for (int i = 0; i < historyArray.length; i++) {
                    mHistory.add(historyArray[i]);
                }
            }
        }
    }

    /**
     * Clears the given file and key, then reloads this view's own file and key, so the suggestions
     * change only if they match.
     */
    public void delete(String file, String key) {
        delete(getContext(), file, key);
        loadHistory();
    }

    /**
     * An empty or null key clears the whole preferences file; otherwise only that key is removed.
     */
    public static void delete(Context context, String file, String key) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (TextUtils.isEmpty(key)) {
            editor.clear().commit();
        } else {
            editor.remove(key).commit();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Showing the drop-down on focus lets the history appear before anything is typed.
        if (hasFocus) {
            showDropDown();
        }
    }

    /**
     * Shows the mHistory entries in stored order, newest first, as plain text rows.
     */
    private class HistoryAdapter extends BaseAdapter implements Filterable {

        private LayoutInflater inflater;
        private Filter mFilter = new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults r = new FilterResults();
                ArrayList<String> filtered = new ArrayList<String>();
                for (String history : mHistory) {
                    if (history.contains(constraint)) {
                        filtered.add(history);
                    }
                }
                r.values = filtered;
                r.count = filtered.size();
                return r;
            }
        };

        private int _48dp;

        private HistoryAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Converts 48 dp to pixels for the minimum row height; for example, a density of 2.0
            // gives 96 px.
            _48dp = (int) (dm.density * 48);
        }

        @Override
        public int getCount() {
            return mHistory.size();
        }

        @Override
        public String getItem(int position) {
            return mHistory.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built in code rather than inflated from a layout, and recycled rows only
            // get new text.
            if (convertView == null) {
                TextView t = new TextView(inflater.getContext());
                t.setMinHeight(_48dp);
                t.setTextColor(Color.BLACK);
                t.setTextSize(16);
                t.setPadding(16, 0, 16, 0);
                t.setGravity(Gravity.CENTER_VERTICAL);
                convertView = t;
            }
            ((TextView) convertView).setText(getItem(position));
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

    }
}
