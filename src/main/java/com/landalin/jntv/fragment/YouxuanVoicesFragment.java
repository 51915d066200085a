/*
 * Shows a grid of recommended audio items, redraws it whenever the shared audio service reports a
 * change, and opens a player with the whole list when one is tapped. onCreate takes the
 * AudioServiceController singleton. onResume registers this fragment as an IAudioPlayer, redraws
 * the grid and starts a GetYouxuanT subclass for the "D_Audio" set; onPause unregisters it, so
 * updates arrive only between those two calls. The fetched array lives in the adapter, and
 * onItemClick rebuilds Media objects from it.
 */
package com.landalin.jntv.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.PlayingNoLiveActivity;
import com.landalin.jntv.activity.RecommendAudioActivity;
import com.landalin.jntv.adapter.VoiceAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.task.GetYouxuanT;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.interfaces.IAudioPlayer;

public class YouxuanVoicesFragment  extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, IAudioPlayer {
	private GridView mGridView;
	private TextView mTitle;
	private Button mMoreButton;
	private VoiceAdapter mAdapter;
	
	private String userId;
	private String categoryList;
	
	/**
	 * Shared controller taken once in onCreate; this fragment registers and unregisters itself
	 * with it as the lifecycle moves.
	 */
	private AudioServiceController mController;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mController = AudioServiceController.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_youxuan_voices, null);
		mTitle = (TextView)rootView.findViewById(R.id.tv_title);
		mTitle.setText("优选声音");
		mMoreButton = (Button)rootView.findViewById(R.id.btn_more);
		mMoreButton.setOnClickListener(this);
		
		mAdapter = new VoiceAdapter(getActivity(),3);
		
		mGridView = (GridView)rootView.findViewById(R.id.gv_noscroll);
		
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(mAdapter);
		//自己的频道类目id
		categoryList = ((JNTVApplication)getActivity().getApplication()).getLoginUser().getCategoryList();
		return rootView;
	}
	
	/**
	 * mAdapter is null until onCreateView runs, so a refresh before then does nothing.
	 */
	private void refresh() {
		if(mAdapter != null) 
			mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mController.addAudioPlayer(this);
		refresh();
		LoginUser user = ((JNTVApplication)getActivity().getApplication()).getLoginUser();
		userId = user.getUserId();
		// Passes the set name, the cached category list, 0 and 9, then the user id; "D_Audio" is
		// also the key read back in handleParsedResult.
		new GetYouxuanAudiosT(getActivity()).execute("D_Audio", categoryList, 0, 9,userId);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with addAudioPlayer in onResume so the fragment is not left registered while
		// paused.
		mController.removeAudioPlayer(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_more:
			((JNTVApplication)getActivity().getApplication()).getLoginUser().getCategoryList();
			Intent intent = new Intent(getActivity(),RecommendAudioActivity.class);
			intent.putExtra("title", "优选声音");
			intent.putExtra("method", "getRecommands");
			//01 栏目id
			intent.putExtra("01", "D_Audio");
			intent.putExtra("02", 1);
			//03 获取起始位置 
			intent.putExtra("03", 0);
			//04 获取结束位置
			intent.putExtra("04", Integer.MAX_VALUE);
			
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The empty catch swallows any error from reading the array or from Media.fromJSON, so one
		// bad entry means no player opens.
		try {
			ArrayList<Media> mediaList = new ArrayList<Media>();
			
			JSONArray array = mAdapter.getAudios();
			// Before data arrives the adapter has nothing, so taps do nothing.
			if(array == null || array.length() <= 0)
				return;
			
			JSONObject jsonAudio = null;
			Media media = null;
			// Converts every entry, not only the tapped one, so the player gets the full list; for
			// example, tapping the third of nine items sends nine Media with index 2.
			for(int i = 0;i < array.length();i++) {
				jsonAudio = array.getJSONObject(i);
				media = Media.fromJSON(jsonAudio);
				mediaList.add(media);
			}
			
			Intent intent = new Intent();
			intent.putExtra("media", mediaList);
			intent.putExtra("index", position);
			intent.setClass(getActivity(), PlayingNoLiveActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void update() {
		refresh();
	}

	/**
	 * Progress ticks are ignored; only update() redraws the grid.
	 */
	@Override
	public void updateProgress() {
	}
	
	/**
	 * Opens the player with a single Media under "media" and no "index" extra.
	 */
	private void schedulePlayLiveMedia(Media media) {
		Intent intent = new Intent();
		intent.putExtra("media", media);
		intent.setClass(getActivity(), PlayingNoLiveActivity.class);
		startActivity(intent);
	}
	
	private class GetYouxuanAudiosT extends GetYouxuanT {

		public GetYouxuanAudiosT(Context context) {
			super(context);
		}

		@Override
		public void handleParsedResult(Object result) {
			if(result != null && (result instanceof HashMap)) {
				HashMap<String,JSONArray> allResults = (HashMap<String,JSONArray>)result;
				JSONArray audios = allResults.get("D_Audio");
				mAdapter.setAudios(audios);
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public String getErrorMessage() {
			// Keeps GetYouxuanT's own message.
			return super.getErrorMessage();
		}
	}
}
