/*
 * Stand-in for the Sina Weibo SDK's User model (com.sina.weibo.sdk.openapi.models), a sign-in SDK
 * that no registry serves: reads the two fields the app uses from a users/show JSON answer.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String name;
	public String profile_image_url;

	/** Null when the text is not a JSON object. */
	public static User parse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			User user = new User();
			user.name = obj.optString("name", "");
			user.profile_image_url = obj.optString("profile_image_url", "");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
