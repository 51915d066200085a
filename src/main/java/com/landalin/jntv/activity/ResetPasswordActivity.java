/*
 * Changes the signed-in user's password. The button handler checks, in turn, the fields, the user
 * id and the allowed characters, and stops at the first failure with a message in tvWarn or a
 * toast. Only after all checks pass does it post to the reset_pass service. The user id is read
 * once in onCreate from the application's login user. resetPassword packs the id and both
 * passwords as JSON into one form field, and getHttp shows the server's answer and goes back on
 * success.
 */
package com.landalin.jntv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.tool.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 * @ClassName: ResetPasswordActivity 
 */
public class ResetPasswordActivity extends Activity implements View.OnClickListener{
	
	private TextView mTitle;//标题栏
	private EditText etNewPwd;//新密码
	private EditText etOldPassword;//旧密码
	private EditText etNewPwd2;
	private TextView tvWarn;//报错信息
	private String mUserId;//当前用户id
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_password);
		mTitle = (TextView) this.findViewById(R.id.tv_num1_title);
		mTitle.setText("修改密码");
		this.findViewById(R.id.iv_back).setOnClickListener(this);
		etNewPwd = (EditText) findViewById(R.id.et_new_password);
		etNewPwd2 = (EditText)findViewById(R.id.et_new_password2);
		tvWarn = (TextView)findViewById(R.id.tv_warn);
		// Read once here, so the id used is the one logged in when the screen opened.
		mUserId = ((JNTVApplication) getApplication()).getLoginUser()
				.getUserId();
		etOldPassword = (EditText)findViewById(R.id.et_old_password);
		findViewById(R.id.btn_reset_password).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.onBackPressed();
			break;
		case R.id.btn_reset_password:	
			// All three inputs are trimmed, so surrounding spaces are dropped before every
			// comparison and before sending.
			String oldPwd = etOldPassword.getText().toString().trim();			
			String newPwd = etNewPwd.getText().toString().trim();
			String newPwd2 = etNewPwd2.getText().toString().trim();
			//判断不为空
			if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
				// The second new-password field is not tested for emptiness here; if it is empty
				// while the first is not, the equality check just below refuses it.
				tvWarn.setText("*密码不能为空");
				tvWarn.setVisibility(View.VISIBLE);
				return;
			}
			// On a mismatch, or when the new password equals the old one, both new fields are
			// cleared and the old one is kept; for example, old "abc" and new " abc " trim to the
			// same value and are refused.
			if(!newPwd.equals(newPwd2)){
				tvWarn.setText("*两次输入的新密码不同，请重新输入");
				tvWarn.setVisibility(View.VISIBLE);
				etNewPwd.setText("");
				etNewPwd2.setText("");
				return;
			}
			else if(newPwd.equals(oldPwd)){
				tvWarn.setText("*新密码和旧密码相同，请重新输入");
				tvWarn.setVisibility(View.VISIBLE);
				etNewPwd.setText("");
				etNewPwd2.setText("");
				return;
			}
			//判断id不为空
			if (TextUtils.isEmpty(mUserId)) {
				Toast.makeText(this, "修改密码失败", Toast.LENGTH_SHORT).show();
			} 
			else{				
				// Accepts only digits, ASCII letters and underscores: "abc_12" passes, while
				// "abc!" or a Chinese character fails. The * would also match an empty string, but
				// an empty new password is already refused above.
				Pattern pattern = Pattern.compile("([0-9]|[a-z]|[A-Z]|[_])*");
				Matcher matcher = pattern.matcher(newPwd);    
				//不能输入特殊字符
				if (!matcher.matches()) {  
					tvWarn.setText("*密码不能包含特殊字符，必须是数字、字母、下划线的组合");
					tvWarn.setVisibility(View.VISIBLE);
					etNewPwd.setText("");
					etNewPwd2.setText("");
				}
				else{
					// The warning is hidden before the network check, so no earlier message stays
					// on screen.
					tvWarn.setVisibility(View.GONE);
					// Without a connection, only a toast is shown and nothing is sent.
					if (HttpUtil.isNetworkConnected(ResetPasswordActivity.this)) {
						resetPassword(mUserId,oldPwd,newPwd);
					}else{
						Toast.makeText(ResetPasswordActivity.this, R.string.net_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	//修改密码
	private static final String RESET_PASSWORD = JNTV.RegisterUrl + "/RESTfulService/reset_pass";

	private void resetPassword(String id,String oPwd,String nPwd) {
		// A JSONException only prints a trace, so the request still goes out with whatever fields
		// were set.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("UserId", id);
			jsonObj.put("OldPass", oPwd);
			jsonObj.put("NewPass", nPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The server receives the JSON as a single form field named "json".
		params.put("json", jsonObj.toString());
		getHttp(RESET_PASSWORD, params);
	}
	
	//修改密码失败
	private void restFailure() {
		Toast.makeText(this,"修改密码失败!",Toast.LENGTH_SHORT).show();
	}

	public void getHttp(String url, RequestParams params){
		// Only the JSONObject variants of the callbacks are overridden, and the status codes are
		// not inspected.
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
	          
	          public void onFailure(int statusCode, Header[] headers,
	          		Throwable throwable, JSONObject errorResponse) {	          	
	              restFailure();
	          }
	          
	          public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
	              // optString returns "" for a missing key, so an answer without ErrorCode counts
	              // as a failure and shows ErrorString, which may be empty.
	              String code = json.optString("ErrorCode");
	              if ("0".equals(code)) {
	            	Toast.makeText(ResetPasswordActivity.this,"修改密码成功！",Toast.LENGTH_LONG).show();
					// Going back closes the screen after a successful change.
					onBackPressed();
				} else{        
					Toast.makeText(ResetPasswordActivity.this,json.optString("ErrorString"),Toast.LENGTH_SHORT).show();
				}
	          }
      });         
	}
	
	
	/**
	 * 手机登录
	 * 
	 * @param phone
	 * @param password
	 */
	public void phoneLogin(String phone, String password) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("Phone", phone);
			jsonObj.put("UserPwd", password);
			jsonObj.put("AllInfo", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("json", jsonObj.toString()));

	}
}
