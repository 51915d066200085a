/*
 * Lets a signed-in user publish a recorded audio file whose local path and default name arrive as
 * Intent extras. The screen collects a name, a description, labels from LabelActivity and an album
 * from a server-loaded list. It can also take a cover image, which is picked or shot, cropped, and
 * uploaded separately. Publishing uploads the audio through FileUploadTask; mTaskCompleteListener
 * then posts a D_Audio record via AudioInsertT, whose success starts ReleaseAudioT to post a
 * D_Dynamics record, and only that last success broadcasts and finishes. mFileInfo, mAlbumIcon,
 * mAlbumId, mAlbumName and mAudioId are written by earlier steps and read by the later requests.
 */
package com.landalin.jntv.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landalin.dingdongfm.R;
import com.landalin.jntv.bean.LoginUser;
import com.landalin.jntv.db.Dynamic;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.CommonCallBackObject;
import com.landalin.jntv.task.FileInfo;
import com.landalin.jntv.task.FileUploadTask;
import com.landalin.jntv.task.GUID;
import com.landalin.jntv.task.GetSelectAlbumT;
import com.landalin.jntv.tool.DialogUtil;
import com.landalin.jntv.tool.FileUtil;
import com.landalin.jntv.tool.LoginUtils;
import com.landalin.jntv.tool.ViewUtil;

import droid.juning.li.tools.activity.NoTitleActivity;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.DisplayOptions;

/**
 * 发表声音页
 */
public class ReleaseVoiceActivity extends NoTitleActivity implements View.OnClickListener , MediaPlayer.OnCompletionListener{
	
	/**
	 * Request code for LabelActivity; onActivityResult uses the literals 1, 2 and 3 for gallery
	 * pick, crop and camera, so this value must stay distinct from them.
	 */
	private static final int REQUEST_CODE_VOICE_LABEL = 4;
	
	/**
	 * Opens CreateAlbumActivity; a new album only shows up the next time selectAlbum reloads the
	 * list.
	 */
	private View mAlbumCreate;
	
	/** 声音封面 */
	private ImageView mVoiceCover;
	
	/** 选择专辑按钮 */
	private Button mAlbumSelect;
	
	/** 声音名字 */
	private EditText mVoiceName;
	
	/** 声音标签 */
	private TextView mVoiceLabels;
	
	/** 声音描述 */
	private EditText mVoiceDescribe;
	
	/**
	 * Comma-joined keys of the map returned by LabelActivity; sent back to LabelActivity as
	 * category_list and carried on the upload as Mkey, which becomes CategoryList in D_Audio.
	 */
	private String mAudioCategoryList;
	/**
	 * Comma-joined values of the same map, in the map's iteration order; shown in mVoiceLabels and
	 * sent as Label.
	 */
	private String mAudioLabel;
	
	/** 发布按钮 */
	private Button mReleaseBtn;
	
	/**
	 * RowKey of the album picked in the select dialog; publishing is refused while it is empty,
	 * and it is sent as AlbumID.
	 */
	private String mAlbumId;
	
	/**
	 * Name of the picked album, shown on mAlbumSelect and sent as AlbumName.
	 */
	private String mAlbumName;
	
	/**
	 * Icon of the picked album; it becomes the record icon only while mFileInfo is null, meaning
	 * no cover upload has been started.
	 */
	private String mAlbumIcon;
	
	/** 试听按钮 */
	private Button mTryListen;
	
	/**
	 * Preview player, created lazily on the first listen tap and reused for pause and resume;
	 * stopListen releases it and sets it back to null.
	 */
	private MediaPlayer mPlayer;
	
	/** 传递来的文件路径 */
	private String mVoicePath;
	
	/**
	 * Refreshed in onResume and again in updateIcon2Pan before use; the publish path reads the
	 * user from the application instead.
	 */
	private LoginUser mLoginUser;
	/** 上传声音的进度对话框 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Spinner shown while the album list loads; the list callback cancels it.
	 */
	private Dialog mLoadingDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Wires every clickable view to onClick. The extra path is the local audio file used by
		// both preview and upload; the extra name prefills the name field only when it is
		// non-empty.
		super.onCreate(savedInstanceState);
		mLoadingDialog = DialogUtil.createLoadingDialog(this);
		setContentView(R.layout.activity_release_voice);
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		((TextView)findViewById(R.id.tv_num1_title)).setText("发布声音");
		mReleaseBtn = (Button)findViewById(R.id.btn_button);
		mReleaseBtn.setText("发布");
		mReleaseBtn.setOnClickListener(this);
		
		mVoiceCover = (ImageView)findViewById(R.id.iv_voice_icon);
		
		findViewById(R.id.rl_chose_image).setOnClickListener(this);
		mAlbumSelect = (Button)findViewById(R.id.btn_select_album);
		mAlbumSelect.setOnClickListener(this);
		mAlbumCreate = findViewById(R.id.btn_new_album);
		mAlbumCreate.setOnClickListener(this);
		
		mVoiceName = (EditText)findViewById(R.id.et_voice_name);
		mTryListen = (Button)findViewById(R.id.btn_try_listen);
		mTryListen.setOnClickListener(this);
		mVoiceDescribe = (EditText)findViewById(R.id.et_voice_describe);
		mVoiceLabels = (TextView)findViewById(R.id.tv_labels);
		findViewById(R.id.btn_set_labels).setOnClickListener(this);
		
		Intent intent = getIntent();
		mVoicePath = intent.getStringExtra("path");
		String srcFileName = intent.getStringExtra("name");
		
		if(!TextUtils.isEmpty(srcFileName)){
			mVoiceName.setText(srcFileName);
		}
		// Makes the hardware volume keys adjust the music stream while this screen is in front,
		// which is the stream the preview player uses.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Joins the items with the separator placed only between them: a, b, c with "," gives "a,b,c".
	 * A null or empty collection yields "".
	 */
	private String list2String(Collection<String> c, String sperator) {
		StringBuilder sb = new StringBuilder();
		if (c != null && c.size() > 0) {
			Iterator<String> it = c.iterator();
			while (it.hasNext()) {
				String s = it.next();
				sb.append(s);
				if (it.hasNext()) {
					sb.append(sperator);
				}
			}
		}
		return sb.toString();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
         // A result other than RESULT_OK skips every case, including the super call in default.
         if(resultCode == RESULT_OK){
            switch(requestCode){
		         // Gallery pick: the first decode reads only the bounds so calculateInSampleSize
		         // can choose a downscale factor. The second decode uses that factor, and the
		         // result is saved to DEST_IMG_PATH before the crop screen is opened with request
		         // code 2.
		         case 1:      //选择照片
		        	try {
		                 Uri uri = data.getData();
		                 ContentResolver cr = this.getContentResolver();
		                 BitmapFactory.Options options1 = new BitmapFactory.Options();
		                 /**
		                  * 最关键在此，把options.inJustDecodeBounds = true;
		                  * 这里再decodeFile()，返回的bitmap为空
		                  * ，但此时调用options.outHeight时，已经包含了图片的高了
		                  */
		                 options1.inJustDecodeBounds = true;
		                 // The stream is opened again for the second decode because this first
		                 // decode consumes it.
		                 Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null, options1); // 此时返回的bitmap为null
		                 /**
		                  *options.outHeight为原始图片的高
		                  */
		                 options1.inSampleSize = FileUtil.calculateInSampleSize(this, options1);//设置适当的缩放比例  
		                 options1.inJustDecodeBounds = false;
		                 bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null, options1);
		                 FileUtil.saveFile(bitmap, ViewUtil.DEST_IMG_PATH);
		                 
		             	 Intent cropIntent=new Intent(ReleaseVoiceActivity.this,CropImageViewActivity.class);      
		                 
		     		    cropIntent.putExtra("ImgPath", ViewUtil.DEST_IMG_PATH); 
		     		    startActivityForResult(cropIntent,2);
		                 
		                 // Safe to free here because only the saved file is handed to the crop
		                 // screen.
		                 bitmap.recycle();
		             } catch (Exception e) {
		                 // Any failure, such as null data or an unreadable stream, is only printed
		                 // and no crop screen is opened.
		                 System.out.println(e.getMessage());
		             }
		             break;
		         case 2:   //剪裁照片
		        	 // The crop screen writes back to the same shared path, so the cover is read
		        	 // from there, shown, and uploaded at once.
		        	 Bitmap s = BitmapFactory.decodeFile(ViewUtil.DEST_IMG_PATH, null);
		        	 mVoiceCover.setImageBitmap(s);
		        	 // Uses mLoginUser, which updateIcon2Pan reads from the application before
		        	 // uploading, so it does not depend on onResume having run.
		        	 updateIcon2Pan(ViewUtil.DEST_IMG_PATH);
		        	 break;
		         // Camera shot: the capture is already at DEST_IMG_PATH. It is downscaled the same
		         // way as a gallery pick, overwritten in place, then cropped with request code 2.
		         case 3:   //拍照
		        	 try{
		        		 BitmapFactory.Options options2 = new BitmapFactory.Options();  		
		        		 options2.inJustDecodeBounds=true;  //先获取原图大小  
		        		 BitmapFactory.decodeFile(ViewUtil.DEST_IMG_PATH, options2);   
		        		 options2.inSampleSize = FileUtil.calculateInSampleSize(this, options2);//设置适当的缩放比例  
		        		 options2.inJustDecodeBounds = false;  //设置false,否则图片没有加载到内存中  
		        		 Bitmap bm = BitmapFactory.decodeFile(ViewUtil.DEST_IMG_PATH, options2);  
		        		 FileUtil.saveFile(bm, ViewUtil.DEST_IMG_PATH);
		        		 bm.recycle();
		        		 Intent i1=new Intent(ReleaseVoiceActivity.this,CropImageViewActivity.class);      
                         
		     		     i1.putExtra("ImgPath", ViewUtil.DEST_IMG_PATH); 
		     		     startActivityForResult(i1,2);
		        	 }catch (Exception e) {
		        		 e.printStackTrace();
		        	 }
		        	 break;
		         // Splits the returned label map into the two comma strings kept for the upload.
		         case REQUEST_CODE_VOICE_LABEL:
			 		@SuppressWarnings("unchecked")
		        	HashMap<String, String> lableMap = (HashMap<String, String>) data.getSerializableExtra("label");
		        	mAudioCategoryList = list2String(lableMap.keySet(),",");
		        	mAudioLabel = list2String(lableMap.values(), ",");
		        	mVoiceLabels.setText(mAudioLabel);
		        	break;
		         default:
		        	super.onActivityResult(requestCode, resultCode, data);
		        	break;
		     }
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Re-read on every resume so a login completed on another screen is picked up.
    	mLoginUser = ((JNTVApplication)getApplication()).getLoginUser();
    }
    
    /**
     * Splits the path at the last slash, keeping it as a trailing separator: "/sdcard/a/c.png"
     * gives name "c.png" and path "/sdcard/a/". The display name is a random GUID plus ".png".
     * mFileInfo is set before the upload runs, so from then on both records use this GUID as their
     * icon, whatever the upload's outcome.
     */
    public void updateIcon2Pan(String filePath){

		String selectedImg = filePath;
		mLoginUser = ((JNTVApplication)getApplication()).getLoginUser();
		String fName = selectedImg.substring(selectedImg.lastIndexOf("/")+1);		
    	String fPath = selectedImg.substring(0, selectedImg.lastIndexOf("/")+1);
    	
    	mFileInfo = new FileInfo();
    	String fGuid = GUID.randomGUID().toString();
    	mFileInfo.setGuid(fGuid);
    	mFileInfo.setLocalName(fName); 
    	mFileInfo.setDisplayName(fGuid +".png");
    	mFileInfo.setDescribe("声音封面文件");
    	mFileInfo.setPath(fPath);                    						//这里写本机文件路径
    	mFileInfo.setParentGuid(mLoginUser.getRootDirGUID());    			//设置上传的网盘文件目录的GUID
    	
    	// Completion goes to muploadCoverCompleteListener, which only shows a toast.
    	FileUploadTask uploadTask = new FileUploadTask(this);
    	uploadTask.setOnCompleteListener(muploadCoverCompleteListener);
    	uploadTask.execute(mFileInfo,mLoginUser.getUserId(),mLoginUser.getPassword());
    	
    }
	
	@Override
	protected void onDestroy() {
		// Releases the preview player so it is not left holding audio resources after the screen
		// closes.
		super.onDestroy();
		stopListen();
	}


	/**
	 * Nulling the field makes the next listen tap build and prepare a fresh player.
	 */
	private void stopListen() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}


	@Override
	public void onCompletion(MediaPlayer mp) {
		// The player has stopped at the end of the file, so this resets the button label to 试听.
		refreshPlayState();
	}


	private void refreshPlayState() {
		// The label follows isPlaying: 暂停 while the preview plays, 试听 otherwise, including when no
		// player exists.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mTryListen.setText("暂停");
		} else {
			mTryListen.setText("试听");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:	
			onBackPressed();
			break;
		case R.id.btn_set_labels:
			Intent labelIntent = new Intent(this,LabelActivity.class);
			// Passes the current category list, which is null before the first selection.
			labelIntent.putExtra("category_list", mAudioCategoryList);
    		startActivityForResult(labelIntent, REQUEST_CODE_VOICE_LABEL);
			break;
		case R.id.rl_chose_image:
			// The image chooser opens only when LoginUtils.loginToDo returns true.
			if (LoginUtils.loginToDo(this)) {
				final Dialog choseImageDialog = ViewUtil.choseImageDialogInActivity(this);
				choseImageDialog.show();
			}
			break;
		case R.id.btn_select_album:
			selectAlbum();
			break;
		case R.id.btn_new_album:
			createAlbum();
			break;
		case R.id.btn_try_listen:
			// Toggles playback. A paused player is started again and resumes where it stopped,
			// because the same instance is reused. If the file at mVoicePath does not exist,
			// nothing is played.
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
			} else {
				File f = new File(mVoicePath);
				if (f.exists()) {
					if (mPlayer == null) {
						mPlayer = new MediaPlayer();
						mPlayer.setOnCompletionListener(this);
						try {
							mPlayer.setDataSource(mVoicePath);
							// Synchronous prepare, so start below runs only after the source is
							// ready.
							mPlayer.prepare();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					mPlayer.start();
				}
			}
			// Runs after either branch so the label matches the new state.
			refreshPlayState();
			break;
		case R.id.tv_cancel:
			onBackPressed();
			break;
		case R.id.btn_button:
			// Publishing needs a chosen album and a non-blank trimmed name; the description may be
			// empty.
			if (TextUtils.isEmpty(mAlbumId)) {
				Toast.makeText(this, "请选择所属专辑", Toast.LENGTH_SHORT).show();
				return ;
			}
			String displayName = mVoiceName.getText().toString().trim();
			if (TextUtils.isEmpty(displayName)) {
				Toast.makeText(this, "给声音取个名字吧", Toast.LENGTH_SHORT).show();
				return ;
			}
			
			String describe = mVoiceDescribe.getText().toString().trim();
			
			// Blocks double submission while uploads run; the failure paths turn it back on.
			mReleaseBtn.setEnabled(false);
			
			saveVoice(displayName, describe);
			
			break;
		default:
			break;
		}
	}
	
	private void saveVoice(String displayName, String describe) {
		// Releases the preview first so the player does not keep the file open during upload.
		stopListen();
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			// The dialog can be dismissed with back; nothing cancels the upload when that happens.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("发布中，请稍候...");
		}
		mProgressDialog.show();
		
		LoginUser loginUser = ((JNTVApplication)getApplication()).getLoginUser();
		
		FileInfo fi = new FileInfo();
		fi.setGuid(GUID.randomGUID().toString());
		// For "/sdcard/rec/a.amr" the local name is "a.amr" and the path is "/sdcard/rec", with no
		// trailing slash. AudioInsertT rejoins them with File.separator.
		fi.setLocalName(Uri.parse(mVoicePath).getLastPathSegment()); 
		fi.setDisplayName(displayName);
		fi.setDescribe(describe);
		fi.setPath(mVoicePath.substring(0, mVoicePath.lastIndexOf("/")));  	 //这里写本机文件路径
		fi.setParentGuid(loginUser.getRootDirGUID());     //设置上传的网盘文件目录的GUID
		// The labels travel on FileInfo so the completion listener reads them back through getMkey
		// and getmValuel.
		fi.setMkey(mAudioCategoryList);
		fi.setmValuel(mAudioLabel);

    	FileUploadTask uploadTask = new FileUploadTask(this);
    	uploadTask.setOnCompleteListener(mTaskCompleteListener);
    	uploadTask.execute(fi,loginUser.getUserId(),loginUser.getPassword());
	}
	
	private void createAlbum() {
		Intent intent = new Intent(this,CreateAlbumActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The adapter is reused across dialogs, while the list view and dialog builder are recreated
	 * on each call.
	 */
	private SimpleAlbumAdapter mAdapter;
	private AlertDialog.Builder mSelectAlbumDialogBuilder;
	private Dialog mSelectAlbumDialog;
	private void selectAlbum() {
		// A fresh list view is inflated every time and bound to the shared adapter below.
		View albumView = LayoutInflater.from(this).inflate(R.layout.dialog_select_album, null);
		ListView aListView = (ListView) albumView.findViewById(R.id.list_album);
		
		if(mAdapter == null){
			mAdapter = new SimpleAlbumAdapter(this);
		}
		String userId = ((JNTVApplication)getApplication()).getLoginUser().getUserId();
		mLoadingDialog.show();
		GetSelectAlbumT albumList = new GetSelectAlbumT(this);
		albumList.setCallback(new CommonCallBackObject() {
			@Override
			public void onGetCorrectResult(Object obj) {
				if(mLoadingDialog.isShowing()){
					mLoadingDialog.cancel();
				}
				// The dialog is shown only for a non-empty album array; an empty or null result
				// prompts the user to create an album.
				if (obj != null && ((JSONArray)obj).length() != 0) {
					mAdapter.setData((JSONArray) obj);
				    mSelectAlbumDialog = mSelectAlbumDialogBuilder.show();
				} else {
					Toast.makeText(ReleaseVoiceActivity.this, "赶快创建一个专辑吧!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		albumList.execute("D_Album", "F_CRUser", userId, "", "", 0, Integer.MAX_VALUE);
		
		mLoadingDialog.show();
		mSelectAlbumDialogBuilder = new AlertDialog.Builder(this);
		mSelectAlbumDialogBuilder.setTitle("选择专辑")
		.setNegativeButton("取消", null);
		// The Dialog from create is discarded; the callback calls show on the builder, which
		// builds and shows its own dialog.
		mSelectAlbumDialogBuilder.setView(albumView).create();
		aListView.setAdapter(mAdapter);
		// A tap stores the album's RowKey, Icon and Name. The album icon is loaded into the cover
		// only when no image is set yet, so a cropped cover is never replaced.
		aListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject album = mAdapter.getItem(position);
				String albumId = album.optString("RowKey");
				mAlbumId = albumId;
				mAlbumIcon = album.optString("Icon");
				if (mVoiceCover.getDrawable() == null) {
					ImageLoader.getInstance().displayImage(Dynamic.getPhotoUrl(mAlbumIcon), mVoiceCover , DisplayOptions.imageOpts());
				}
				mAlbumName = album.optString("Name");
				mAlbumSelect.setText(mAlbumName);
				// mSelectAlbumDialog is the dialog returned by the builder's show in the list
				// callback.
				if (mSelectAlbumDialog.isShowing()) {
					mSelectAlbumDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Lists album names from a JSONArray; the count is 0 until setData is called.
	 */
	private class SimpleAlbumAdapter extends BaseAdapter {
		private JSONArray mArray;
		
		public SimpleAlbumAdapter(Context context) {
		}
		
		public void setData(JSONArray arr) {
			mArray = arr;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mArray == null ? 0 : mArray.length();
		}

		@Override
		public JSONObject getItem(int position) {
			// optJSONObject returns null for an entry that is not an object.
			return mArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ReleaseVoiceActivity.this).inflate(R.layout.listitem_dialog_album, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_content2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each name is wrapped in 《》 title brackets.
			viewHolder.textView.setText("《" + getItem(position).optString("Name") + "》");
			return convertView;
		}
        
		private class ViewHolder{
			private TextView textView;
		}
	}
	
	/**
	 * Null until updateIcon2Pan starts a cover upload; this null check decides between the album
	 * icon and the cover GUID in both records.
	 */
	private FileInfo mFileInfo;
	/**
	 * Cover upload results only produce a toast; progress is ignored.
	 */
	private FileUploadTask.OnCompleteListener muploadCoverCompleteListener = new FileUploadTask.OnCompleteListener() {
		
		@Override
		public void onSuccess(FileInfo fileInfo) {
			Toast.makeText(ReleaseVoiceActivity.this, "上传声音封面成功!", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onProgressUpdate(long completeSize, long totalSize) {
			
		}
		
		@Override
		public void onFailure(FileInfo fileInfo, String errorMsg) {
			Toast.makeText(ReleaseVoiceActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	};
	
	
	/**
	 * Runs after the audio file upload. On success it builds the D_Audio record with empty dates,
	 * zero counters and an empty Length, which AudioInsertT fills in, then sends it. On failure it
	 * restores the button and dialog.
	 */
	private FileUploadTask.OnCompleteListener mTaskCompleteListener = new FileUploadTask.OnCompleteListener() {
		
		@Override
		public void onSuccess(FileInfo fileInfo) {
			LoginUser loginUser = ((JNTVApplication)getApplication()).getLoginUser();
			try {
				JSONObject reqJson = new JSONObject();
				JSONObject audio = new JSONObject();
				audio.put("Name", fileInfo.getDisplayName());
				audio.put("F_CRUser", loginUser.getUserId());
				audio.put("F_CRUserName", loginUser.getUserName());
				audio.put("F_CRUserIcon", loginUser.getUserPhoto());
				audio.put("F_CRDATE", "");
				audio.put("F_CHDATE", "");
				
				audio.put("PlayTimes", 0);
				audio.put("PraiseTimes", 0);
				audio.put("CommentTimes", 0);
				audio.put("Length", "");
				audio.put("Brief", fileInfo.getDescribe());
				// Cover GUID when a cover upload was started, otherwise the picked album's icon.
				audio.put("Icon", (mFileInfo == null ? mAlbumIcon : mFileInfo.getGuid()));
				audio.put("AlbumID", mAlbumId);
				audio.put("AlbumName", mAlbumName);
				// VIP users get "2", everyone else "1".
				audio.put("F_SYZT", loginUser.isVip() ? "2" : "1");
				audio.put("CategoryList", fileInfo.getMkey());
				audio.put("Label", fileInfo.getmValuel());
				audio.put("FileGuid", fileInfo.getGuid());
				reqJson.put("D_Audio", audio);
				new AudioInsertT().execute(reqJson, fileInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onProgressUpdate(long completeSize, long totalSize) {
		}
		
		@Override
		public void onFailure(FileInfo fileInfo, String errorMsg) {
			// Turns publishing back on so the user can retry.
			mReleaseBtn.setEnabled(true);
			Toast.makeText(ReleaseVoiceActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			dismissProgress();
		}
	};
	
	/**
	 * RowKey of the inserted audio record; ReleaseAudioT reads it to link the dynamic to the
	 * audio.
	 */
	private String mAudioId;
	/**
	 * Parameters are the request JSON first and the uploaded FileInfo second. The FileInfo's GUID
	 * becomes the activity result.
	 */
	private class AudioInsertT extends AsyncTask<Object, Long, JSONObject> {

		private FileInfo _fileInfo;

		private String _guid;

		@Override
		protected JSONObject doInBackground(Object... params) {
			JSONObject reqJson = (JSONObject) params[0];
			_fileInfo = (FileInfo) params[1];
			_guid = _fileInfo.getGuid();
			MediaPlayer player = null;
			try {
				player = new MediaPlayer();
				// Measures the local file: a duration of 83500 ms gives "83", because the integer
				// division truncates. If measuring fails, Length stays "" and the insert still
				// runs.
				player.setDataSource(_fileInfo.getPath() + File.separator + _fileInfo.getLocalName());
				player.prepare();
				String voiceLength = String.valueOf(player.getDuration() / 1000);
				reqJson.optJSONObject("D_Audio").put("Length", voiceLength);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (player != null) {
					player.release();
				}
			}
			// The network call runs on the background thread; a null result is handled in
			// onPostExecute.
			return JNTV.insertOrUpdate(reqJson);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			String errStr = "声音上传失败";
			if (result == null || !(result instanceof JSONObject)) {
				mReleaseBtn.setEnabled(true);
			} else {
				String strErr = result.optString("ErrorCode");
				// ErrorCode "0" is success. The guid is set as the activity result and the dynamic
				// is posted next. The progress dialog stays up and the button stays disabled until
				// ReleaseAudioT ends.
				if ("0".equals(strErr)) {
					JSONObject res = result
							.optJSONObject("ResponseObject")
							.optJSONObject("D_Audio");
					mAudioId = res.optString("RowKey");
					Toast.makeText(ReleaseVoiceActivity.this, "声音上传成功！", Toast.LENGTH_SHORT).show();
					
					Intent intent = new Intent();
					intent.putExtra("guid", _guid);
					// Set now so the caller gets the guid when ReleaseAudioT finishes the
					// activity.
					setResult(RESULT_OK, intent);
					
					if (_fileInfo != null) {
						//发表动态
						new ReleaseAudioT().execute(_fileInfo);
					}
					return;
				}
				// For a non-zero ErrorCode, the server's ErrorString replaces the default message.
				errStr = result.optString("ErrorString");
			}
			Toast.makeText(ReleaseVoiceActivity.this, errStr,
					Toast.LENGTH_SHORT).show();
			dismissProgress();
		}
	}
	
	/**发布动态*/
	private class ReleaseAudioT extends AsyncTask<Object, Long, JSONObject> {

		@Override
		protected JSONObject doInBackground(Object... params) {
			// Builds a D_Dynamics post that points at the uploaded audio by its file GUID and,
			// when set, by its record RowKey.
			FileInfo fileInfo = (FileInfo) params[0];
			LoginUser loginUser = ((JNTVApplication) getApplication())
					.getLoginUser();
			JSONObject reqJson;
			try {
				reqJson = new JSONObject();
				JSONObject dynamics = new JSONObject();
				dynamics.put("F_CRUser", loginUser.getUserId());
				dynamics.put("F_CRUserName", loginUser.getUserName());
				dynamics.put("F_CRUserIcon", loginUser.getUserPhoto());
				dynamics.put("F_CRDATE", "");
				dynamics.put("Content", fileInfo.getDescribe());
				dynamics.put("HandleType", "0");
				dynamics.put("PublishType", "1");
				dynamics.put("ForwardAudioGUID", fileInfo.getGuid());
				if (mAudioId != null) {
					dynamics.put("ForwardAudioID", mAudioId);
				}
				// Uses the same icon rule as the D_Audio record, so the post and the audio show
				// the same cover.
				dynamics.put("ForwardAudioIcon", (mFileInfo == null ? mAlbumIcon : mFileInfo.getGuid()));
				dynamics.put("ForwardAudioName", fileInfo.getDisplayName());
				dynamics.put("ForwardAudioBrief", fileInfo.getDescribe());
				reqJson.put("D_Dynamics", dynamics);
			} catch (JSONException e) {
				e.printStackTrace();
				// A null return takes the failure branch in onPostExecute.
				return null;
			}
			return JNTV.insertOrUpdate(reqJson);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			String errStr = "声音发布失败";
			if (result != null && (result instanceof JSONObject)) {
				// On success it closes the progress dialog, sends the RELEASE_DYNAMIC broadcast
				// through the application context and finishes with the result set earlier.
				if ("0".equals(result.optString("ErrorCode"))) {
					Toast.makeText(ReleaseVoiceActivity.this, "声音发布成功！", Toast.LENGTH_SHORT).show();
					dismissProgress();
					Intent broadIntent = new Intent("com.landalin.jntv.activity.RELEASE_DYNAMIC");
					getApplication().sendBroadcast(broadIntent);
					finish();
					return;
				}
				errStr = result.optString("ErrorString");
			} else {
				mReleaseBtn.setEnabled(true);
			}
			dismissProgress();
			Toast.makeText(ReleaseVoiceActivity.this, errStr, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Does nothing when the dialog was never created or is already hidden, so every failure path
	 * can call it.
	 */
	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
}
