/*
 * Edits the logged-in user's profile. onCreate binds the form and starts QueryMeInfoT, which loads
 * the user's UserTable row by primary key into mUserInfoObj and fills the form, or closes the
 * screen if the query fails. Until that row is loaded, the birthday, label, voice and finish
 * actions do nothing. The birthday picker and the voice recorder write their results into
 * mUserInfoObj, and the label picker returns through onActivityResult. The finish button first
 * runs Model25 on the user id and trimmed name, and only its success callback starts SaveMeInfoT,
 * which writes every field back, updates the locally stored login user and closes the screen.
 */
package com.landalin.jntv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.adapter.LabelAdapter;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.model.Model25;
import com.landalin.jntv.model.ModelCallback;
import com.landalin.jntv.task.AsyncT;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

/**
 * 我的资料录入
 */
public class PrivateMessageActivity extends NoTitleActivity implements
		View.OnClickListener {

	/**
	 * JSON field names, used both to read the loaded UserTable row and to build the row that is
	 * saved.
	 */
	private static final String KEY_USERNAME = "UserName";
	private static final String KEY_BIRTHDAY = "BirthDay";
	private static final String KEY_GENDER = "Sex";
	private static final String KEY_LOCATION = "UserPlace";
	private static final String KEY_JOB = "Job";
	private static final String KEY_SIGNATURE = "UserLabel";
	private static final String KEY_VOICE_SIGNATURE = "AudioLabel";
	private static final String KEY_CATEGORY_LIST = "CategoryList";
	private static final String KEY_CATEGORY_NAME_LIST = "Label";
	private static final String KEY_SIMPLE_INTRO = "SimpleIntro";

	private EditText mUsername;
	private EditText mBirthday;
	private RadioGroup mGender;
	private EditText mLocation;
	private EditText mJob;
	private EditText mSignature;
	private EditText mSimpleIntro;

	private GridView mGVLabels;

	/**
	 * Null until the query succeeds; the click handlers check it, and it also holds the picked
	 * birthday and the recorded voice GUID.
	 */
	private JSONObject mUserInfoObj;
	private String mUserId;
	/**
	 * Set only by the voice recording result; whatever it holds is sent as AudioLabel on save.
	 */
	private String mAudioLabel;
	/**
	 * Comma-joined label ids and names, first taken from the loaded profile and then replaced by
	 * the label picker's result.
	 */
	private String mCategoryIds;
	private String mCategoryNames;

	/**
	 * The same pattern parses the stored birthday and formats the picked date, so the two stay
	 * consistent.
	 */
	private SimpleDateFormat mBirthdayFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This id is the primary key for the query and the RowKey for the save.
		mUserId = ((JNTVApplication) getApplication()).getLoginUser()
				.getUserId();

		setContentView(R.layout.activity_private_message);
		findViewById(R.id.iv_back).setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.tv_num1_title);
		title.setText("编辑资料");

		Button finishBtn = (Button) findViewById(R.id.btn_button);
		finishBtn.setText("完成");
		finishBtn.setOnClickListener(this);

		mUsername = (EditText) findViewById(R.id.et_username);
		mBirthday = (EditText) findViewById(R.id.et_birthday);
		mGender = (RadioGroup) findViewById(R.id.rg_gender);
		mLocation = (EditText) findViewById(R.id.et_location);
		mJob = (EditText) findViewById(R.id.et_job);
		mSignature = (EditText) findViewById(R.id.et_signature);
		mSimpleIntro = (EditText) findViewById(R.id.et_simple_intro);
		mGVLabels = (GridView) findViewById(R.id.gv_show_lable);

		// Tapping the birthday field opens a date picker rather than relying on typed input.
		mBirthday.setOnClickListener(this);

		findViewById(R.id.btn_button).setOnClickListener(this);
		findViewById(R.id.btn_set_category).setOnClickListener(this);
		findViewById(R.id.btn_upload_voice_signature).setOnClickListener(this);

		// The form stays empty until this asynchronous query returns.
		loadUserInfo();
	}

	private void loadUserInfo() {
		new QueryMeInfoT(this).execute();
	}

	/**
	 * optString yields "" for missing keys, so a missing field shows blank; gender "M" in any case
	 * checks male, and any other value, including empty, checks female.
	 */
	private void fillUserInfo() {
		if (mUserInfoObj != null) {
			mUsername.setText(mUserInfoObj.optString(KEY_USERNAME));
			mBirthday.setText(mUserInfoObj.optString(KEY_BIRTHDAY));
			mGender.check("M".equalsIgnoreCase(mUserInfoObj
					.optString(KEY_GENDER)) ? R.id.radio_male : R.id.radio_female);
			mLocation.setText(mUserInfoObj.optString(KEY_LOCATION));
			mJob.setText(mUserInfoObj.optString(KEY_JOB));
			mSignature.setText(mUserInfoObj.optString(KEY_SIGNATURE));
			mCategoryIds = mUserInfoObj.optString(KEY_CATEGORY_LIST);
			mCategoryNames = mUserInfoObj.optString(KEY_CATEGORY_NAME_LIST);
			mSimpleIntro.setText(mUserInfoObj.optString(KEY_SIMPLE_INTRO));

			// With no label names the grid is hidden, but the adapter is still set below.
			if (!mCategoryNames.equals("")) {
				mGVLabels.setVisibility(View.VISIBLE);
			} else {
				mGVLabels.setVisibility(View.GONE);
			}
			LabelAdapter mAdapter = new LabelAdapter(PrivateMessageActivity.this);
			// For example, "a,b" splits into ["a","b"], while an empty string splits into a
			// one-element array [""].
			String[] mCategory = mCategoryNames.split(",");
			mAdapter.setData(mCategory);
			mGVLabels.setAdapter(mAdapter);
		}

		// ableListenSignature has an empty body, so this call has no effect.
		ableListenSignature();
	} 

	private void ableListenSignature() {
	}

	/**
	 * Joins the items with the separator between them and none at the end; for example,
	 * ["1","2","3"] with "," gives "1,2,3", and a null or empty collection gives "".
	 */
	private String list2String(Collection<String> list, String sperator) {
		StringBuilder sb = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (Iterator<String> it = list.iterator(); it.hasNext();) {
				String item = it.next();
				sb.append(item);
				if (it.hasNext()) {
					sb.append(sperator);
				}
			}
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.btn_listen_voice_signature:
				if (mUserInfoObj != null) {
					String audioLabel = mUserInfoObj.optString(KEY_VOICE_SIGNATURE);
					if (!TextUtils.isEmpty(audioLabel)) {
						LoginUser me = ((JNTVApplication) getApplication())
								.getLoginUser();
						// Builds a one-item playlist whose URL comes from Dynamic.getPanURL on the
						// stored audio label, then starts it at index 0.
						Media media = new Media(Dynamic.getPanURL(audioLabel),
								0, 0, -1, null, "我的声音签名", me.getUserName(), "", "",
								0, 0, "", 0, Integer.MAX_VALUE);
						media.setPictureUrl(Dynamic.getPanURL(me.getUserPhoto()));
						List<Media> list = new ArrayList<Media>();
						list.add(media);
						AudioServiceController.getInstance().loadMedia(list, 0, true);
					}
				}
				break;
			case R.id.btn_upload_voice_signature:
				if (mUserInfoObj != null) {
					Intent intent = new Intent(PrivateMessageActivity.this,
							VoiceRecordActivity.class);
					// Request code 1 is matched by the voice-signature branch of onActivityResult.
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.et_birthday:
				if (mUserInfoObj != null) {
					selectBirthday();
				}
				break;
			case R.id.btn_set_category:
				if (!TextUtils.isEmpty(mUserId) && mUserInfoObj != null) {
					Intent intent = new Intent(PrivateMessageActivity.this,
							LabelActivity.class);
					// The current ids are passed to the picker, and request code 0 is matched by
					// the label branch of onActivityResult.
					intent.putExtra("category_list", mCategoryIds);
					startActivityForResult(intent, 0);
				}
				break;
			case R.id.btn_button:
				if (!TextUtils.isEmpty(mUserId) && mUserInfoObj != null) {
					final String username = mUsername.getText().toString();
					// The birthday is read from mUserInfoObj, where the date picker writes it,
					// rather than from the EditText, which only shows it.
					final String birthday = mUserInfoObj.optString(KEY_BIRTHDAY);
					final String gender = mGender.getCheckedRadioButtonId() == R.id.radio_male ? "M"
							: "F";
					final String location = mLocation.getText().toString().trim();
					final String job = mJob.getText().toString().trim();
					final String signature = mSignature.getText().toString();
					final String simpleIntro = mSimpleIntro.getText().toString();

					// onFail is empty, so a failed check leaves the screen unchanged with nothing
					// saved.
					Model25 finishModel = new Model25(new ModelCallback() { // 若用户昵称没重复,则开始更新数据

												public void onFail(String errorMessage) {
												}

												public void onGetCorrectResult(
														Object result) {
													// The argument order must match the params indices 0
													// to 10 that SaveMeInfoT.doRequest reads.
													new SaveMeInfoT(PrivateMessageActivity.this)
															.execute(mUserId,
																	username,
																	birthday,
																	gender,
																	location,
																	job,
																	signature,
																	mAudioLabel,
																	mCategoryIds,
																	mCategoryNames,
																	simpleIntro);
												}
											}, mUserId, mUsername.getText().toString().trim());
					finishModel.execute();

				}
				break;
			default:
				break;
		}
	}

	@SuppressLint("NewApi")
	private void selectBirthday() {
		String birthday = mUserInfoObj.optString(KEY_BIRTHDAY);
		Date date;
		try {
			// A birthday that cannot be parsed, such as an empty string, throws here and falls
			// back to today's date.
			date = mBirthdayFormat.parse(birthday);
		} catch (ParseException e) {
			date = new Date();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DatePicker months are zero-based like Calendar.MONTH, so the values pass straight
		// through.
		DatePickerDialog dpd = new DatePickerDialog(PrivateMessageActivity.this,mBirthdayPickerListener,c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
		dpd.setCancelable(true);
		dpd.show();
	}

	/**
	 * 生日DatePicker的响应事件
	 */
	private DatePickerDialog.OnDateSetListener mBirthdayPickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker dp, int y, int m, int d) {
			// Only the date fields are overwritten, and the format drops the time; for example,
			// y=1990, m=0, d=5 gives "1990-01-05".
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, y);
			c.set(Calendar.MONTH, m);
			c.set(Calendar.DAY_OF_MONTH, d);
			String birthday = mBirthdayFormat.format(c.getTime());
			try {
				// Stored in mUserInfoObj so that the finish button sends the new date.
				mUserInfoObj.put(KEY_BIRTHDAY, birthday);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mBirthday.setText(birthday);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
			// The map holds label ids as keys and names as values; keySet and values iterate one
			// HashMap in the same order, so the two joined strings stay paired by position.
			HashMap<String, String> labelMap = (HashMap<String, String>) data.getSerializableExtra("label");
			mCategoryIds = list2String(labelMap.keySet(), ",");
			mCategoryNames = list2String(labelMap.values(), ",");
			

			if (!mCategoryNames.equals("")) {
				mGVLabels.setVisibility(View.VISIBLE);
			} else {
				mGVLabels.setVisibility(View.GONE);
			}
			LabelAdapter adapter = new LabelAdapter(this);
			String[] mCategory = mCategoryNames.split(",");

			adapter.setData(mCategory);
			mGVLabels.setAdapter(adapter);
			
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// The GUID is also written into mUserInfoObj, which the listen action reads.
				String audioGuid = data.getStringExtra("guid");
				mAudioLabel = audioGuid;
				try {
					mUserInfoObj.put(KEY_VOICE_SIGNATURE, audioGuid);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				ableListenSignature();
			}
		} else {
			// Any other request code or result, and a label result without data, falls through to
			// the default handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 查询相应用户信息的异步任务
	 */
	private class QueryMeInfoT extends AsyncT {

		public QueryMeInfoT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			// Looks up the "UserTable" row whose primary key is this user's id.
			return JNTV.queryByPrimarykey("UserTable", mUserId);
		}

		@Override
		public Object parseResultJSON(JSONObject responseObj) {
			JSONObject resObj = responseObj.optJSONObject("ResponseObject");
			// Returns null if either ResponseObject or UserTable is missing, and
			// handleParsedResult then ignores it.
			return resObj != null ? resObj.optJSONObject("UserTable") : null;
		}

		@Override
		public void handleParsedResult(Object result) {
			if (result != null && result instanceof JSONObject) {
				mUserInfoObj = (JSONObject) result;
				fillUserInfo();
			}
		}

		@Override
		public String getErrorMessage() {
			return "查询用户信息失败";
		}

		@Override
		public void afterAll() {
			// The screen closes when the query did not succeed, as determined by AsyncT.
			if (!isResultOK()) {
				finish();
			}
		}
	}

	/**
	 * 保存相应用户信息的异步任务
	 * 
	 */
	private class SaveMeInfoT extends AsyncT {

		/**
		 * Kept from doRequest so parseResultJSON can update the login user with the values that
		 * were sent.
		 */
		private String _username;
		private String _categoryList;

		public SaveMeInfoT(Context context) {
			super(context);
		}

		@Override
		public JSONObject doRequest(Object... params) {
			String userId = (String) params[0];
			_username = (String) params[1];
			String birthday = (String) params[2];
			String gender = (String) params[3];
			String location = (String) params[4];
			String job = (String) params[5];
			String signature = (String) params[6];
			String audioLabel = (String) params[7];
			_categoryList = (String) params[8];
			String labelNameList=(String) params[9];
			String simpleIntro = (String) params[10];
			// If building the JSON throws, result stays null and that null is returned.
			JSONObject result = null;
			try {
				JSONObject usrObj = new JSONObject();
				JSONObject paramObj = new JSONObject();
				paramObj.put("RowKey", userId);
				paramObj.put(KEY_USERNAME, _username);
				paramObj.put(KEY_BIRTHDAY, birthday);
				paramObj.put(KEY_GENDER, gender);
				paramObj.put(KEY_LOCATION, location);
				paramObj.put(KEY_JOB, job);
				paramObj.put(KEY_SIGNATURE, signature);
				paramObj.put(KEY_VOICE_SIGNATURE, audioLabel);
				paramObj.put(KEY_CATEGORY_LIST, _categoryList);
				paramObj.put(KEY_CATEGORY_NAME_LIST, labelNameList);
				paramObj.put(KEY_SIMPLE_INTRO, simpleIntro);
				// The row is wrapped under the "UserTable" key before insertOrUpdate is called.
				usrObj.put("UserTable", paramObj);
				result = JNTV.insertOrUpdate(usrObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public Object parseResultJSON(JSONObject responseObj) {
			// Success side effects run here: the cached login user gets the new name and category
			// list, is saved to the "login" preferences in mode 0, and then a toast is shown and
			// the screen finishes; returning null leaves handleParsedResult with nothing to do.
			LoginUser loginUser = ((JNTVApplication) getApplication()).getLoginUser();
			loginUser.setUserName(_username);
			loginUser.setCategoryList(_categoryList);
			LoginUser.saveToLocal(getSharedPreferences("login",0), loginUser);
			Toast.makeText(PrivateMessageActivity.this, "保存我的资料成功",
					Toast.LENGTH_SHORT).show();
			finish();
			return null;
		}

		@Override
		public void handleParsedResult(Object result) {

		}

		@Override
		public String getErrorMessage() {
			return "保存我的资料失败";
		}

		@Override
		public void afterAll() {
		}
	}

}
