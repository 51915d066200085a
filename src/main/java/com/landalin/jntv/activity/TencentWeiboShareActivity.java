/*
 * Lets the user edit and post a share to Tencent Weibo from extras passed in the launching intent.
 * onCreate reads the share type, the image bytes (falling back to a bundled drawable), the image
 * URL, the text, the redirect URL and the music fields. It fills the form through setData only if
 * an access token is stored; otherwise it starts the authorize screen with request code 2, and
 * onActivityResult fills the form on RESULT_OK or finishes on any other result. Send calls addPic
 * with the bitmap for "typeNoPlay", or reAddWeibo with the image URL and music data for
 * "typePlay", and each path checks the token again. TencentWeiboCallBack reports the outcome and
 * closes the screen only on success.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.ShareUtil;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class TencentWeiboShareActivity extends Activity implements OnClickListener{
	private TextView mNickName;
	private EditText mShareContentText;
	private ImageView mShareImageView,mDeleteIcon;
	
	/**
	 * SHARE_BIG_TYPE picks the send path and is compared only with "typeNoPlay" and "typePlay";
	 * the other strings are intent extras passed through to the share calls.
	 */
	private String SHARE_BIG_TYPE,SHARE_CONTENT,SHARE_REDIRECT_URL,SHARE_BITMAP_PATH,SHARE_MUSIC_URL,SHARE_MUSIC_TITLE,SHARE_MUSIC_AUTHOR;
	private Bitmap SHARE_BITMAP;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tencentweibo_share);
		
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);
		
		mNickName=(TextView) findViewById(R.id.tv_name);
		mShareContentText=(EditText) findViewById(R.id.edt_share_content);
		mShareImageView=(ImageView) findViewById(R.id.iv_share_image);
		mDeleteIcon=(ImageView) findViewById(R.id.iv_image_delete);
		mDeleteIcon.setOnClickListener(this);
		
		// getExtras() is dereferenced directly, so the launching intent must carry extras,
		// including "shareType", which onClick later dereferences.
		SHARE_BIG_TYPE=this.getIntent().getExtras().getString("shareType");
		byte[ ] bitmapByte = this.getIntent().getExtras().getByteArray("bitmapInByte");
		// A missing or empty byte array falls back to the bundled drawable, so the preview and the
		// no-play share always start with a bitmap.
		if (bitmapByte == null || bitmapByte.length == 0) {
			SHARE_BITMAP = ShareUtil.drawableToBitmap(getResources().getDrawable(R.drawable.ic_dingdong));
		} else {
			SHARE_BITMAP = BitmapFactory.decodeByteArray(bitmapByte, 0,
					bitmapByte.length);
		}
		SHARE_BITMAP_PATH=this.getIntent().getStringExtra("imageUrl");
		SHARE_CONTENT=this.getIntent().getStringExtra("content");
		SHARE_REDIRECT_URL=this.getIntent().getStringExtra("redirectUrl");
		SHARE_MUSIC_URL=this.getIntent().getStringExtra("musicUrl");
		SHARE_MUSIC_AUTHOR=this.getIntent().getStringExtra("musicAuthor");
		SHARE_MUSIC_TITLE=this.getIntent().getStringExtra("musicTitle");
	
		// The token is read from persistent storage through the SDK's Util; a null or empty value
		// counts as not authorized.
		String st = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
		if (st != null && !"".equals(st)) {
			setData();
		}else{
			Toast.makeText(this, "请先授权", Toast.LENGTH_SHORT).show();
			// Request code 2 is passed, but onActivityResult does not check it, so any result
			// returned to this activity is treated as the authorization outcome.
			startActivityForResult(new Intent(TencentWeiboShareActivity.this, TencentWeiboAuthorizeActivity.class), 2);
		}
		
	}
	
	
	private void setData(){
		// The nickname comes from the same persistent storage as the token.
		mNickName.setText(Util.getSharePersistent(getApplicationContext(),"NICK"));
		mShareContentText.setText(SHARE_CONTENT);
		mShareImageView.setImageBitmap(SHARE_BITMAP);
		
		// Moves the cursor to the end of the prefilled text so the user can keep typing after it.
		mShareContentText.setSelection(mShareContentText.getText().length());
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.tv_cancel:
			onBackPressed();
			break;
		case R.id.tv_send:
			// Any share type other than the two handled sends nothing, but the keyboard is still
			// hidden.
			if(SHARE_BIG_TYPE.equals("typeNoPlay")){
				share2TencentWeiboNoPlay(SHARE_BITMAP, mShareContentText.getText().toString(), SHARE_REDIRECT_URL);
			}else if(SHARE_BIG_TYPE.equals("typePlay")){				
				share2TencentWeiboPlay(SHARE_BITMAP_PATH, mShareContentText.getText().toString(), SHARE_REDIRECT_URL, SHARE_MUSIC_URL, SHARE_MUSIC_TITLE, SHARE_MUSIC_AUTHOR);
			}
			FileUtil.hideKeyboard(TencentWeiboShareActivity.this,mShareContentText);
			break;
			
		case R.id.iv_image_delete:
			mShareImageView.setVisibility(View.GONE);
			mDeleteIcon.setVisibility(View.GONE);
			// After a delete, the no-play path passes a null bitmap and the play path a null image
			// URL to the share calls.
			SHARE_BITMAP=null;
			SHARE_BITMAP_PATH=null;
			break;
		}
	}
	
	private void share2TencentWeiboPlay(String imageUrl,String content,String redirectUrl,String musicUrl,String musicTitle,String musicAuthor) {
		// The token is checked again at send time, and the authorize flow starts again if it is
		// gone.
		String st = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
		if (st != null && !"".equals(st)) {
			AccountModel account = new AccountModel(st);
			WeiboAPI weiboAPI = new WeiboAPI(account);
			// The redirect URL is appended as given, followed by the fixed
			// attribution text.
			String weiboContent=content+String.format(" %s (分享自叮咚FM @叮咚FM)", redirectUrl);
			
			weiboAPI.reAddWeibo(getApplicationContext(), weiboContent,imageUrl,null,musicUrl, musicTitle, musicAuthor, new TencentWeiboCallBack(), null, 4);
		}else{
			Toast.makeText(this, "请先授权", Toast.LENGTH_SHORT).show();
			startActivityForResult(new Intent(TencentWeiboShareActivity.this, TencentWeiboAuthorizeActivity.class), 2);
		}
	}
	
	
	
	private void share2TencentWeiboNoPlay(Bitmap bitmap,String content,String redirectUrl) {
		String st = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
		if (st != null && !"".equals(st)) {
			AccountModel account = new AccountModel(st);
			WeiboAPI weiboAPI = new WeiboAPI(account);
			// Example: content "Hi" with redirect URL u gives "Hi u " followed by the
			// parenthesised attribution; a null redirect URL is formatted as the text "null".
			String weiboContent=content+String.format(" %s (分享自叮咚FM @叮咚FM)", redirectUrl);
			
			weiboAPI.addPic(getApplicationContext(), weiboContent,"json", 0.0, 0.0, bitmap, 0, 0, new TencentWeiboCallBack(), null, 4);
		}else{
			Toast.makeText(this, "请先授权", Toast.LENGTH_SHORT).show();
			startActivityForResult(new Intent(TencentWeiboShareActivity.this, TencentWeiboAuthorizeActivity.class), 2);
		}
	}
	
	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than RESULT_OK, including a cancelled authorization, closes the share
		// screen.
		if (resultCode==RESULT_OK) {
			setData();
		}else{
			finish();
		}
		
	}
	
	private class TencentWeiboCallBack implements HttpCallback {
		@Override
		public void onResult(Object object) {
			// A null response is ignored, so no toast is shown and the screen stays open.
			if( object==null ) return;
			ModelResult result=(ModelResult)object;
			// For an expired result, the server's error message is shown and the screen stays
			// open.
			if (result.isExpires()) {
				Toast.makeText(TencentWeiboShareActivity.this, result.getError_message(), Toast.LENGTH_SHORT).show();
			} else {
				if (result.isSuccess()) {
					Toast.makeText(TencentWeiboShareActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
					// The screen closes only on success; on failure it stays open for another try,
					// and the error message is printed to standard error.
					finish();
				} else {
					Toast.makeText(TencentWeiboShareActivity.this, R.string.share_fail, Toast.LENGTH_SHORT).show();
					System.err.println("--------------------"+((ModelResult)object).getError_message());
				}
			}
		}
	}
	

}
