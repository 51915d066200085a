/*
 * Lets a signed-in user report the media item passed in the launching intent under "media". The
 * user taps one of five reasons, or picks the last row and writes free text in ReportEditActivity,
 * then taps send. The chosen position and its row holder are kept in fields so that list taps, the
 * editor's result and the send button agree. Sending needs a login and a non-empty reason. The
 * request goes out through a private AsyncT subclass whose result handler thanks the user and
 * closes the screen.
 */
package com.landalin.jntv.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.LoginUtils;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.Media;

public class ReportActivity extends NoTitleActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request code for ReportEditActivity; onActivityResult treats any other code, or any result
	 * but RESULT_OK, as a cancelled edit.
	 */
	public static final int REQ_CODE_EDIT = 0;

	/**
	 * The media under report, read from the "media" parcelable extra; when it is null, a send with
	 * a valid reason ends without a request.
	 */
	private Media mBadMedia;

	private ProgressDialog mProgress;

	private ListView mReportReasons;
	private ReportReasonAdapter mAdapter;

	/**
	 * Free text returned by ReportEditActivity under "report_content"; it is used only when the
	 * last reason is chosen.
	 */
	private String mEditReport;

	/** 记录选中的项目在ListView中的位置 */
	private int chosedPosition = -1;

	/** 记录当前选中的按钮状态 */
	private ViewHolder chosedViewHolder;
	/** 存放举报原因 */
	private final String[] REASONS = { "垃圾广告", "欺诈骗钱", "抄袭内容", "暴力色情",
			"补充说明" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBadMedia = (Media) getIntent().getParcelableExtra("media");

		setContentView(R.layout.activity_report);

		((Button) this.findViewById(R.id.btn_button)).setText("发送");
		((TextView) this.findViewById(R.id.tv_num1_title)).setText("举报");
		// Shown by the report task in onPreExecute and dismissed in its afterAll.
		mProgress = new ProgressDialog(this);
		mProgress.setCancelable(true);

		mAdapter = new ReportReasonAdapter(this);

		mReportReasons = (ListView) this.findViewById(R.id.lv_report_reasons);
		mReportReasons.setAdapter(mAdapter);
		mReportReasons.setOnItemClickListener(this);

		this.findViewById(R.id.iv_back).setOnClickListener(this);
		this.findViewById(R.id.btn_button).setOnClickListener(this);
	}

	/**
	 * 界面事件响应
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.onBackPressed();
			break;
		case R.id.btn_button:
			// Without a login, the send tap only opens LoginActivity; nothing else is checked or
			// sent.
			if (!LoginUtils.isSomeoneLogin(ReportActivity.this)) {
				AppUtils.startActivity(ReportActivity.this, LoginActivity.class);
			} else {
				// 举报原因
				String reportReason = null;
				// 选择举报原因
				switch (chosedPosition) {
				// Position -1 means no row is chosen, so no case matches and reportReason stays
				// null, which gives the toast below; position 4 before any saved text is also
				// null.
				case 0:
				case 1:
				case 2:
				case 3:
					reportReason = REASONS[chosedPosition];
					break;
				case 4:
					// 如果用户选择【补充说明】，则使用ReportEditActivity中的内容
					reportReason = mEditReport;
					break;
				}
				// TextUtils.isEmpty covers both null and "", so an unselected list and an empty
				// edit both stop here.
				if (TextUtils.isEmpty(reportReason)) {
					Toast.makeText(this, "请选择举报原因！！", Toast.LENGTH_SHORT).show();
				} else {
					LoginUser loginUser = ((JNTVApplication) this
							.getApplication()).getLoginUser();
					// Both the media and the login user must exist, otherwise the tap ends
					// silently.
					if (mBadMedia != null && loginUser != null) {
						// The argument order Media, LoginUser, reason must match the index casts
						// in doRequest.
						new AysncReportT(ReportActivity.this).execute(
								mBadMedia, loginUser, reportReason);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only one row shows the checked icon, because the previous holder is reset before the
		// tapped row is marked.
		if (chosedViewHolder != null) {
			chosedViewHolder.status.setImageResource(R.drawable.unchecked);
		}
		chosedPosition = position;

		// 当前选中的按钮状态
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		chosedViewHolder = viewHolder;
		// 设置选中位置
		chosedPosition = position;
		viewHolder.status.setImageResource(R.drawable.checked);

		// 如果用户选中【补充说明】，则跳转到ReportEditActivity
		if (position == REASONS.length - 1) {
			// Picking the last row opens the editor at once; the row stays checked unless the
			// editor comes back without RESULT_OK.
			Intent editIntent = new Intent(this, ReportEditActivity.class);
			startActivityForResult(editIntent, REQ_CODE_EDIT);
		}
	}

	// 从ReportEditActivity接收editReport数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The intent data is read only for the edit request code with RESULT_OK.
		if (requestCode == REQ_CODE_EDIT && resultCode == RESULT_OK) {
			mEditReport = data.getStringExtra("report_content");
		} else {
			// 用户取消编辑的操作
			if (chosedViewHolder != null) {
				// Any other outcome undoes the selection made when the last row was tapped, so
				// send finds no reason until one is picked again.
				chosedViewHolder.status.setImageResource(R.drawable.unchecked);
			}
			chosedViewHolder = null;
			chosedPosition = -1;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the report with the chosen reason; the progress dialog brackets the request through
	 * onPreExecute and afterAll.
	 */
	private class AysncReportT extends AsyncT {

		public AysncReportT(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			mProgress.show();
		}

		@Override
		public JSONObject doRequest(Object... params) {
			JSONObject result = null;
			try {
				Media media = (Media) params[0];
				LoginUser user = (LoginUser) params[1];

				JSONObject param = new JSONObject();
				JSONObject rootParam = new JSONObject();

				// The complaint record takes its fields from the media and the user; F_SYZT is
				// always "1" and the reason goes into Note.
				param.put("AudioID", media.getAudioId());
				param.put("AudioIcon", media.getPictureUrl());
				param.put("AudioName", media.getTitle());
				param.put("F_CRUser", user.getUserId());
				param.put("F_CRUserName", user.getUserName());
				param.put("F_CRUserIcon", user.getUserPhoto());
				param.put("F_SYZT", "1");

				param.put("Note", (String) params[2]);

				// The record is wrapped under "D_Complaint" before JNTV.insertOrUpdate; a
				// JSONException leaves result null.
				rootParam.put("D_Complaint", param);
				result = JNTV.insertOrUpdate(rootParam);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void handleParsedResult(Object r) {
		}

		@Override
		public Object parseResultJSON(JSONObject result) {
			// Thanks the user and closes the screen whatever the JSON holds, then returns null;
			// handleParsedResult is empty, so nothing else uses the parse.
			Toast.makeText(ReportActivity.this, "感谢您的反馈，我们会尽快处理",
					Toast.LENGTH_SHORT).show();
			ReportActivity.this.finish();
			return null;
		}

		@Override
		public String getErrorMessage() {
			return "提交失败";
		}

		@Override
		public void afterAll() {
			mProgress.dismiss();
		}
	}

	/**
	 * One row per REASONS entry, titled with the reason text.
	 */
	private class ReportReasonAdapter extends BaseAdapter {

		private ReportReasonAdapter(Context context) {
			mContext = context;
		}

		private Context mContext;

		@Override
		public int getCount() {
			return REASONS.length;
		}

		@Override
		public String getItem(int position) {
			return REASONS[position];
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; onItemClick works from the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ReportActivity.this)
						.inflate(R.layout.listitem_report, null);
				viewHolder.status = (ImageView) convertView
						.findViewById(R.id.iv_status);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.further = (ImageView) convertView
						.findViewById(R.id.iv_further);
				viewHolder.divide = convertView.findViewById(R.id.view_divide);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(REASONS[position]);
			// 补充说明部分没有分割线，并指明跳转到补充说明页面activity
			if (position == REASONS.length - 1) {
				// Both visibilities are set on every call because a recycled row may come from
				// either kind of row.
				viewHolder.divide.setVisibility(View.INVISIBLE);
				viewHolder.further.setVisibility(View.VISIBLE);
			} else {
				viewHolder.divide.setVisibility(View.VISIBLE);
				viewHolder.further.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's views and is stored as the row's tag, so onItemClick can reach the tapped
	 * row's status icon.
	 */
	class ViewHolder {
		private ImageView status;
		private TextView title;
		private ImageView further;
		private View divide;
	}
}
