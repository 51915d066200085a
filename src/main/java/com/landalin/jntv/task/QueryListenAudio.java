/*
 * Fetches a replay URL for a program segment, plays it as a one-item live playback list and then
 * opens PlayingLiveActivity. doRequest must run first, because it stores the context, program JSON
 * and source Media in fields that parseResultJSON later reads to build and play the new Media.
 */
package com.landalin.jntv.task;

import android.content.Context;
import android.content.Intent;

import com.landalin.jntv.activity.PlayingLiveActivity;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.tool.VLCTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

public class QueryListenAudio extends AsyncT {
	private Context activity;
	private Media mMedia;
	private JSONObject mProgramObject;
	/**
	 * Shared controller, obtained once when the task is built, that VLCTool uses to play the new
	 * Media.
	 */
	private AudioServiceController mController = AudioServiceController
			.getInstance();

	public QueryListenAudio(Context context) {
		super(context);
	}

	@Override
	public void handleParsedResult(Object r) {
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONObject resObj = r.optJSONObject("ResponseObject");
		if (resObj != null) {
			String reviewUrl = resObj.optString("URL");

			// Only the URL comes from the response; the title here, and the FM, picture, audio id
			// and notes copied below, all come from the Media passed as params[3].
			Media m = new Media(reviewUrl, 0l, 0l, 1, null, mMedia.getTitle(),
					"",  null, "", 0, 0, null, 0, 0);

			m.setFM(mMedia.getFM());
			m.setPictureUrl(mMedia.getPictureUrl());
			m.setAudioId(mMedia.getAudioId());
			m.setNotes(mMedia.getNotes());
			
			// Playback starts before the activity is launched, with the list holding just this
			// Media and starting at index 0.
			playPauseLiveMedia(m);

			Intent intent = new Intent(activity, PlayingLiveActivity.class);
			intent.putExtra("program_object", String.valueOf(mProgramObject));
			activity.startActivity(intent);
		}
		return null;
	}

	@Override
	public JSONObject doRequest(Object... params) {
		// Expected params: [0] a program JSONObject with SegmentID, [1] the String passed to
		// queryReviewUrl, [2] a Context, [3] a Media; any other type throws ClassCastException.
		this.activity = (Context) params[2];
		this.mProgramObject = (JSONObject) params[0];
		this.mMedia = (Media) params[3];
		return JNTV.queryReviewUrl(mProgramObject.optString("SegmentID"),
				(String) params[1]);
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void afterAll() {
	}
	
	private void playPauseLiveMedia(Media tempMedia) {
		List<Media> listMedia = new ArrayList<Media>() ;
		listMedia.add(tempMedia) ;
		VLCTool.playPauseLiveMedia(mController, listMedia, 0);
	}

}
