/*
 * Searches by keyword within a category chosen by radio button and lists the results in a
 * pull-to-refresh list, paging 20 rows at a time. doSearch fills a Search object with type,
 * keyword and start row, saves the keyword to a comma-joined history in SharedPreferences, stores
 * the object as mLastSearch and starts a FussSearchTask. The task calls JNTV.fuzzyQuery, groups
 * the returned arrays by object name, tags each object with a searchType number and merges them
 * into one array for SearchAdapter. That tag then chooses each row's layout and where a tap leads.
 * Changing the category clears the results and the last search.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;

import uk.co.senab.photoview.DisplayOptions;

public class SearchActivity extends NoTitleActivity implements RadioGroup.OnCheckedChangeListener,
	AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * These values are both the category selected by the radio group and the searchType tag stored
	 * in each result object; TYPE_ALL is the default when a tag is missing.
	 */
	private static final int TYPE_ALL = 0;
	private static final int TYPE_ANCHOR = 1;
	private static final int TYPE_ALBUM = 2;
	private static final int TYPE_AUDIO = 3;

	private SearchAdapter mAdapter;
	private RadioGroup mRadioGroup;
	private PullToRefreshListView mListView;
	private int mSearchType;
	/**
	 * The Search behind the latest request; pull gestures reuse it so paging continues from its
	 * startRow, and a category change sets it to null.
	 */
	private Search mLastSearch;
	private AutoCompleteTextView mSearchCondition;
	private ArrayAdapter<String> adapter_history;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		init();
	}

	private void init() {
		mSearchCondition = (AutoCompleteTextView) findViewById(R.id.et_search);
		mSearchCondition.setThreshold(1);

		SharedPreferences sp = getSharedPreferences("history_strs",0);
		// The history is read once here, so keywords saved later reach this dropdown only when
		// init runs again.
		String[] hisArrays = sp.getString("history", "").split(",");
		adapter_history = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, hisArrays);
		
		mSearchCondition.setAdapter(adapter_history);
		mSearchCondition.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
				// Every editor action, whatever its id, hides the keyboard and starts a fresh
				// search from row 0 with a new Search object.
				SearchActivity.this.hideSoftkeyboard();

				SearchActivity.this.doSearch(null, false);
				return true;
			}
		});
		
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_search);
		mRadioGroup.setOnCheckedChangeListener(this);

		mAdapter = new SearchAdapter();

		mListView = (PullToRefreshListView) findViewById(R.id.lv_search);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
	}

	//隐藏小键盘
	private void hideSoftkeyboard(){
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		doSearch(mLastSearch, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Paging needs a previous search; without one, pull-up behaves like a new search from row
		// 0.
		doSearch(mLastSearch, mLastSearch != null);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Clearing the list and the last search keeps results from one category out of the next,
		// and makes the next pull start at row 0.
		mAdapter.setData(null);
		mLastSearch = null;
		switch (checkedId) {
			case R.id.rb_all:
				mSearchType = TYPE_ALL;
				break;
			case R.id.rb_zhubo:
				mSearchType = TYPE_ANCHOR;
				break;
			case R.id.rb_album:
				mSearchType = TYPE_ALBUM;
				break;
			case R.id.rb_voice:
				mSearchType = TYPE_AUDIO;
				break;
		}
	}

	private void doSearch(Search search, boolean nextPage) {
		if (search == null) {
			search = new Search();
		}

		// The category becomes the object name sent to the server; any unmatched value falls back
		// to "All".
		switch (mSearchType) {
			case TYPE_ALL:
				search.setSearchType("All");
				break;
			case TYPE_ANCHOR:
				search.setSearchType("UserTable");
				break;
			case TYPE_ALBUM:
				search.setSearchType("D_Album");
				break;
			case TYPE_AUDIO:
				search.setSearchType("D_Audio");
				break;
			default:
				search.setSearchType("All");
				break;
		}

		// The keyword is read from the field on every call, so a page request uses the current
		// text even if it changed after the first page.
		String keyword = mSearchCondition.getText().toString();
		search.setKeyword(keyword);

		// For example, a Search at startRow 20 moves to 40, and the request covers rows 40 to 60.
		if (nextPage) {
			search.nextPage();
		} else {
			search.setStartRow(0);
		}
		
		// The history is saved on every search, including refreshes and page loads, using the
		// trimmed text.
		saveSearchHistory(mSearchCondition.getText().toString().trim());

		// This must happen before FussSearchTask is built, because its constructor captures
		// mLastSearch and its current startRow.
		mLastSearch = search;
		new FussSearchTask(this).execute(search.getSearchType(),
				search.getKeyword(), search.getStartRow(),
				search.getEndRow(), nextPage);
	}

	private void saveSearchHistory(String currentRecord) {
		SharedPreferences sp = getSharedPreferences("history_strs",
				MODE_PRIVATE);
		String save_Str = sp.getString("history", "");
		// The new keyword goes first and later copies of it are dropped; for example, a stored
		// "b,a" with current "a" gives "a,b,a", which is saved as "a,b".
		String[] hisArrays = (currentRecord + "," + save_Str).split(",");
		String currentAllRecord = hisArrays[0];
		for (int i = 1; i < hisArrays.length; i++) {
			if (!hisArrays[i].equals(currentRecord)) {
				currentAllRecord = currentAllRecord + "," + hisArrays[i];
			}
		}
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("history", currentAllRecord).commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracting one skips the header row that the pull-to-refresh list puts before the data.
		JSONObject obj = mAdapter.getItem(position - 1);
		// The tag added in handleParsedResult picks the target screen; a missing tag or TYPE_ALL
		// leads nowhere.
		int searchType = obj.optInt("searchType", TYPE_ALL);
		switch (searchType) {
			case TYPE_ANCHOR: {
				Intent intent = new Intent(this, AnchorActivity.class);
				try {
					intent.putExtra("userId", obj.getString("UserId"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}

			case TYPE_ALBUM: {
				Intent album = new Intent(this, AlbumActivity.class);
				album.putExtra("rowkey", obj.optString("RowKey"));
				album.putExtra("title", obj.optString("Name"));
				album.putExtra("creator", obj.optString("F_CRUser"));
				startActivity(album);

				break;
			}

			case TYPE_AUDIO: {
				ArrayList<Media> list = new ArrayList<Media>();
				// The player receives a one-item list and starts at index 0.
				Media media = Media.fromJSON(obj);
				list.add(media);

				Intent intent = new Intent(SearchActivity.this, PlayingNoLiveActivity.class);
				intent.putExtra("media", list);
				intent.putExtra("index", 0);
				startActivity(intent);
				break;
			}
		}
	}
	
	public void deleteSearchText(View v){
		// The field is looked up again before it is cleared, which also replaces the stored
		// reference.
		mSearchCondition = (AutoCompleteTextView) findViewById(R.id.et_search);
		mSearchCondition.setText("");
	}

	/**
	 * Runs one fuzzy query and keeps enough state to undo a failed page step on the Search it was
	 * created for.
	 */
	private class FussSearchTask extends AsyncT {

		private boolean _append;
		private Search _search;
		private int _startRow;

		public FussSearchTask(Context context) {
			super(context);
			_append = false;
			_search = mLastSearch;
			// This snapshot is the start row of this request, already advanced by nextPage when
			// paging.
			_startRow = _search != null ? _search.getStartRow() : 0;
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String objName = (String) params[0];
			String searchString = (String) params[1];
			int startRow = (Integer) params[2];
			int endRow = (Integer) params[3];
			// The parameter order (object name, keyword, start row, end row, append flag) must
			// match the call in doSearch.
			_append = (Boolean) params[4];

			return JNTV.fuzzyQuery(objName, searchString, startRow, endRow);
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			HashMap<String, JSONArray> map = new HashMap<String, JSONArray>();
			JSONObject resObj = r.optJSONObject("ResponseObject");
			if (resObj != null) {
				String[] typeArr = new String[]{"UserTable", "D_Album", "D_Audio"};
				JSONArray typeList;
				for (String type : typeArr) {
					typeList = resObj.optJSONArray(type);
					if (typeList != null && typeList.length() > 0) {
						map.put(type, typeList);
					}
				}
			}

			return map;
		}

		@Override
		public void handleParsedResult(Object r) {
			JSONArray arrAll = new JSONArray();
			JSONObject objUser;
			JSONObject objAlbum;
			JSONObject objAudio;
			// The merged order is always anchors, then albums, then audio, and each object is
			// tagged so the adapter and the click handler can tell them apart.
			if (r != null && r instanceof HashMap) {
				HashMap<String, JSONArray> map = (HashMap<String, JSONArray>) r;
				JSONArray arrUser = map.get("UserTable");
				if (arrUser != null) {
					for (int i = 0; i < arrUser.length(); i++) {
						objUser = arrUser.optJSONObject(i);
						try {
							objUser.put("searchType", TYPE_ANCHOR);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						arrAll.put(objUser);
					}
				}

				JSONArray arrAlbum = map.get("D_Album");
				if (arrAlbum != null) {
					for (int i = 0; i < arrAlbum.length(); i++) {
						objAlbum = arrAlbum.optJSONObject(i);
						try {
							objAlbum.put("searchType", TYPE_ALBUM);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						arrAll.put(objAlbum);
					}
				}

				JSONArray arrAudio = map.get("D_Audio");
				if (arrAudio != null) {
					for (int i = 0; i < arrAudio.length(); i++) {
						objAudio = arrAudio.optJSONObject(i);
						try {
							objAudio.put("searchType", TYPE_AUDIO);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						arrAll.put(objAudio);
					}
				}
			}

			// A result that is not a map gives an empty array; that clears the list on a fresh
			// search and adds nothing when appending.
			if (_append) mAdapter.appendData(arrAll);
			else mAdapter.setData(arrAll);
		}

		@Override
		public String getErrorMessage() {
			return "查询出错啦";
		}

		@Override
		public void afterAll() {
			if (mListView != null) {
				mListView.onRefreshComplete();
			}
			// The rollback happens only if this appended page failed and the Search still sits at
			// the captured row, so a newer request that moved it is not overwritten; for example,
			// a failed page at 40 goes back to 20.
			if (_append && !isResultOK() && _search != null && _search.getStartRow() == _startRow) {
				_search.setStartRow(_startRow - Search.ITEMS_PER_PAGE);
			}
		}
	}

	private class SearchAdapter extends BaseAdapter {

		/**
		 * This stays null until the first setData or appendData call; getCount treats null as zero
		 * rows.
		 */
		private JSONArray mArray;

		private void setData(JSONArray arr) {
			this.mArray = arr;
			notifyDataSetChanged();
		}

		private void appendData(JSONArray arr) {
			if (mArray == null) {
				mArray = new JSONArray();
			}

			if (arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					mArray.put(arr.optJSONObject(i));
				}
			}

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mArray == null ? 0 : mArray.length();
		}

		@Override
		public JSONObject getItem(int position) {
			// Callers must stay within getCount, since mArray is dereferenced without a null
			// check.
			return mArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.listitem_search, null);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_search);
				viewHolder.content = (TextView)convertView.findViewById(R.id.tv_search);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			JSONObject jsonObject = mAdapter.getItem(position);
			int searchType = jsonObject.optInt("searchType", TYPE_ALL);
			// Anchor rows show the Profile image and UserName; album and audio rows share the Icon
			// and Name fields.
			switch (searchType) {
				case TYPE_ANCHOR:
					String imageUrl = Dynamic.formURL(jsonObject.optString("Profile"));
					ImageLoader.getInstance().displayImage(imageUrl, viewHolder.image, DisplayOptions.imageOpts());
					viewHolder.content.setText(getItem(position).optString("UserName"));
					break;
				case TYPE_AUDIO:
				case TYPE_ALBUM:
					String albumImage = Dynamic.formURL(jsonObject.optString("Icon"));
					ImageLoader.getInstance().displayImage(albumImage, viewHolder.image, DisplayOptions.imageOpts());
					viewHolder.content.setText(getItem(position).optString("Name"));
					break;
			}
			
			return convertView;
		}
		
	}

	/**
	 * Holds the query state between pages; getEndRow is always startRow plus 20, and nextPage
	 * moves startRow forward by that amount.
	 */
	private class Search {
		private String searchType;
		private String keyword;
		private int startRow;
		private static final int ITEMS_PER_PAGE = 20;

		public String getSearchType() {
			return searchType;
		}

		public void setSearchType(String searchType) {
			this.searchType = searchType;
		}

		public String getKeyword() {
			return keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		public int getStartRow() {
			return startRow;
		}

		public void setStartRow(int startRow) {
			this.startRow = startRow;
		}

		public void nextPage() {
			startRow += ITEMS_PER_PAGE;
		}

		public int getEndRow() {
			return startRow + ITEMS_PER_PAGE;
		}
	}
	
	 /**
	  * Holds a row's image and text views, stored as the view's tag, so recycled rows skip
	  * findViewById.
	  */
	 private class ViewHolder{
		  private ImageView image;
		  private TextView content;
		 }
}
