/*
 * Posts a like, comment or reply as one D_Comment row through JNTV.insertOrUpdate. The row is
 * built from eleven positional string arguments covering the subject, the author, the target user,
 * the object type and the comment type. Parsing takes the D_Comment object from the reply and
 * passes it to the callback when one is set; the parsed result itself is null.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞、评论、回复任务
 * 
 */
public class GoodAndCommentTask extends AsyncT {
	
	// 对象类型      
	/**
	1, 新闻                 
    2, 音频         
    3, 视频
    4,活动
	 */
	
	public static final String OBJECT_TYPE_NEWS = "1";
	/**
	 * Object-type codes meant for param[9], sent to the server as strings.
	 */
	public static final String OBJECT_TYPE_AUDIO = "2";
	public static final String OBJECT_TYPE_LIVE = "3";
	public static final String OBJECT_TYPE_ACTIVITY = "4";
	
	// 评论类型
	/**
	 1，点赞
	 2，评论
	 3，评论回复
	 */
	public static final String COMMENT_TYPE_GOOD = "1";
	/**
	 * Comment-type codes meant for param[10].
	 */
	public static final String COMMENT_TYPE_COMMENT = "2";
	public static final String COMMENT_TYPE_REPLY = "3";
	
	/**
	 * Optional; when it is null, the created comment is not passed on.
	 */
	private CommonCallBack callBack;
	
	public void setCallBack(CommonCallBack callBack) {
		this.callBack = callBack;
	}
	
	public GoodAndCommentTask(Context context) {
		super(context);
	}

	@Override
	public void handleParsedResult(Object r) {
		//若有其他处理就在这里写，也可以直接在解析函数进行
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public JSONObject doRequest(Object... param) {
		// Null if any put throws JSONException, and that null is what the task returns.
		JSONObject insertOrUpdate = null;
		
		try {
			JSONObject obj = new JSONObject();
			JSONObject table = new JSONObject();
			
			// 0~2
			table.put("SubjectID", (String) param[0]);
			table.put("SubjectName", (String) param[1]);
			table.put("SubjectIcon", (String) param[2]);
			
			// 3~5
			table.put("F_CRUser", (String) param[3]);
			table.put("F_CRUserName", (String) param[4]);
			table.put("F_CRUserIcon", (String) param[5]);
			
			// 6~8
			table.put("ToUserID", (String) param[6]);
			table.put("ToUserName", (String) param[7]);
			table.put("ToUserIcon", (String) param[8]);
			
			// 9~10
			table.put("ObjectType", (String) param[9]);
			table.put("CommentType", (String) param[10]);
			
			obj.put("D_Comment", table);
			insertOrUpdate = JNTV.insertOrUpdate(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return insertOrUpdate;
	}

	@Override
	public void afterAll() {
	}

	@Override
	public Object parseResultJSON(JSONObject r) {
		JSONObject resObj = r.optJSONObject("ResponseObject");
		// Null when the reply carries no D_Comment object, and the callback then receives null.
		JSONObject commentObject = resObj.optJSONObject("D_Comment");
		if (callBack != null) {
			callBack.onGetCorrectResult(commentObject);
		}
		return null;
	}
	
}
