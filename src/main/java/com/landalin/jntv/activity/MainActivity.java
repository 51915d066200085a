/*
 * Hosts four tab fragments in one container and checks for app updates. On first start onCreate
 * adds the fragments under tags "0" to "3"; after recreation it finds them again by those tags.
 * Tab clicks go through loginOrShow, which sends the news and me tabs to LoginActivity when nobody
 * is logged in; the index that comes back is shown later in onResume. When the network is up,
 * GetVersionInfo offers an update dialog if the server version differs. DownloadTask saves the
 * package and opens the installer only if its package name and signatures match the running app.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.landalin.dingdongfm.R;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.HttpUtil;
import com.landalin.jntv.tool.LoginUtils;

import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @title MainActivity
 * @description 主界面
 * 
 */
public class MainActivity extends NoTitleFragmentActivity implements
		View.OnClickListener {

	public static final String ACTION_SHOW_PLAYER = "org.videolan.vlc.gui.ShowPlayer";

	/**
	 * Each index is the fragment's position in mFragments, its radio button's position in
	 * mRadioBtns and its fragment tag.
	 */
	public static final int FRAG_NEWS = 0;
	public static final int FRAG_ALIVE = 1;
	public static final int FRAG_FIND = 2;
	public static final int FRAG_ME = 3;

	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentManager mManager;
	private RadioButton[] mRadioBtns;
	/**
	 * -1 means no tab is pending; set in onActivityResult and consumed in onResume.
	 */
	private int mShowingFragment = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		findViewById(R.id.btn_news).setOnClickListener(this);
		findViewById(R.id.btn_liveprogram).setOnClickListener(this);
		findViewById(R.id.btn_find).setOnClickListener(this);
		findViewById(R.id.btn_me).setOnClickListener(this);

		mRadioBtns = new RadioButton[] {
				(RadioButton) findViewById(R.id.rb_news),
				(RadioButton) findViewById(R.id.rb_liveprogram),
				(RadioButton) findViewById(R.id.rb_find),
				(RadioButton) findViewById(R.id.rb_me) };

		mManager = getSupportFragmentManager();

		mFragments = new ArrayList<Fragment>();
		if (savedInstanceState == null) {
			mFragments.add(FRAG_NEWS, new NewsFragment());
			mFragments.add(FRAG_ALIVE, new LiveProgramFragment());
			mFragments.add(FRAG_FIND, new FindFragment());
			mFragments.add(FRAG_ME, new MeFragment());
			addFragments();
		} else {
			for (int i = FRAG_NEWS; i <= FRAG_ME; i++) {
				// Relies on the tags given in addFragments, which equal the list positions.
				mFragments.add(i, mManager.findFragmentByTag(String.valueOf(i)));
			}
		}

		// The find tab needs no login, so this always shows it directly.
		loginOrShow(FRAG_FIND);

		if (HttpUtil.isNetworkConnected(this)) {
			new GetVersionInfo(this).execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the login request from loginOrShow. A missing index stays -1 and
		// onResume ignores it; showing the tab waits for onResume, which runs after this callback.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			int index = -1;
			if (data != null) {
				index = data.getIntExtra("index", -1);
			}
			mShowingFragment = index;
		} else {
			// Other results go to the base class so they can still be delivered.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mShowingFragment >= FRAG_NEWS && mShowingFragment <= FRAG_ME) {
			showFragment(mShowingFragment);
			mShowingFragment = -1;
		}
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_liveprogram:
			loginOrShow(FRAG_ALIVE);
			break;
		case R.id.btn_find:
			loginOrShow(FRAG_FIND);
			break;
		case R.id.btn_me:
			loginOrShow(FRAG_ME);
			break;
		// Covers btn_news as well as any other id routed here.
		default:
			loginOrShow(FRAG_NEWS);
			break;
		}

	}

	private void addFragments() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment f : mFragments) {
			// indexOf gives the position, so the tags are "0" to "3" in list order.
			ft.add(R.id.fl_content, f, String.valueOf(mFragments.indexOf(f)));
		}
		ft.commit();
	}

	private void loginOrShow(int index) {
		// Example: tapping me while logged out starts LoginActivity with index 3; if it returns
		// RESULT_OK carrying 3, onResume shows that tab.
		if ((index == FRAG_NEWS || index == FRAG_ME)
				&& !LoginUtils.isSomeoneLogin(this)) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("index", index);
			startActivityForResult(intent, 0);
		} else {
			showFragment(index);
		}
	}

	private void showFragment(int index) {
		FragmentTransaction transaction = mManager.beginTransaction();
		for (int i = 0; i < mFragments.size(); i++) {
			// Exactly one radio button and one fragment end up visible; mRadioBtns and mFragments
			// both have four entries.
			mRadioBtns[i].setChecked(i == index);
			if (i == index) {
				transaction.show(mFragments.get(i));
			} else {
				transaction.hide(mFragments.get(i));
			}
		}
		transaction.commit();
	}

	public void createDialog(final String url, String updatetype) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("发现新版本");
		builder.setIcon(android.R.drawable.stat_sys_download);
		builder.setCancelable(false);

		builder.setPositiveButton("立即升级",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						new DownloadTask().execute(url);
					}
				});
		// Only "0" adds a later button; any other value leaves one forced choice, since the dialog
		// cannot be cancelled.
		if ("0".equals(updatetype)) {
			builder.setNegativeButton("暂不升级",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		}
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	 * 获取版本号
	 */
	private String getVersionName() {
		// Stays "" if the package lookup fails, so any server version then counts as different.
		String versionName = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/*
	 * 校验安装包与当前应用为同一包名且签名一致
	 */
	private boolean hasSameSignature(String archivePath) {
		PackageManager packageManager = getPackageManager();
		PackageInfo archive = packageManager.getPackageArchiveInfo(
				archivePath, PackageManager.GET_SIGNATURES);
		// Rejects an unreadable archive, one without signatures, or one for a different package.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = packageManager.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			// The comparison uses sets, so signer order is ignored but every signer must match
			// exactly.
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @Description 获取版本信息
	 * 
	 */
	public class GetVersionInfo extends AsyncT {

		public GetVersionInfo(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		public JSONObject doRequest(Object... params) {
			return JNTV.getVersion();
		}

		@Override
		public void handleParsedResult(Object r) {
			JSONObject result = (JSONObject) r;
			try {
				// getString throws when a field is missing; the catch then skips the dialog.
				String version = result.getString("Version");
				String updateURL = result.getString("UpdateURL");
				String isMustUpdate = result.getString("IsMustUpdate");

				// A plain string mismatch, not an ordering, so a lower server version also
				// triggers the dialog.
				if (!getVersionName().equals(version)) {
					createDialog(updateURL, isMustUpdate);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public Object parseResultJSON(JSONObject r) {
			JSONObject obj = r.optJSONObject("ResponseObject");
			return obj;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public void afterAll() {

		}
	}

	/**
	 * 
	 * @title DownloadTask
	 * @description 下载更新包
	 * 
	 */
	class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		private ProgressDialog mProgress;
		/**
		 * Fixed path, so each download replaces the last one; onPostExecute checks and opens this
		 * same file.
		 */
		private String PATH = Environment.getExternalStorageDirectory()
				+ File.separator + "dingdongfm.apk";
		private boolean isWorking = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgress = new ProgressDialog(MainActivity.this);
			mProgress.setTitle("下载进度");
			mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgress.setCancelable(false); // 不能退后键取消
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.show();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			InputStream is = null;
			BufferedOutputStream bos = null;
			boolean result = true;
			try {
				isWorking = true;

				// 对文件名部分做URL编码
				String pattern = "([\\w\\W]+)/([^/&&[\\w\\W]]+)\\.([\\w\\W]+)";
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(arg0[0]);
				String realurl = null;
				while (m.find()) {
					realurl = m.group(1) + "/"
							+ URLEncoder.encode(m.group(2), "UTF-8") + "."
							+ m.group(3);
				}
				URL url = new URL(realurl);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				int fileSize = con.getContentLength();
				is = con.getInputStream();

				File f = new File(PATH);
				if (f.exists()) {
					f.delete();
				}
				bos = new BufferedOutputStream(new FileOutputStream(f));
				byte[] buf = new byte[512];
				int readedLength = 0;
				while (isWorking) {
					int readEach = is.read(buf);
					if (readEach == -1) {
						break;
					}
					bos.write(buf, 0, readEach);
					readedLength += readEach;
					// Percent done, computed in long so that byte counts above about 21 MB do not
					// overflow the times-100 product; 256000 of 512000 bytes gives 50.
					publishProgress((int) (readedLength * 100L / fileSize));
				}
				result = isWorking;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				// A failing close also makes the result false, so the installer is not offered for
				// a file that may be incomplete.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						result = false;
					}
				}
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						result = false;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgress.cancel();
			mProgress = null;
			// The installer opens only after a full download whose package name and signatures
			// match this app.
			if (result && hasSameSignature(PATH)) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.parse("file://" + PATH),
						"application/vnd.android.package-archive");
				startActivity(it);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgress.setProgress(values[0]);
		}
	}
}
