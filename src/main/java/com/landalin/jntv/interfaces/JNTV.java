/*
 * Static client for a remote HTTP service. Each public request method packs its arguments into a
 * list of form name/value pairs and hands the list to doPost. Most lists begin with a "model" pair
 * whose number picks the server operation. doPost URL-encodes the pairs as UTF-8, POSTs them, and
 * returns the reply parsed as a JSONObject only when the status is 200 and the body starts with
 * "{"; otherwise it returns null. callMethod lets an Intent pick one of these methods by name: its
 * remaining extras, ordered by key, become the arguments, and the method is found and invoked by
 * reflection. The only mutable static state is the lazily built list of wrapper classes that
 * callMethod uses to map boxed extras to primitive parameter types.
 */
package com.landalin.jntv.interfaces;

import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class holds no instance state, so callers use it without creating
 * an instance.
 */
public class JNTV {
	/** The server's address: the system property "jntv.server", else the production host. */
	public static final String IP = System.getProperty("jntv.server", "http://203.0.113.10");
	/**
	 * Every request that goes through doPost(int, ...) is posted to this single endpoint; the
	 * server tells operations apart only by the "model" pair inside the form body.
	 */
	public static final String BASE_URL = IP + "/DingDongFM/servlet/MobileServlet";
	/**
	 * LoginUrl and RegisterUrl resolve to the same path. PHONE_BIND_URL builds on RegisterUrl and
	 * is the only one of the three that a method here posts to, namely phoneBind.
	 */
	public static final String LoginUrl = IP + "/EnterpriseServerREST";
	public static final String RegisterUrl = IP + "/EnterpriseServerREST";
	public static final String PHONE_BIND_URL = RegisterUrl + "/RESTfulService/phone_bound";
	
	/**
	 * thirdLogin sends this fixed value under the AppId key of the JSON it builds.
	 */
	public static final String APP_ID = "456";
	
	/**
	 * Operation codes sent as decimal strings in the "model" pair. Codes 16 and 22 are not defined
	 * here. Codes 23, 24 and 25 are declared as locals inside queryReviewUrl, getVersion and
	 * isNicknameRepeat rather than as fields.
	 */
	public static final int METHOD_GET_RANDOM = 1;
	public static final int METHOD_FUZZY_QUERY = 2;
	public static final int METHOD_GET_BY_CATEGORY = 3;
	public static final int METHOD_GET_LATEST_TOP = 4;
	public static final int METHOD_GET_RECOMMANDS = 5;
	public static final int METHOD_GET_FAVOR_PUBLISH = 6;
	public static final int METHOD_GET_USER_SOCIAL = 7;
	public static final int METHOD_GET_USER_MESSAGES = 8;
	public static final int METHOD_FOLLOW_USER = 9;
	public static final int METHOD_INSERT_OR_UPDATE = 10;
	public static final int METHOD_DELETE_BY_PRIMARYKEY = 11;
	public static final int METHOD_QUERY_BY_PRIMARYKEY = 12;
	public static final int METHOD_QUERY_WITH_KEYWORD = 13;
	public static final int METHOD_QUERY_COMMON = 14;
	public static final int METHOD_INCREASE_BY_ONE = 15;
	public static final int METHOD_PHONE_CODE = 17;
	public static final int METHOD_QUERY_COMMON_COMPLEX = 18;
	public static final int METHOD_DELETE_COMPLEX = 19;
	public static final int METHOD_QUERY_DYNAMICS = 20;
	public static final int METHOD_THIRD_LOGIN = 21;
	
	/**
	 * Request key names. Most request methods below write these keys as string literals instead of
	 * using the constants, so renaming a value here changes what is sent only where a constant is
	 * used: USER_ID in the getByCategory, getLatestTop and getRecommands overloads, USER_NICKNAME
	 * and USER_ID in isNicknameRepeat, and the JSON keys built in thirdLogin.
	 */
	public static final String MODEL = "model";
	public static final String OBJECT_JSON = "ObjectJson";
	public static final String OBJ_NAME = "ObjectName";
	public static final String ID = "Id";
	public static final String NAME = "Name";
	public static final String LABEL = "Label";
	public static final String COLUMN = "Column";
	public static final String VALUE = "Value";
	public static final String IS_VIP = "UserType";
	public static final String FILTER = "Filter";
	public static final String ORDER_STRING = "OrderString";
	/**
	 * ORDER is the key "OrderAsc"; the values to send under it are ORDER_ASC and ORDER_DESC below.
	 */
	public static final String ORDER = "OrderAsc";
	public static final String OBJECT_TYPE = "ObjectType";
	public static final String MESSAGE_TYPE = "IsAtme";
	public static final String FOLLOWED_USER_ID = "FollowedUserId";
	public static final String SEARCH_STRING = "SearchString";
	public static final String LATEST = "Lastest";
	public static final String TOP = "Top";
	public static final String FAVOR = "Favor";
	public static final String PUBLISH = "Publish";
	public static final String FAVOR_OR_PUBLISH = "FavorOrPublish";
	public static final String START_ROW = "StartRow";
	public static final String END_ROW = "EndRow";
	public static final String CATEGORY_ARRAY = "CategoryArray";
	public static final String TOP_OR_LATEST = "TopOrLastest";
	public static final String LOGIN_USER_ID = "LoginUserId";
	public static final String SUBJECT_ID = "SubjectID";
	public static final String USER_ID = "UserId";
	public static final String USER_NAME = "UserName";
	public static final String USER_PASSWORD = "UserPwd";
	
	/**
	 * Key names of fields expected in server replies. Nothing in this class reads them; callers
	 * use them on the JSONObject that doPost returns.
	 */
	public static final String RESPONSE_OBJECT = "ResponseObject";
	public static final String ERROR_CODE = "ErrorCode";
	public static final String ERROR_STRING = "ErrorString";

	/**
	 * Values for the orderAsc argument of queryWithKeyword, queryCommon and queryCommonComplex,
	 * which is sent under "OrderAsc".
	 */
	public static final String ORDER_ASC = "0";
	public static final String ORDER_DESC = "1";	
	
	public static final String COMMENT_TYPE = "CommentType";
	/**
	 * Values for the commentType argument of getUserSocial, which is sent under "CommentType".
	 */
	public static final String COMMENT_TYPE_ALL = "0";
	public static final String COMMENT_TYPE_ZAN = "1";
	public static final String COMMENT_TYPE_COMMENT = "2";
	
	/**
	 * Values for the isAtMe argument of getUserMessages, which is sent under the "IsAtme" key
	 * named by MESSAGE_TYPE.
	 */
	public static final String MESSAGE_TYPE_ALL = "0";
	public static final String MESSAGE_TYPE_PRIVATE = "1";
	public static final String MESSAGE_TYPE_ATME = "2";
	
	public static final String RECOMMAND_TYPE = "RecommandType";
	
	/**
	 * Table names that callers pass as the objName argument, which is sent under "ObjectName".
	 */
	public static final String TABLE_ACTIVITY = "D_Activity";
	public static final String TABLE_ACTIVITY_FAVOR = "D_ActivityFavor";
	public static final String TABLE_ACTIVITY_USER = "D_ActivityUser";
	public static final String TABLE_ALBUM = "D_Album";
	public static final String TABLE_ALBUM_SUBSCRIBE = "D_AlbumSubscribe";
	public static final String TABLE_AUDIO = "D_Audio";
	public static final String TABLE_AUDIO_FAVOR = "D_AudioFavor";
	public static final String TABLE_COMMENT = "D_Comment";
	public static final String TABLE_CATEGORY = "D_Category";
	public static final String TABLE_COMPLAINT = "D_Complaint";
	public static final String TABLE_USER = "UserTable";
	public static final String TABLE_PROGRAM = "D_Program";
	public static final String TABLE_PRIVATE_MESSAGE = "D_PrivateMsg";
	public static final String TABLE_DYNAMIC = "D_Dynamics";
	public static final String TABLE_MEDIA = "D_Media";
	public static final String TABLE_FANS = "D_UserFans";
	
	/**
	 * Values for the "ObjectType" key that getUserSocial receives as objType. getLiveChats sends
	 * the literal "3" under the same key instead.
	 */
	public static final String OBJECT_TYPE_ALL = "0";
	public static final String OBJECT_TYPE_NEWS = "1";
	public static final String OBJECT_TYPE_VOICE = "2";
	
	/**
	 * These aliases hold the same strings as the table constants, so passing OBJ_NAME_ALBUM or
	 * TABLE_ALBUM sends an identical request. OBJ_NAME_ALL is the only value here that is not a
	 * table name.
	 */
	public static final String OBJ_NAME_ALBUM = TABLE_ALBUM;
	public static final String OBJ_NAME_AUDIO = TABLE_AUDIO;
	public static final String OBJ_NAME_USER = TABLE_USER;
	public static final String OBJ_NAME_ALL = "All";	
	
	public static final String TYPE = "Type";
	/**
	 * Values for the type argument of followUser, which is sent under "Type".
	 */
	public static final String TYPE_FOCUS = "0";
	public static final String TYPE_CANCEL_FOCUS = "1";
	
	/**
	 * SEND_TYPE aliases TYPE, so a sendType argument goes out under "Type", the same key that
	 * followUser and queryDynamics fill with their own codes.
	 */
	public static final String SEND_TYPE = TYPE;
	public static final String SEND_TYPE_SENT = "0";
	public static final String SEND_TYPE_RECEIVED = "1";
	
	/**
	 * Values for the type argument of queryDynamics.
	 */
	public static final String DYNAMIC_TYPE_SENT_BY_ME = "0";
	public static final String DYNAMIC_TYPE_FRIENDS = "1";
	public static final String DYNAMIC_TYPE_ALL = "2";
	
	public static final String ROWKEY = "RowKey";
	public static final String PUBLISHER ="F_CRUser";
	
	//可接受的表的名称
	public static final String USER_TABLE = "UserTable";
	/**
	 * Column names of the user table, for use as keys in the JSON passed to insertOrUpdate or as
	 * the column argument of queryCommon.
	 */
	public static final String ROOT_DIR_GUID = "RootDirGuid";
	public static final String ICON = "Icon";
	public static final String BIRTHDAY = "Birthday";
	public static final String SEX = "Sex";
	public static final String JOB = "Job";
	public static final String USER_PLACE = "UserPlace";
	public static final String USER_NICKNAME = "NickName";
	
	public static final String APP_ID_NAME = "AppId";
	public static final String ALL_INFO = "AllInfo";
	/**
	 * The key is spelled "AcountType" and is sent exactly as written. The three values that follow
	 * are the accountType codes thirdLogin accepts.
	 */
	public static final String ACCOUNT_TYPE = "AcountType";
	public static final String ACCOUNT_TYPE_SINA = "0";
	public static final String ACCOUNT_TYPE_QQ = "1";
	public static final String ACCOUNT_TYPE_RENREN = "2";
    public static final String PROFILE = "Profile";
    /**
     * USER_PHOTO and PROFILE are the same key, so both refer to one field.
     */
    public static final String USER_PHOTO = PROFILE;
    public static final String USER_TOKEN = "UserToken";
    public static final String USER_LABEL = "UserLabel";
    public static final String ACCEPT_PUSH = "AcceptPush";
    public static final String CATEGORY_LIST = "CategoryList";
    public static final String SINA_WEIBO_ID = "WeiBoID";
    public static final String QQ_ID = "QQID";
    public static final String RENREN_ID = "RenRenID";
    public static final String TOKEN_WEIBO = "WeiBoToken";
    public static final String TOKEN_QQ = "QQToken";
    public static final String TOKEN_RENREN = "RenRenToken";
    public static final String PRAISE_COUNT = "PraiseCount";
    public static final String ALBUM_COUNT = "AlbumCount";
    public static final String AUDIO_COUNT = "AudioCount";
    public static final String FANS_COUNT = "FansCount";
    public static final String FOLLOW_COUNT = "FollowingCount";
    public static final String AUDIO_LABEL = "AudioLabel";
    public static final String BONUS_POINT = "BonusPoint";
    public static final String FAN_ID = "FanID";
    public static final String ENCRYPT_PASSWORD = "Pass";
    public static final String ALBUM_ID = "AlbumID";
    
    /**
     * Stays null until getPrimaryPackageClasses is first called; after that the same list is
     * reused.
     */
    private static ArrayList<Class<?>> PRIMARY_PACKAGE_CLASSES = null;
    /**
     * Returns the nine wrapper classes, Void included. Each of them declares a static TYPE field
     * that holds its primitive class. String is not in the list, so callMethod leaves String
     * extras typed as String.
     */
    private static ArrayList<Class<?>> getPrimaryPackageClasses(){
    	if(PRIMARY_PACKAGE_CLASSES==null){
    		PRIMARY_PACKAGE_CLASSES = new ArrayList<Class<?>>();
    		PRIMARY_PACKAGE_CLASSES.add(Integer.class);
    		PRIMARY_PACKAGE_CLASSES.add(Double.class);
    		PRIMARY_PACKAGE_CLASSES.add(Float.class);
    		PRIMARY_PACKAGE_CLASSES.add(Short.class);
    		PRIMARY_PACKAGE_CLASSES.add(Character.class);
    		PRIMARY_PACKAGE_CLASSES.add(Byte.class);
    		PRIMARY_PACKAGE_CLASSES.add(Long.class);
    		PRIMARY_PACKAGE_CLASSES.add(Boolean.class);
    		PRIMARY_PACKAGE_CLASSES.add(Void.class);
    	}		
		return PRIMARY_PACKAGE_CLASSES;
    }
    
    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_TITLE = "title";
    
    /**
     * Precondition: the intent has extras, and the "method" extra names a method declared in this
     * class. Example: extras {method: "queryByPrimarykey", a: "D_Album", b: "x1"} become the
     * sorted keys [a, b] and the types [String, String], and the call is
     * queryByPrimarykey("D_Album", "x1"). An extras set holding only "method" = "getVersion" calls
     * getVersion() with no arguments.
     */
    public static JSONObject callMethod(Intent intent){
    	String methodName = intent.getStringExtra(EXTRA_METHOD);
    	Bundle bundle = intent.getExtras();
    	Set<String> keyset = bundle.keySet();
    	// "title" and "method" are dropped so they are not passed as arguments. callMethod never
    	// uses the title extra.
    	keyset.remove(EXTRA_TITLE);
    	keyset.remove(EXTRA_METHOD);
    	
    	String[] keys = keyset.toArray(new String[keyset.size()]);
    	// Arguments are bound in sorted key order, so key names must sort in the same order as the
    	// target's parameters. The sort compares strings lexicographically: "a10" sorts before
    	// "a2", and uppercase letters sort before lowercase ones.
    	Arrays.sort(keys);
    	
    	Class<?>[] paramClazz = new Class<?>[keys.length];
    	Object[] paramValues = new Object[keys.length];
    	for(int i=0; i<keys.length; i++){
    		paramValues[i] = bundle.get(keys[i]);
    		// Every extra value must be non-null, because its runtime class is read to build the
    		// lookup signature.
    		Class<?> clz = paramValues[i].getClass();
    		if(getPrimaryPackageClasses().contains(clz)){
    			//处理基本变量类型
        		try {
					// The wrapper's TYPE field gives the primitive class; for example, an Integer
					// extra maps to int.class, which matches parameters such as startRow, and a
					// Boolean maps to boolean.class for delete's isCascade. If reading the field
					// throws, the error is printed and the wrapper class is kept, and the later
					// lookup then needs a boxed parameter.
					Field field = clz.getDeclaredField("TYPE");
					field.setAccessible(true);
	    			clz = (Class<?>) field.get(null);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
    		}        		
			paramClazz[i] = clz;
    	}       	
    	
    	try {
    		// getDeclaredMethod matches parameter types exactly. A Long extra becomes long.class,
    		// and no request method here takes a long, so that lookup throws
    		// NoSuchMethodException. With equal types, overloads are told apart only by their
    		// argument count.
    		Method method = JNTV.class.getDeclaredMethod(methodName, paramClazz);
    		method.setAccessible(true);
    		// Invoked with a null target, so the method found must be static; every method
    		// declared in this class is.
    		Object resObj = method.invoke(null, paramValues);
    		// Results that are not a JSONObject are dropped. For example, invoking
    		// getPrimaryPackageClasses by name gives back a list, and callMethod then returns
    		// null.
    		if(resObj!=null&&resObj instanceof JSONObject){
    			return (JSONObject) resObj;
    		}
    	} catch (NoSuchMethodException e) {
    		e.printStackTrace();
    	} catch (IllegalAccessException e) {
    		e.printStackTrace();
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    	} catch (InvocationTargetException e) {
    		e.printStackTrace();
    	}
    	// Null here covers a lookup failure, an access or argument error, an exception thrown by
    	// the target (which arrives wrapped in InvocationTargetException), and a null reply from
    	// doPost.
    	return null;
    }
	
	/************************************************************Methods****************************System Call************************************************/
    
	/**
	 * 获取随机的推荐数据
	 * @param objName 表名
	 * @return
	 */
	public static JSONObject getRandom(String objName){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_GET_RANDOM)));
		paramList.add(new BasicNameValuePair("ObjectName", objName));
		// doPost(int, ...) does not use its int argument. The server sees only the "model" pair
		// added to the list, so that pair must carry the intended code.
		return doPost(METHOD_GET_RANDOM, paramList);
	}
	
	/**
	 * 对表中的某个字段进行模糊查询
	 * @param objName 表名
	 * @param searchString 查询字符串
	 * @param startRow 查询起始行（常规查询为0，分页查询自定）
	 * @param endRow 查询结束行（常规查询为5，分页查询自定，如果每页8条就是从0~8，8~16）
	 * @return
	 */
	public static JSONObject fuzzyQuery(String objName, String searchString, int startRow, int endRow){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_FUZZY_QUERY)));
		paramList.add(new BasicNameValuePair("ObjectName", objName));
		paramList.add(new BasicNameValuePair("SearchString", searchString));
		// Row bounds are sent as decimal strings. Zero-based page n at 8 rows per page uses
		// startRow = 8n and endRow = 8n + 8; for example, page 2 sends 16 and 24.
		paramList.add(new BasicNameValuePair("StartRow", String.valueOf(startRow)));
		paramList.add(new BasicNameValuePair("EndRow", String.valueOf(endRow)));
		return doPost(METHOD_FUZZY_QUERY, paramList);
	}
	
	/**
	 * 根据类别进行分类查询
	 * @param objName 表名或对象值
	 * @param categoryArray 类别GUID的数组,GUID中间用逗号(，)隔开
	 * @param startRow 查询起始行（常规查询为0，分页查询自定）
	 * @param endRow 查询结束行（常规查询为5，分页查询自定，如果每页8条就是从0~8，8~16）
	 * @return
	 */
	public static JSONObject getByCategory(String objName, String categoryArray, int startRow, int endRow){
		// Passes a null userId, so the longer overload adds no UserId pair.
		return getByCategory (objName,categoryArray,startRow,endRow,null);
	}
	
	/**
	 * 根据类别进行分类查询
	 * @param objName 表名或对象值
	 * @param categoryArray 类别GUID的数组,GUID中间用逗号(，)隔开
	 * @param startRow 查询起始行（常规查询为0，分页查询自定）
	 * @param endRow 查询结束行（常规查询为5，分页查询自定，如果每页8条就是从0~8，8~16）
	 * @param userId 用户GUID，为空时不传
	 * @return
	 */
	public static JSONObject getByCategory(String objName, String categoryArray, int startRow, int endRow,String userId){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_GET_BY_CATEGORY)));
		paramList.add(new BasicNameValuePair("ObjectName", objName));
		paramList.add(new BasicNameValuePair("CategoryArray", categoryArray));
		paramList.add(new BasicNameValuePair("StartRow", String.valueOf(startRow)));
		paramList.add(new BasicNameValuePair("EndRow", String.valueOf(endRow)));
		// A null or empty userId adds no UserId pair at all, rather than sending the key with an
		// empty value.
		if(userId!=null&&!"".equals(userId)){
			paramList.add(new BasicNameValuePair(USER_ID, userId));
		}
		return doPost(METHOD_GET_BY_CATEGORY, paramList);
	}
	
	/**
	 * 获取最新或者热点
	 * @param objName 表名或对象值
	 * @param topOrLatest 0：Latest 1：Top （热点），分列表具体灵活设置
	 * @param startRow 查询起始行（常规查询为0，分页查询自定）
	 * @param endRow 查询结束行（常规查询为5，分页查询自定，如果每页8条就是从0~8，8~16）
	 * @return
	 */
	public static JSONObject getLatestTop(String objName, String topOrLatest, int startRow, int endRow){
		// Delegates with a null userId, so no UserId pair is sent.
		return getLatestTop(objName,topOrLatest,startRow,endRow,null);
	}
	
	/**
	 * 获取最新或者热点
	 * @param objName 表名或对象值
	 * @param topOrLatest 0：Latest 1：Top （热点），分列表具体灵活设置
	 * @param startRow 查询起始行（常规查询为0，分页查询自定）
	 * @param endRow 查询结束行（常规查询为5，分页查询自定，如果每页8条就是从0~8，8~16）
	 * @param userId 用户GUID，为空时不传
	 * @return
	 */
	public static JSONObject getLatestTop(String objName, String topOrLatest, int startRow, int endRow,String userId){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_GET_LATEST_TOP)));
		paramList.add(new BasicNameValuePair("ObjectName", objName));
		paramList.add(new BasicNameValuePair("TopOrLastest", topOrLatest));
		paramList.add(new BasicNameValuePair("StartRow", String.valueOf(startRow)));
		paramList.add(new BasicNameValuePair("EndRow", String.valueOf(endRow)));
		// Same rule as getByCategory: a null or empty userId leaves out the UserId pair.
		if(userId!=null&&!"".equals(userId)){
			paramList.add(new BasicNameValuePair(USER_ID, userId));
		}
		return doPost(METHOD_GET_LATEST_TOP, paramList);
	}
	
	/**
	 * 获取推荐对象
	 * @param objName 表名或对象值
	 * @param recommandType 0：Audio 2：Album 3：User 4：Program
	 * @param startRow 查询起始行（常规查询为0，分页查询自定）
	 * @param endRow 查询结束行（常规查询为5，分页查询自定，如果每页8条就是从0~8，8~16）
	 * @return
	 */
	public static JSONObject getRecommands(String objName, int recommandType, int startRow, int endRow){
		// Delegates with a null userId, so no UserId pair is sent.
		return getRecommands( objName,  recommandType,  startRow,  endRow,null);
	}
	
	/**
	 * 获取推荐对象
	 * @param objName 表名或对象值
	 * @param recommandType 0：Audio 2：Album 3：User 4：Program
	 * @param startRow 查询起始行（常规查询为0，分页查询自定）
	 * @param endRow 查询结束行（常规查询为5，分页查询自定，如果每页8条就是从0~8，8~16）
	 * @param userId  查询的用户GUID值，为空时不传
	 * @return
	 */		
	public static JSONObject getRecommands(String objName, int recommandType, int startRow, int endRow,String userId){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_GET_RECOMMANDS)));
		paramList.add(new BasicNameValuePair("ObjectName", objName));
		// recommandType is an int, unlike the string codes taken by the other methods, and is
		// converted with String.valueOf here.
		paramList.add(new BasicNameValuePair("RecommandType", String.valueOf(recommandType)));
		paramList.add(new BasicNameValuePair("StartRow", String.valueOf(startRow)));
		paramList.add(new BasicNameValuePair("EndRow", String.valueOf(endRow)));
		if(userId!=null&&!"".equals(userId)){
			paramList.add(new BasicNameValuePair(USER_ID, userId));
		}
		return doPost(METHOD_GET_RECOMMANDS, paramList);
	}
	
	/**
	 * 根据用户查询收藏或者发布
	 * @param objName 表名或对象值
	 * @param userId 用户GUID
	 * @param favorOrPublish 0：收藏 1：发布
	 * @param startRow 查询起始行（常规查询为0，分页查询自定）
	 * @param endRow 查询结束行（常规查询为5，分页查询自定，如果每页8条就是从0~8，8~16）
	 * @return
	 */
	
	public static JSONObject getFavorOrPublish(String objName, String userId, String favorOrPublish, int startRow, int endRow){
		// Passes "" as loginUser. The longer overload adds LoginUserId without any check, so the
		// empty value is still sent as a pair. Note that loginUser comes before the row bounds in
		// that overload's parameter list.
		return getFavorOrPublish( objName,  userId,  favorOrPublish,"",  startRow,  endRow);
	}
	
	/**
	 * 根据用户查询收藏或者发布
	 * @param objName 表名或对象值
	 * @param userId 用户GUID
	 * @param favorOrPublish 0：收藏 1：发布
	 * @param loginUser 用户GUID值 查询用户所属信息的时候使用
	 * @param startRow 查询起始行（常规查询为0，分页查询自定）
	 * @param endRow 查询结束行（常规查询为5，分页查询自定，如果每页8条就是从0~8，8~16）
	 * @return
	 */
	
	public static JSONObject getFavorOrPublish(String objName, String userId, String favorOrPublish,String loginUser, int startRow, int endRow){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_GET_FAVOR_PUBLISH)));
		paramList.add(new BasicNameValuePair("ObjectName", objName));
		paramList.add(new BasicNameValuePair("UserId", userId));
		paramList.add(new BasicNameValuePair("FavorOrPublish", favorOrPublish));
		// Unlike UserId in getByCategory, this pair is added whatever the value is.
		paramList.add(new BasicNameValuePair("LoginUserId", loginUser));
		paramList.add(new BasicNameValuePair("StartRow", String.valueOf(startRow)));
		paramList.add(new BasicNameValuePair("EndRow", String.valueOf(endRow)));
		return doPost(METHOD_GET_FAVOR_PUBLISH, paramList);
	}
	
	/**
	 * 得到现场互动和评论相关的信息
	 * @param userId 用户GUID
	 * @param sendType 0：给别人的 1：别人给自己的，常规的就按照0来处理
	 * @param objType ObjectType：1 ：专辑 2：节目
	 * @param commentType 0：全部 1：赞 2：评论
	 * @param startRow 查询起始行（常规查询为0，分页查询自定）
	 * @param endRow 查询结束行（常规查询为5，分页查询自定，如果每页8条就是从0~8，8~16）
	 * @return
	 */
	public static JSONObject getUserSocial(String userId, String sendType, String objType,String commentType,  int startRow, int endRow){
		// This overload has six parameters and sends no SubjectID. The seven-parameter overload
		// below adds it, so callMethod picks between the two by the number of extras.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_GET_USER_SOCIAL)));
		paramList.add(new BasicNameValuePair("UserId", userId));
		// sendType goes out under "Type"; see SEND_TYPE.
		paramList.add(new BasicNameValuePair("Type", sendType));
		paramList.add(new BasicNameValuePair("ObjectType", objType));
		paramList.add(new BasicNameValuePair("CommentType", commentType));
		paramList.add(new BasicNameValuePair("StartRow", String.valueOf(startRow)));
		paramList.add(new BasicNameValuePair("EndRow", String.valueOf(endRow)));
		return doPost(METHOD_GET_USER_SOCIAL, paramList);
	}
	
	
	/**
	 * 得到现场互动和评论相关的信息
	 * @param userId 用户GUID
	 * @param sendType 0：给别人的 1：别人给自己的，常规的就按照0来处理
	 * @param objType ObjectType：1 ：专辑 2：节目
	 * @param subjectId 当ObjType为2，这里就是节目的GUID,当ObjectType为1，这里就是专辑GUID
	 * @param commentType 0：全部 1：赞 2：评论
	 * @param startRow 查询起始行（常规查询为0，分页查询自定）
	 * @param endRow 查询结束行（常规查询为5，分页查询自定，如果每页8条就是从0~8，8~16）
	 * @return
	 */
	public static JSONObject getUserSocial(String userId, String sendType, String objType,String subjectId,String commentType, int startRow, int endRow){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_GET_USER_SOCIAL)));
		paramList.add(new BasicNameValuePair("UserId", userId));
		paramList.add(new BasicNameValuePair("Type", sendType));
		paramList.add(new BasicNameValuePair("ObjectType", objType));
		// SubjectID sits between ObjectType and CommentType, matching the order of the arguments.
		paramList.add(new BasicNameValuePair("SubjectID", subjectId));
		paramList.add(new BasicNameValuePair("CommentType", commentType));
		paramList.add(new BasicNameValuePair("StartRow", String.valueOf(startRow)));
		paramList.add(new BasicNameValuePair("EndRow", String.valueOf(endRow)));
		return doPost(METHOD_GET_USER_SOCIAL, paramList);
	}

	/**
	 * 得到现场互动和评论相关的信息 (只得到聊天的数据)
	 * @param subjectId 对应节目表中的 LiveId(实际播放节目GUID)
	 * @return
	 */
	public static JSONObject getLiveChats(String subjectId){
		// Sends only the model code, a fixed ObjectType of "3" and the subject. No user, send
		// type, comment type or row bounds are included.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_GET_USER_SOCIAL)));
		paramList.add(new BasicNameValuePair("ObjectType", "3"));
		paramList.add(new BasicNameValuePair("SubjectID", subjectId));
		return doPost(METHOD_GET_USER_SOCIAL, paramList);
	}
	/**
	 * 查询用户的消息相关信息
	 * @param userId 用户GUID
	 * @param sendType 0：给别人的 1：别人给自己的
	 * @param isAtMe 0:全部消息 1：私信 2：@我的
	 * @param startRow 查询起始行（常规查询为0，分页查询自定）
	 * @param endRow 查询结束行（常规查询为5，分页查询自定，如果每页8条就是从0~8，8~16）
	 * @return
	 */	
	
	public static JSONObject getUserMessages(String userId, String sendType, String isAtMe, int startRow, int endRow){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_GET_USER_MESSAGES)));
		paramList.add(new BasicNameValuePair("UserId", userId));
		paramList.add(new BasicNameValuePair("Type", sendType));
		// isAtMe goes out under "IsAtme"; MESSAGE_TYPE_ALL, MESSAGE_TYPE_PRIVATE and
		// MESSAGE_TYPE_ATME are its values.
		paramList.add(new BasicNameValuePair("IsAtme", isAtMe));
		paramList.add(new BasicNameValuePair("StartRow", String.valueOf(startRow)));
		paramList.add(new BasicNameValuePair("EndRow", String.valueOf(endRow)));
		return doPost(METHOD_GET_USER_MESSAGES, paramList);
	}	
	
	/**
	 * 关注/取消关注用户
	 * @param userId  默认是自己的USERID
	 * @param followedUserId  用户Guid
	 * @param type TYPE_FOCUS 或 TYPE_CANCEL_FOCUS
	 * @return
	 */
	public static JSONObject followUser(String userId, String followedUserId, String type){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_FOLLOW_USER)));
		paramList.add(new BasicNameValuePair("UserId", userId));
		paramList.add(new BasicNameValuePair("FollowedUserId", followedUserId));
		// Callers pass TYPE_FOCUS or TYPE_CANCEL_FOCUS as type.
		paramList.add(new BasicNameValuePair("Type", type));
		return doPost(METHOD_FOLLOW_USER, paramList);
	}
	
	/**
	 * 插入或者更新 
	 * @param jsonObj 数据 采用key-value 的json字符串，对应字段 
	 * @return
	 */		
	
	public static JSONObject insertOrUpdate(JSONObject jsonObj){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_INSERT_OR_UPDATE)));
		// jsonObj must be non-null. The whole object is serialized into the single ObjectJson
		// pair, with no ObjectName pair, so all field names and values travel inside that string.
		paramList.add(new BasicNameValuePair("ObjectJson", jsonObj.toString()));
		return doPost(METHOD_INSERT_OR_UPDATE, paramList);
	}	
	
	/**
	 * 根据主键删除
	 * @param objName 表名
	 * @param rowkey 主键
	 * @param isCascade 是否级联删除
	 * @return
	 */
	public static JSONObject delete(String objName, String rowkey, boolean isCascade){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_DELETE_BY_PRIMARYKEY)));
		paramList.add(new BasicNameValuePair("ObjectName", objName));
		paramList.add(new BasicNameValuePair("Id", rowkey));
		// String.valueOf on a boolean sends the text "true" or "false".
		paramList.add(new BasicNameValuePair("IsCascade", String.valueOf(isCascade)));
		return doPost(METHOD_DELETE_BY_PRIMARYKEY, paramList);
	}	
	
	/**
	 * 根据主键查找
	 * @param objName 表名
	 * @param rowkey 主键
	 * @return
	 */
	public static JSONObject queryByPrimarykey(String objName, String rowkey){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_QUERY_BY_PRIMARYKEY)));
		paramList.add(new BasicNameValuePair("ObjectName", objName));
		// Delete and increaseByOne also send the primary key under "Id".
		paramList.add(new BasicNameValuePair("Id", rowkey));
		return doPost(METHOD_QUERY_BY_PRIMARYKEY, paramList);
	}
	
	/**
	 * 跟据关键字对表中的所有字段模糊查询
	 * @param keyword 查询字符串
	 * @param objName 表名
	 * @param orderField 排序字段
	 * @param orderAsc 0：升序  1：降序
	 * @param startRow 查询起始行（常规查询为0，分页查询自定）
	 * @param endRow 查询结束行（常规查询为5，分页查询自定，如果每页8条就是从0~8，8~16）
	 * @return
	 */
	public static JSONObject queryWithKeyword(String keyword, String objName, String orderField, String orderAsc, int startRow, int endRow){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_QUERY_WITH_KEYWORD)));
		// keyword comes first here, before objName, which is the reverse of fuzzyQuery. The value
		// is sent under the same "SearchString" key.
		paramList.add(new BasicNameValuePair("SearchString", keyword));
		paramList.add(new BasicNameValuePair("ObjectName", objName));
		paramList.add(new BasicNameValuePair("OrderString", orderField));
		paramList.add(new BasicNameValuePair("OrderAsc", orderAsc));
		paramList.add(new BasicNameValuePair("StartRow", String.valueOf(startRow)));
		paramList.add(new BasicNameValuePair("EndRow", String.valueOf(endRow)));
		return doPost(METHOD_QUERY_WITH_KEYWORD, paramList);
	}

	/**
	 * 自定义条件进行查询
	 * @param objName 表名
	 * @param column 字段名，多个使用英文逗号(,)分隔
	 * @param value 字段值，多个使用约定的一个值(&)分隔，与上面的字段名一一对应使用         如：Column=field1,field2,field3  Value=value1&value2&value3
	 * @param orderField 排序字段
	 * @param orderAsc 0：升序  1：降序
	 * @param startRow 查询起始行（常规查询为0，分页查询自定）
	 * @param endRow 查询结束行（常规查询为5，分页查询自定，如果每页8条就是从0~8，8~16）
	 * @return
	 */
	public static JSONObject queryCommon(String objName, String column, String value, String orderField, String orderAsc, int startRow, int endRow){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_QUERY_COMMON)));
		paramList.add(new BasicNameValuePair("ObjectName", objName));
		paramList.add(new BasicNameValuePair("Column", column));
		// Example: column "Name,Label" with value "a&b". The form entity encodes '&' inside a
		// value as %26, so the server receives the literal "a&b" as one Value field, not a second
		// pair.
		paramList.add(new BasicNameValuePair("Value", value));
		paramList.add(new BasicNameValuePair("OrderString", orderField));
		paramList.add(new BasicNameValuePair("OrderAsc", orderAsc));
		paramList.add(new BasicNameValuePair("StartRow", String.valueOf(startRow)));
		paramList.add(new BasicNameValuePair("EndRow", String.valueOf(endRow)));
		return doPost(METHOD_QUERY_COMMON, paramList);
	}
	
	/**
	 * 把对应字段+1
	 * @param objName 表名
	 * @param rowkey 主键
	 * @param column 字段名
	 * @return
	 */
	public static JSONObject increaseByOne(String objName, String rowkey, String column){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_INCREASE_BY_ONE)));
		paramList.add(new BasicNameValuePair("ObjectName", objName));
		paramList.add(new BasicNameValuePair("Id", rowkey));
		paramList.add(new BasicNameValuePair("Column", column));
		// Sends only the table, key and column; the increment itself is not carried in the
		// request.
		return doPost(METHOD_INCREASE_BY_ONE, paramList);
	}
	
	/**
	 * 发送手机验证码
	 */
	public static JSONObject sendPhoneCode(String phone){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_PHONE_CODE)));
		// The "Phone" key is written as a literal and has no constant. phoneBind uses the same key
		// in its JSON.
		paramList.add(new BasicNameValuePair("Phone", phone));
		return doPost(METHOD_PHONE_CODE, paramList);
	}

	
	/**
	 * 复杂查询
	 * @param objName 表名,多个使用逗号
	 * @param filter where子句（不包含where）多个表的时候使用前缀限定(as)
	 * @param orderField 排序字段
	 * @param orderAsc 0：升序  1：降序
	 * @param startRow 查询起始行（常规查询为0，分页查询自定）
	 * @param endRow 查询结束行（常规查询为5，分页查询自定，如果每页8条就是从0~8，8~16）
	 * @return
	 */		
	
	public static JSONObject queryCommonComplex(String objName, String filter, String orderField, String orderAsc, int startRow, int endRow){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_QUERY_COMMON_COMPLEX)));
		paramList.add(new BasicNameValuePair("ObjectName", objName));
		// The filter text is sent as written and is only URL-encoded for the form body.
		paramList.add(new BasicNameValuePair("Filter", filter));
		paramList.add(new BasicNameValuePair("OrderString", orderField));
		paramList.add(new BasicNameValuePair("OrderAsc", orderAsc));
		paramList.add(new BasicNameValuePair("StartRow", String.valueOf(startRow)));
		paramList.add(new BasicNameValuePair("EndRow", String.valueOf(endRow)));
		return doPost(METHOD_QUERY_COMMON_COMPLEX, paramList);
	}
	
	/**
	 * 自定义条件进行删除
	 * @param objName 表名
	 * @param filter where子句（不包含where），原样传到服务器端
	 * @return
	 */
	public static JSONObject deleteComplex(String objName, String filter){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_DELETE_COMPLEX)));
		paramList.add(new BasicNameValuePair("ObjectName", objName));
		// As in queryCommonComplex, the filter is passed through unchanged; this request carries
		// only the table name and the filter.
		paramList.add(new BasicNameValuePair("Filter", filter));
		return doPost(METHOD_DELETE_COMPLEX, paramList);
	}	
	
	/**
	 * 用户动态查询
	 * @param userId 用户GUID
	 * @param type 0 ：自己产生的动态 1:密友动态 2:全部动态
	 * @param startRow 查询起始行（常规查询为0，分页查询自定）
	 * @param endRow 查询结束行（常规查询为5，分页查询自定，如果每页8条就是从0~8，8~16）
	 * @return
	 */	
	
	public static JSONObject queryDynamics(String userId, String type, int startRow, int endRow){
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_QUERY_DYNAMICS)));
		paramList.add(new BasicNameValuePair("UserId", userId));
		// Callers pass DYNAMIC_TYPE_SENT_BY_ME, DYNAMIC_TYPE_FRIENDS or DYNAMIC_TYPE_ALL as type.
		paramList.add(new BasicNameValuePair("Type", type));
		paramList.add(new BasicNameValuePair("StartRow", String.valueOf(startRow)));
		paramList.add(new BasicNameValuePair("EndRow", String.valueOf(endRow)));
		return doPost(METHOD_QUERY_DYNAMICS, paramList);
	}
	
	/**
	 * 第三方登录
	 * @param userToken access token String
	 * @param accountType 帐号类型 ACCOUNT_TYPE_SINA / ACCOUNT_TYPE_QQ / ACCOUNT_TYPE_RENREN
	 * @param userName 用户昵称
	 */
	public static JSONObject thirdLogin(String userToken,String accountType,String userName){		
		JSONObject jsonObject = new JSONObject();
		// With org.json, putting a null value removes the key, so a null userToken or userName
		// leaves that field out of the JSON instead of sending null. AppId and AllInfo are fixed
		// values.
		try {
			jsonObject.put(USER_TOKEN, userToken);
			jsonObject.put(ACCOUNT_TYPE, accountType);
			jsonObject.put(APP_ID_NAME, APP_ID);
			jsonObject.put(USER_NAME, userName);
			jsonObject.put(ALL_INFO, "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_THIRD_LOGIN)));
		// The login fields travel as one JSON string under "json", not as separate form pairs.
		paramList.add(new BasicNameValuePair("json", jsonObject.toString()));
		return doPost(METHOD_THIRD_LOGIN, paramList);		
	} 
	
	/**
	 * 查询回看连接
	 * @param segmentId 直播资源的GUID
	 * @param date 回看日期
	 * @return
	 */	
	
	public static JSONObject queryReviewUrl(String segmentId, String date){
		// Code 23 exists only as this local and has no class constant.
		final int METHOD_QUERY_REVIEW = 23;
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_QUERY_REVIEW)));
		paramList.add(new BasicNameValuePair("SegmentID", segmentId));
		paramList.add(new BasicNameValuePair("Date", date));
		return doPost(METHOD_QUERY_REVIEW, paramList);
	}		
	
	/**
	 * 获取版本号
	 * @return
	 */	
	
	public static JSONObject getVersion(){
		final int METHOD_GET_VERSION = 24;
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_GET_VERSION)));
		// "From" is always sent as "0".
		paramList.add(new BasicNameValuePair("From", "0"));
		return doPost(METHOD_GET_VERSION, paramList);
	}	
	
	/**
	 * Posts to PHONE_BIND_URL instead of BASE_URL and sends no "model" pair. The phone number,
	 * user and code are bundled into a single JSON string under "json". A null argument removes
	 * its key from that JSON.
	 */
	public static JSONObject phoneBind(String userId,String phoneNumber,String authCode){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Phone", phoneNumber);
			jsonObject.put("UserId", userId);
			jsonObject.put("Code", authCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("json", jsonObject.toString()));
		return doPost(PHONE_BIND_URL, paramList);	
	}	

	/**
	 * The model argument is not used; every model-coded request goes to BASE_URL, and the
	 * operation is chosen by the "model" pair inside paramList.
	 */
	public static JSONObject doPost(int model, List<NameValuePair> paramList){
		return doPost(BASE_URL, paramList);	
	}
	
	/**
	 * Uses a new DefaultHttpClient for each call. The parameters are form-encoded as UTF-8, which
	 * the platform always supports, so in practice the first catch does not run.
	 */
	public static JSONObject doPost(String url, List<NameValuePair> paramList){
		HttpPost post = new HttpPost(url);
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(paramList,HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);
		HttpResponse response;
		try{
			response = new DefaultHttpClient().execute(post);
			// Any status other than 200 returns null without reading the body.
			if(response!=null&&response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				String entityStr = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
				// The body must begin with '{' exactly. A JSON array, or an object preceded by
				// whitespace such as " {...}", is not parsed and yields null.
				if(entityStr.startsWith("{")){
					try {
						return new JSONObject(entityStr);
					} catch (JSONException e) {
						// A body that starts with '{' but is not valid JSON is printed and falls
						// through to the null return.
						e.printStackTrace();
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null result does not tell the caller which case occurred: a transport failure, a
		// non-200 status, a body that is not an object, or a parse error.
		return null;
	}
	
	/**
	 * 昵称是否重复
	 * @param userId:用户Id
	 * @param nickname:昵称
	 */
	public static JSONObject isNicknameRepeat(String userId, String nickname){
		// Code 25 exists only as this local.
		final int METHOD_NICKNAME_REPEAT = 25;
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("model", String.valueOf(METHOD_NICKNAME_REPEAT)));
		// The nickname comes before the user id in the list; both keys are taken from the
		// constants, "NickName" and "UserId".
		paramList.add(new BasicNameValuePair(USER_NICKNAME, nickname));
		paramList.add(new BasicNameValuePair(USER_ID, userId));
		return doPost(METHOD_NICKNAME_REPEAT, paramList);
	}

}
