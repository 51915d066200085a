/*
 * Builds a scrollable text view in code and fills it with album details fetched by the row key
 * given in the "albumId" argument. QueryAlbumInfoT requests the D_Album row, pulls out its object
 * and writes the fields as labelled lines.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;

import org.json.JSONObject;

public final class AlbumIntroFragment extends Fragment {
	private TextView mAlbumIntro;
	private ScrollView mAlbumScroll;
	private String mAlbumId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment expects its arguments to be set, as AlbumActivity's pager adapter does.
		mAlbumId = getArguments().getString("albumId");
		mAlbumIntro = new TextView(inflater.getContext());
		mAlbumIntro.setPadding(12, 12, 12, 12);
		mAlbumIntro.setLineSpacing(0f, 1.2f);
		mAlbumIntro.setTextSize(16);
		mAlbumIntro.setTextColor(getResources().getColor(R.color.text_color));
		mAlbumScroll = new ScrollView(inflater.getContext());
		mAlbumScroll.addView(mAlbumIntro);

		// A fresh request starts each time the view is created.
		new QueryAlbumInfoT(getActivity()).execute(mAlbumId);

		return mAlbumScroll;
	}

	private class QueryAlbumInfoT extends AsyncT {

		public QueryAlbumInfoT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String albumRowkey = (String) params[0];
			return JNTV.queryByPrimarykey("D_Album", albumRowkey);
		}

		@Override
		public void handleParsedResult(Object result) {
			if ((null != result) && (result instanceof JSONObject)) {
				JSONObject data = (JSONObject) result;
				// Each field goes on its own labelled line; optString turns a missing field into
				// an empty value.
				StringBuilder sb = new StringBuilder();
				sb.append("专辑名称：").append(data.optString("Name"));
				sb.append("\n").append("分享数：").append(data.optString("ShareTimes"));
				sb.append("\n").append("简介：").append(data.optString("Brief"));
				sb.append("\n").append("标签：").append(data.optString("Label"));
				sb.append("\n").append("创建人：").append(data.optString("F_CRUserName"));
				sb.append("\n").append("创建时间：").append(data.optString("F_CRDATE"));
				mAlbumIntro.setText(sb.toString());
			}
		}

		@Override
		public Object parseResultJSON(JSONObject response) {
			JSONObject resObj = response.optJSONObject("ResponseObject");
			return resObj != null ? resObj.optJSONObject("D_Album") : null;
		}

		@Override
		public String getErrorMessage() {
			// Error text this task reports when the album query fails.
			return "查询专辑信息失败";
		}

		@Override
		public void afterAll() {
		}
	}
}
