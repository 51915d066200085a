/*
 * Hosts a MenuFragment, passing it the incoming "mediaId" extra, under a header titled with the
 * menu-list string; the broadcast view is hidden. Leaving by the back icon or the system back key
 * first starts PlayingLiveActivity with the incoming "media" parcelable, then finishes this
 * activity.
 */
package com.landalin.jntv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.landalin.dingdongfm.R;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleFragmentActivity;

public class MenuActivity extends NoTitleFragmentActivity implements OnClickListener {
	private MenuFragment mFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		((TextView) findViewById(R.id.tv_num1_title)).setText(R.string.menuList);
		findViewById(R.id.iv_back).setOnClickListener(this);
		AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);

		Bundle bundle = new Bundle();
		// Carries the caller's "mediaId" into the fragment's arguments. A missing extra is stored
		// as null.
		bundle.putString("mediaId", getIntent().getStringExtra("mediaId"));
		mFragments = new MenuFragment();
		mFragments.setArguments(bundle);

		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// The fragment is added only on first creation; a recreated activity keeps the restored one.
			ft.add(R.id.fl_content_menu, mFragments);
			ft.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent startLive = new Intent(this,PlayingLiveActivity.class);
		// Casting to Parcelable selects the putExtra(String, Parcelable) overload, so the incoming
		// media object is forwarded unchanged.
		startLive.putExtra("media",(android.os.Parcelable) getIntent().getParcelableExtra("media"));
		startActivity(startLive);
		// super.onBackPressed runs after the live screen is started, so this activity finishes
		// while the new screen opens.
		super.onBackPressed();
	}
}
