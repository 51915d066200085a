/*
 * Uploads a local file in the background. It hashes the file, asks the server through
 * HessianRequest whether to upload and from which offset, streams the remaining bytes as a
 * multipart POST, and finally requests a share link. The server's RES value picks the path: OK
 * goes straight to the share link, UP gives a START offset to resume from, and any other value is
 * the error text. Progress reaches the listener as (bytes sent, file length). onPostExecute
 * reports success, or failure with mErrorMessage, which each failing step sets before returning
 * false.
 */
package com.landalin.jntv.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jaltatec.builder.base.data.EFDataSet;
import com.jaltatec.builder.base.data.EFRowSet;
import com.jaltatec.eai.data.JResponseObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

public class FileUploadTask extends AsyncTask<Object, Long, Boolean>{

	private static final String TAG = "FileUploadTask";

	private Context mContext;

	/**
	 * Set from param[0] at the start of doInBackground, then given the file length and MD5, so the
	 * listener receives the filled-in object.
	 */
	private FileInfo mFileInfo;

	private OnCompleteListener mListener;

	/**
	 * Written by whichever step fails, then passed to onFailure.
	 */
	private String mErrorMessage;

	public FileUploadTask(Context context){
		mContext = context;
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener){
		this.mListener = onCompleteListener;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		// Expects the pair published during the upload: bytes sent so far, then the total length.
		if(mListener != null && values != null && values.length >= 2) {
			mListener.onProgressUpdate(values[0], values[1]);
		}
	}

	@SuppressWarnings("resource")
	@Override
	protected Boolean doInBackground(Object... param) {
		// Params are, in order, the FileInfo, the user id and the password, all cast without
		// checks.
		mFileInfo = (FileInfo) param[0];
		String userId = (String) param[1];
		String password = (String) param[2];
		Log.d(TAG, "GUID: " + mFileInfo.getGuid());
		Log.d(TAG, "Local: " + mFileInfo.getLocalName());
		Log.d(TAG, "Display: " + mFileInfo.getDisplayName());
		Log.d(TAG, "UserId: " + userId);
		Log.d(TAG, "start uploading: " + mFileInfo.getLocalName());
		String fileid = mFileInfo.getGuid();
		String parentID = mFileInfo.getParentGuid();
		String BOUNDARY = "---------7d4a6d158c9";
		String requestUrl = PanUrls.file_upload;
		OutputStream out = null;
		HttpURLConnection conn = null;
		// The path is the directory plus the local name. The pre-upload request gets the display
		// name, but the multipart FileName field gets this file's local name.
		File file = new File(mFileInfo.getPath() + File.separator + mFileInfo.getLocalName());

		if (!file.exists()) {
			mErrorMessage = "上传文件不存在";
			return false;
		}

		long length = file.length();
		Log.d(TAG, "length: " + length);
		mFileInfo.setLength(String.valueOf(length));
		String md5 = "";
		String lastMD5 = "";
		Long start = 0L;
		try {
			Md5Creater md5Creater = new Md5Creater();
			try {
				// An MD5 failure is only logged; the upload continues with whatever md5 holds.
				md5 = md5Creater.getMD5FromFile(file);
				mFileInfo.setMd5(md5);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "MD5: " + md5);

			HessianRequest hessianRequest = new HessianRequest(mContext);
			hessianRequest.upLoad(fileid, parentID, mFileInfo.getDisplayName(), String.valueOf(length), md5, lastMD5);
			JResponseObject jResponseObject = hessianRequest.submit(userId, password);
			if (jResponseObject == null) {
				mErrorMessage = "数据提交出错";
				return false;
			} else if(jResponseObject != null && jResponseObject.ErrorCode != 0){
				mErrorMessage = jResponseObject.ErrorString;
				return false;
			}

			Object responseObj = jResponseObject.ResponseObject;
			if (responseObj != null && responseObj instanceof EFDataSet) {
				EFDataSet dataSet = (EFDataSet) responseObj;
				// An empty data set fails the task, and so does a response that is not an
				// EFDataSet (checked below).
				if (dataSet.getRowCount() <= 0) {

					mErrorMessage = "返回数据错误2";
					return false;
				}
				EFRowSet rowSet = dataSet.getRowSet(0);
				String res = rowSet.getString("RES", "");
				// OK means no bytes need sending, so the task goes straight to the share link.
				if("OK".equals(res)) {
					Log.i(TAG, "RES: OK");
					return getShareLink(userId, password, mFileInfo.getGuid(), mFileInfo.getMd5());
				} else if ("UP".equals(res)) {
					// If START is missing or not a number, Long.valueOf throws, and the outer
					// catch turns that into a failed upload.
					Log.i(TAG, "RES: UP");

					// offset from which the server expects the remaining bytes
					start = Long.valueOf(rowSet.getValue("START", "").toString());
				} else {
					Log.i(TAG, "RES: error message");
					mErrorMessage = res;
					return false;
				}
			}else {
				mErrorMessage = "返回数据错误1";
				return false;
			}
			
			String Filelength = mFileInfo.getLength();
			URL url = new URL(requestUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// Chunked streaming sends the body in chunks of 512 * 1024 = 524288 bytes, so it needs
			// no Content-Length and no full copy of the body in memory.
			conn.setChunkedStreamingMode(512 * 1024);
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			out = new DataOutputStream(conn.getOutputStream());
			// This is the closing delimiter, written only after the file bytes.
			byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
			
			// params and values are parallel arrays; each index makes one text part, so both must
			// keep the same length and order.
			String params[] = { "USERID", "PASS", "PARENTGUID", "GUID", "FileName", "MD5", "FileLength", "FROM", "LastMD5", "Scale" };
			String values[] = { userId, password, parentID, fileid, file.getName(), md5, Filelength, "ANDROID", lastMD5, "0.1" };

			for (int i = 0; i < params.length; i++) {
				StringBuilder sb = new StringBuilder();
				sb = sb.append("--");
				sb = sb.append(BOUNDARY);
				sb = sb.append("\r\n");
				sb = sb.append("Content-Disposition: form-data; name=\"" + params[i] + "\"" + "\r\n");
				sb = sb.append("\r\n");
				// Each value is URL-encoded as UTF-8 before it goes into the part body.
				sb = sb.append(URLEncoder.encode(values[i], "utf8"));
				sb = sb.append("\r\n");
				byte[] data = sb.toString().getBytes();
				out.write(data);
			}
			// Header of the file part; the raw bytes follow straight after its blank line.
			StringBuilder sb = new StringBuilder();
			sb.append("--");
			sb.append(BOUNDARY);
			sb.append("\r\n");
			sb.append("Content-Disposition: form-data;name=\"file\";filename=\"" + URLEncoder.encode(file.getName(), "utf8") + "\"\r\n");
			sb.append("Content-Type:application/octet-stream\r\n\r\n");
			byte[] data = sb.toString().getBytes();
			out.write(data);
			out.flush();

			int bytes = 0;
			long temp = 0;
			RandomAccessFile accFile = new RandomAccessFile(file, "rw");
			// Skips the bytes the server already holds. For example, a 1000-byte file with START
			// 400 sends bytes 400 to 999, which is 600 bytes.
			accFile.seek(start);

			byte[] bufferOut = new byte[1024];
			// Reads 1 KB at a time, flushing and reporting progress after each block; temp counts
			// only the bytes sent in this request.
			while ((bytes = accFile.read(bufferOut)) != -1) {
				temp += bytes;
				out.write(bufferOut, 0, bytes);
				out.flush();
				publishProgress(temp, length);
			}
			out.flush();
			out.write(end_data);
			out.flush();
			// The last update reports the full length as complete.
			publishProgress(length, length);
			out.close();

			int responseCode = conn.getResponseCode();
			conn.disconnect();
			// Any status outside 200 to 299 counts as a failure, even after all bytes were
			// written.
			if (responseCode < 200 || responseCode >= 300) {
				Log.d(TAG, "file upload failed, status " + responseCode + ": " + mFileInfo.getLocalName());
				mErrorMessage = "文件上传失败";
				return false;
			}

			Log.v(TAG, "file upload success: " + mFileInfo.getLocalName());
			return getShareLink(userId, password, mFileInfo.getGuid(), mFileInfo.getMd5());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "file upload failed: " + mFileInfo.getLocalName());
			mErrorMessage = "文件上传失败";
			return false;
		} finally {
			// conn is still null on the early returns made before the connection is opened.
			if(conn != null){
				conn.disconnect();
			}
			if(file != null){
				file.deleteOnExit();
			}
		}
	}

	/**
	 * Returns true only when the share-link request returns a response whose error code is 0. Any
	 * other outcome, or an exception, sets the share-link error message and returns false.
	 */
	private boolean getShareLink(String userId, String password, String guid, String md5){
		try {
			HessianRequest hessianRequest = new HessianRequest(mContext);
			JResponseObject response = hessianRequest.getShareWebLink(userId, password, guid, md5);
			if(response != null && response.getErrorCode() == 0){

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mErrorMessage = "创建分享链接失败";
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// Without a listener the outcome is dropped.
		if(mListener != null){
			if(result){
				mListener.onSuccess(mFileInfo);
			}else{
				mListener.onFailure(mFileInfo, mErrorMessage);
			}
		}
	}

	/**
	 * Gets progress updates on the UI thread, and then one of onSuccess or onFailure when the task
	 * finishes.
	 */
	public interface OnCompleteListener{
		void onSuccess(FileInfo fileInfo);
		void onFailure(FileInfo fileInfo, String errorMessage);
		void onProgressUpdate(long complete, long total);
	}
}
