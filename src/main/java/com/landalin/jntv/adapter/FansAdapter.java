/*
 * Fills the rows of the parent list adapter with either the anchors the user follows or the user's
 * fans, chosen by setMode. For each row it reads the id, icon and name under User- or Fan- keys,
 * shows the photo and name, and sets the follow button's image from hasFocused. A click on the
 * button leads to login when nobody is signed in. Otherwise it starts a FocusT task, first asking
 * for confirmation, and then drops the row, when a followed anchor is unfollowed in
 * MODE_FOCUSED_BY_ME.
 */
package com.landalin.jntv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.activity.JNTVApplication;
import com.landalin.jntv.activity.LoginActivity;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;

import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

public class FansAdapter extends AnchorListAdapter {

	public static final int MODE_FOCUSED_BY_ME = 0;    	//我关注的主播
	public static final int MODE_MY_FANS = 1;    		//我的粉丝
	/**
	 * The mode defaults to followed anchors. It should be set before rows are bound, since
	 * bindViews reads it for every row.
	 */
	private int mMode = MODE_FOCUSED_BY_ME; 
	private Context mContext;
	
	public FansAdapter(Context context) {
		super(context);
    	mContext = context;
    }
	
	public void setMode(int mode) {
		mMode = mode;
	}
	
	@Override
	public void bindViews(VH holder, final JSONObject item, final int position) {
		if (item != null) {
			// In MODE_MY_FANS the row describes the fan, so the Fan- keys replace the User- keys.
			// optString returns an empty string for a missing key, so a missing key does not
			// throw.
			final String anchorId = mMode == MODE_FOCUSED_BY_ME? item.optString("UserID") : item.optString("FanID");
			String anchorIcon = mMode == MODE_FOCUSED_BY_ME? item.optString("UserIcon") : item.optString("FanIcon");
			String anchorName = mMode == MODE_FOCUSED_BY_ME? item.optString("UserName") : item.optString("FanName");
			ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(anchorIcon), holder.anchorPhoto, 
					DisplayOptions.photoOpts());
			holder.anchorName.setText(anchorName);
			// The button image reflects the follow state at bind time only. It changes when the
			// row is bound again.
			if (hasFocused(anchorId)) {
				holder.focusAnchorBtn.setImageResource(R.drawable.ic_btn_focus);
			} else {
				holder.focusAnchorBtn.setImageResource(R.drawable.ic_btn_unfocus);
			}
			holder.focusAnchorBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				@SuppressLint("NewApi")
				public void onClick(View v) {
					if (!LoginUtils.isSomeoneLogin(getContext())) {
						Intent intent = new Intent(getContext(),LoginActivity.class);
						// The flag lets the activity start even when the adapter's context is not
						// an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					} else {
						final LoginUser loginUser = ((JNTVApplication)JNTVApplication.getAppContext()).getLoginUser();
						// Confirmation is asked only when unfollowing from the followed list.
						// Following, and any click in MODE_MY_FANS, goes straight to the task.
						if (hasFocused(anchorId) && mMode == MODE_FOCUSED_BY_ME) {
							DialogUtil.oneOperationDialog(mContext,
								new DialogInterface.OnClickListener() {	
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The last argument is worked out again when the dialog is
										// confirmed: 1 while the anchor is still followed, 0
										// otherwise.
										new FocusT(getContext()).execute(loginUser.getUserId(), anchorId, hasFocused(anchorId)?1:0);
										try {
											// The row removed is the position captured when this
											// row was bound. A failed removal is only printed.
											FileUtil.jsonRemove(position, mArray);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, "确定要取消对《" + item.optString("UserName") + "》" + "的关注吗？", "确定");
						} else {
							new FocusT(getContext()).execute(loginUser.getUserId(), anchorId, hasFocused(anchorId)?1:0);
						}
					}
				}
			});
		}
	}
	
}
